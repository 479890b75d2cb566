// Stand-in for the Landi mPOS SDK's com.landicorp.mpos.util.TlvUtils (BER-TLV packing and flat parsing).
package com.landicorp.mpos.util;

import java.io.ByteArrayOutputStream;
import java.util.Hashtable;
import java.util.List;

public class TlvUtils {
	public static byte[] makeTlvHex(List<BERTLV> list) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (BERTLV t : list) {
			byte[] tag = ByteUtils.hexString2ByteArray(t.tag), v = t.getValueBytes();
			out.write(tag, 0, tag.length);
			if (v.length > 0xFF) {
				out.write(0x82);
				out.write(v.length >> 8);
			} else if (v.length > 0x7F) {
				out.write(0x81);
			}
			out.write(v.length & 0xFF);
			out.write(v, 0, v.length);
		}
		return out.toByteArray();
	}

	/** Items keyed by upper-case tag hex, in no order; constructed tags are not opened. */
	public static Hashtable<String, BERTLV> parseTLV(byte[] data) {
		Hashtable<String, BERTLV> map = new Hashtable<String, BERTLV>();
		int i = 0;
		while (i < data.length) {
			int start = i;
			if ((data[i++] & 0x1F) == 0x1F) {
				while ((data[i++] & 0x80) != 0) {
				}
			}
			String tag = ByteUtils.byteArray2HexString(java.util.Arrays.copyOfRange(data, start, i));
			int len = data[i++] & 0xFF;
			if (len > 0x80) {
				int n = len & 0x7F;
				len = 0;
				while (n-- > 0) {
					len = (len << 8) | (data[i++] & 0xFF);
				}
			}
			map.put(tag, new BERTLV(tag, java.util.Arrays.copyOfRange(data, i, i + len)));
			i += len;
		}
		return map;
	}
}
