/*
 * Returns the MD5 of the string's UTF-8 bytes as lowercase hex, two digits per byte, 32 characters
 * in all.
 */
package com.albeza.bpaybox.device.util;

import java.security.MessageDigest;

/**
 * MD5 摘要，返回 32 位小写十六进制
 */
public class Md5 {

	public static String encode(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// The mask turns a negative byte such as -1 into 255, which prints as "ff".
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			// Any failure, a null str included, is rethrown as an unchecked IllegalStateException.
			throw new IllegalStateException(e);
		}
	}
}
