/*
 * Converts between yuan and fen amount strings using BigDecimal. Each conversion rounds half up to
 * the unit of its result.
 */
package com.albeza.bpaybox.utils;

import java.math.BigDecimal;

/**
 * 元、分互转（字符串）
 */
public class MoneyTools {

	private static BigDecimal amount(String s) {
		// Null or blank input counts as zero; other text must be a number, or the BigDecimal
		// constructor throws NumberFormatException.
		return new BigDecimal(s == null || s.trim().length() == 0 ? "0" : s.trim());
	}

	public static String changeY2F(String yuan) {
		// "12.345" moves to 1234.5 and rounds to "1235".
		return amount(yuan).movePointRight(2).setScale(0, BigDecimal.ROUND_HALF_UP).toPlainString();
	}

	public static String changeF2Y(String fen) {
		// "1250" becomes "12.50", always with two decimals.
		return amount(fen).movePointLeft(2).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
	}
}
