/*
 * Builds strings of random decimal digits.
 */
package com.albeza.bpaybox.utils;

import java.util.Random;

public class Tools {

	/** n 位随机数字 */
	public static String createRandom(int n) {
		Random random = new Random();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < n; i++) {
			// Each character is 0–9 and leading zeros are possible; n of 0 or less gives "".
			sb.append(random.nextInt(10));
		}
		return sb.toString();
	}
}
