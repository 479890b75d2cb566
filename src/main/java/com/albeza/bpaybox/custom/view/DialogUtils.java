/*
 * Shows a titled alert with the message and one confirm button that only closes it.
 */
package com.albeza.bpaybox.custom.view;

import android.app.AlertDialog;
import android.content.Context;

/**
 * 消息对话框
 */
public class DialogUtils {

	public static void getDialog(Context ctx, String msg) {
		new AlertDialog.Builder(ctx).setTitle("温馨提示").setMessage(msg).setPositiveButton("确定", null).show();
	}
}
