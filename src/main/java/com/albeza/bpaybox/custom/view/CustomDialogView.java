/*
 * Loading dialog built in code: an optional spinner beside a line of text, never closed by
 * touching outside. Any thread can change the message by sending a what=2 String message to
 * getMhandler(), because the handler runs on the main looper.
 */
package com.albeza.bpaybox.custom.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 加载对话框：转圈和提示文字；getMhandler() 收到 what=2 时把 obj 文字显示出来
 */
public class CustomDialogView extends Dialog {

	private TextView mTxtMsg;
	private Handler mHandler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			// Other codes, and objects that are not Strings, are ignored.
			if (msg.what == 2 && msg.obj instanceof String) {
				mTxtMsg.setText((String) msg.obj);
			}
		}
	};

	/**
	 * cancelable governs only the back button; touches outside never cancel.
	 */
	public CustomDialogView(Context context, boolean cancelable, boolean showProgress, String msg) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout layout = new LinearLayout(context);
		layout.setPadding(30, 30, 30, 30);
		layout.setGravity(android.view.Gravity.CENTER_VERTICAL);
		if (showProgress) {
			layout.addView(new ProgressBar(context));
		}
		mTxtMsg = new TextView(context);
		mTxtMsg.setPadding(20, 0, 0, 0);
		mTxtMsg.setText(msg);
		layout.addView(mTxtMsg);
		setContentView(layout);
		setCancelable(cancelable);
		setCanceledOnTouchOutside(false);
	}

	public Handler getMhandler() {
		return mHandler;
	}
}
