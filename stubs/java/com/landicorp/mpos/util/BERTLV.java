// Stand-in for the Landi mPOS SDK's com.landicorp.mpos.util.BERTLV (one tag-value item).
package com.landicorp.mpos.util;

public class BERTLV {
	final String tag;
	private final byte[] value;

	public BERTLV(String tagHex, byte[] value) {
		this.tag = tagHex.toUpperCase();
		this.value = value == null ? new byte[0] : value;
	}

	public byte[] getValueBytes() {
		return value;
	}
}
