/*
 * Asks the user to confirm exiting. Confirming finishes only the given activity; cancelling closes
 * the dialog and leaves everything as it was.
 */
package com.albeza.bpaybox.custom.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * 退出确认
 */
public class ExitShowDialog {

	public static void exitDialog(final Activity act) {
		new AlertDialog.Builder(act).setTitle("温馨提示").setMessage("确定要退出吗？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						act.finish();
					}
				}).setNegativeButton("取消", null).show();
	}
}
