package com.albeza.bpaybox.utils;

public class HexAscByteUtil {

	public static byte[] hexStr2ByteArr(String hex) {
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
		}
		return bytes;
	}
}
