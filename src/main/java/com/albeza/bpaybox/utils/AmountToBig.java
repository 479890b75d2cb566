/*
 * Converts a yuan amount string to Chinese uppercase money text. getShowPrice first turns the
 * amount into whole fen with MoneyTools.changeY2F. It then writes the yuan part digit by digit
 * with place units, group markers and single zeros, and appends jiao and fen.
 */
package com.albeza.bpaybox.utils;

/**
 * 金额转中文大写，如 12.5 为 壹拾贰元伍角，0 为 零元整
 */
public class AmountToBig {
	private static final String DIGIT = "零壹贰叁肆伍陆柒捌玖";
	/**
	 * Indexed by the position inside a four-digit group; index 0 is a space that is never
	 * appended, because positions divisible by 4 skip the unit.
	 */
	private static final String UNIT = " 拾佰仟";

	public static String getShowPrice(String amount) {
		long fen = Long.parseLong(MoneyTools.changeY2F(amount));
		if (fen == 0) {
			return "零元整";
		}
		long yuan = fen / 100;
		// For "12.5", fen is 1250, so yuan is 12, jiao is 5 and cent is 0.
		int jiao = (int) (fen / 10 % 10), cent = (int) (fen % 10);
		StringBuilder sb = new StringBuilder();
		if (yuan > 0) {
			String n = String.valueOf(yuan);
			// zero records a run of zero digits that still owes one 零; section records whether the
			// current four-digit group had a nonzero digit, so an all-zero group gets no 万.
			boolean zero = false, section = false;
			for (int i = 0; i < n.length(); i++) {
				int d = n.charAt(i) - '0', pos = n.length() - 1 - i;
				if (d == 0) {
					zero = true;
				} else {
					if (zero) {
						sb.append('零');
					}
					zero = false;
					section = true;
					sb.append(DIGIT.charAt(d));
					if (pos % 4 != 0) {
						sb.append(UNIT.charAt(pos % 4));
					}
				}
				// For 10000, the digit 1 sits at pos 4, so 万 follows it and the trailing zeros add
				// nothing, giving 壹万元; pos 8 gives 亿 and pos 12 gives 万 again.
				if (pos > 0 && pos % 4 == 0 && section) {
					sb.append(pos % 8 == 0 ? '亿' : '万');
					section = false;
				}
			}
			sb.append('元');
		}
		if (jiao == 0 && cent == 0) {
			return sb.append('整').toString();
		}
		if (jiao > 0) {
			sb.append(DIGIT.charAt(jiao)).append('角');
		} else if (yuan > 0) {
			sb.append('零');
		}
		if (cent > 0) {
			sb.append(DIGIT.charAt(cent)).append('分');
		}
		return sb.toString();
	}
}
