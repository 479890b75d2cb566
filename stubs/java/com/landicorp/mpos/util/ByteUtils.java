// Stand-in for the Landi mPOS SDK's com.landicorp.mpos.util.ByteUtils (hex and BCD conversions).
package com.landicorp.mpos.util;

public class ByteUtils {
	public static String byteArray2HexString(byte[] b) {
		StringBuilder s = new StringBuilder();
		for (byte x : b) {
			s.append(String.format("%02X", x & 0xFF));
		}
		return s.toString();
	}

	public static byte[] hexString2ByteArray(String hex) {
		byte[] b = new byte[hex.length() / 2];
		for (int i = 0; i < b.length; i++) {
			b[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return b;
	}

	/** ASCII amount digits to 6-byte BCD (n12), right-aligned. */
	public static byte[] amountVarAsc2Bcd(byte[] ascii) {
		String d = "000000000000" + new String(ascii);
		return hexString2ByteArray(d.substring(d.length() - 12));
	}
}
