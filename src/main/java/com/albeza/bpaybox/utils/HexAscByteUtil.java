/*
 * Turns a hex string into bytes by delegating to StringChange.hexStringToBytes.
 */
package com.albeza.bpaybox.utils;

import com.albeza.bpaybox.device.util.StringChange;

public class HexAscByteUtil {

	public static byte[] hexStr2ByteArr(String hex) {
		return StringChange.hexStringToBytes(hex);
	}
}
