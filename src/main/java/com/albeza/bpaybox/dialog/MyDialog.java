/*
 * Login prompt for users who are not logged in. Confirming opens the login screen and, when the
 * context is an activity, finishes it; cancelling only closes the dialog.
 */
package com.albeza.bpaybox.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.albeza.bpaybox.login.LoginAct;

/**
 * 未登录提示：确定后进入登录界面并关闭当前首页（登录成功后重新打开首页）
 */
public class MyDialog {

	public static void showMyDialog(final Context ctx) {
		new AlertDialog.Builder(ctx).setTitle("温馨提示").setMessage("您还没有登录，请先登录")
				.setPositiveButton("登录", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						ctx.startActivity(new Intent(ctx, LoginAct.class));
						// Guards the cast. A context that is not an activity is used only to start
						// the login screen.
						if (ctx instanceof Activity) {
							((Activity) ctx).finish();
						}
					}
				}).setNegativeButton("取消", null).show();
	}
}
