// Stand-in for the Itron reader SDK's com.itron.android.ftf.Util (BCD and hex conversions).
package com.itron.android.ftf;

import stub.reader.SimReader;

public class Util {
	/** BCD bytes to their digits (upper-case hex digits for nibbles above 9). */
	public static String BcdToString(byte[] b) {
		return SimReader.hex(b);
	}

	public static String BinToHex(byte[] b, int off, int len) {
		return SimReader.hex(b, off, len);
	}
}
