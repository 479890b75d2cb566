/*
 * Numeric keypad dialog that edits target directly. Digits append until there are six characters,
 * delete removes the last one, and confirm only closes the dialog. Keys are laid out three to a
 * row in KEYS order, giving four rows.
 */
package com.albeza.bpaybox.keyboard;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 数字密码键盘：按键直接写入 target（最多6位）
 */
public class KeyBoard {

	private static final String[] KEYS = { "1", "2", "3", "4", "5", "6", "7", "8", "9", "删除", "0", "确定" };

	public static void createKeyBoard(Activity act, final TextView target, String title) {
		final Dialog dialog = new Dialog(act);
		// A null or empty title falls back to the default prompt.
		dialog.setTitle(title == null || title.length() == 0 ? "请输入密码" : title);
		LinearLayout layout = new LinearLayout(act);
		layout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout row = null;
		for (int i = 0; i < KEYS.length; i++) {
			// A new row starts at every third key, that is at indices 0, 3, 6 and 9.
			if (i % 3 == 0) {
				row = new LinearLayout(act);
				layout.addView(row);
			}
			final String key = KEYS[i];
			Button btn = new Button(act);
			btn.setText(key);
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String text = target.getText().toString();
					if (key.equals("确定")) {
						dialog.dismiss();
					} else if (key.equals("删除")) {
						if (text.length() > 0) {
							target.setText(text.substring(0, text.length() - 1));
						}
					} else if (text.length() < 6) {
						target.setText(text + key);
					}
				}
			});
			// Zero width with weight 1 splits each row into three equal parts.
			row.addView(btn, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		}
		dialog.setContentView(layout);
		dialog.show();
	}
}
