/*
 * Runs a task on a new background thread behind an indeterminate progress dialog, then dismisses
 * the dialog through the given handler.
 */
package com.albeza.bpaybox.device.bluetooth;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;

/**
 * 进度框工具：后台线程执行任务，结束后关闭进度框
 */
public class SamplesUtils {

	public static void indeterminate(Context context, final Handler handler, String message, final Runnable runnable,
			DialogInterface.OnDismissListener dismissListener, boolean cancelable) {
		final ProgressDialog dialog = ProgressDialog.show(context, null, message, true, cancelable);
		dialog.setOnDismissListener(dismissListener);
		new Thread() {
			@Override
			public void run() {
				try {
					runnable.run();
				} finally {
					// Sits in finally, so the dialog closes even if the task throws. Posting keeps
					// dismiss on the handler's thread, which must be the UI thread.
					handler.post(new Runnable() {
						public void run() {
							// Skips the dismiss when the dialog is no longer showing, for example
							// after the user cancelled it.
							if (dialog.isShowing()) {
								dialog.dismiss();
							}
						}
					});
				}
			}
		}.start();
	}
}
