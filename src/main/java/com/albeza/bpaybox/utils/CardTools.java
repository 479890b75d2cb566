/*
 * Helpers for ID numbers, mobile numbers and card display. checkCard validates an ID number
 * itself. Its true result means invalid. The other static methods either delegate to
 * StringIsLawful or StringChange or clean up strings with regular expressions.
 */
package com.albeza.bpaybox.utils;

import com.albeza.bpaybox.device.util.StringChange;

public class CardTools {
	private static final CardTools TOOLS = new CardTools();
	private static final int[] WEIGHT = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };

	public static CardTools getInstance() {
		return TOOLS;
	}

	/**
	 * @return 身份证号不合法时返回 true
	 */
	public boolean checkCard(String idCard) {
		// Accepts either exactly 15 digits or 17 digits plus a final digit, X or x; null and every
		// other shape count as invalid.
		if (idCard == null || !idCard.matches("\\d{15}|\\d{17}[\\dXx]")) {
			return true;
		}
		// A 15-digit number passes on its format alone, with no check character.
		if (idCard.length() == 15) {
			return false;
		}
		// Each of the first 17 digits is multiplied by its WEIGHT entry and summed; sum % 11
		// indexes the check string, so a remainder of 2 expects 'X'.
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			sum += (idCard.charAt(i) - '0') * WEIGHT[i];
		}
		return Character.toUpperCase(idCard.charAt(17)) != "10X98765432".charAt(sum % 11);
	}

	public static boolean mobile(String str) {
		return new StringIsLawful().isMobile(str);
	}

	public static String hideCardNumWithStar(String cardNo) {
		return StringChange.hideCardNumWithStar(cardNo);
	}

	public static String replaceBlank(String str) {
		return str.replaceAll("\\s", "");
	}

	public static String phoneNumDispose(String str) {
		String num = str.replaceAll("[^\\d]", "");
		// Strips everything but digits, then drops a leading 86 only when more than 11 digits
		// remain, e.g. "+86 123-4567-8901" becomes "8612345678901" and then "12345678901".
		return num.length() > 11 && num.startsWith("86") ? num.substring(num.length() - 11) : num;
	}
}
