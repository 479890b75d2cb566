/*
 * An InputFilter that removes whitespace from text as it is typed or pasted into an EditText.
 */
package com.albeza.bpaybox.utils;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * 输入过滤：去掉空白字符
 */
public class EditSpaceTools implements InputFilter {

	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		String text = source.subSequence(start, end).toString();
		String result = text.replaceAll("\\s", "");
		// Returning null accepts the inserted text unchanged; otherwise the stripped string
		// replaces it, so pasting "12 34" inserts "1234".
		return result.length() == text.length() ? null : result;
	}
}
