/*
 * Format checks for empty strings, mobile numbers and amount strings.
 */
package com.albeza.bpaybox.utils;

public class StringIsLawful {

	public boolean isStrEmpty(String str) {
		return str == null || str.length() == 0;
	}

	public boolean isMobile(String str) {
		// Exactly 11 digits, starting with 1 and then a digit from 3 to 9.
		return str != null && str.matches("1[3-9]\\d{9}");
	}

	public boolean isAmount(String str) {
		// "12", "12.5" and "12.50" pass, while "12.", ".5" and "12.345" fail.
		return str != null && str.matches("\\d+(\\.\\d{1,2})?");
	}
}
