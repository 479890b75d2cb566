/*
 * Thin wrappers over Toast. The network and device variants run the same code and differ only in
 * name; both choose long or short display.
 */
package com.albeza.bpaybox.custom.view;

import android.content.Context;
import android.widget.Toast;

/**
 * 提示信息
 */
public class MyToast {

	/**
	 * Always uses the short duration.
	 */
	public static void showToast(Context ctx, String msg) {
		Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
	}

	/** 网络、服务器错误提示；isLong 为 true 时长显示 */
	public static void showNetToast(Context ctx, String msg, boolean isLong) {
		Toast.makeText(ctx, msg, isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
	}

	/** 刷卡设备提示；isLong 为 true 时长显示 */
	public static void showDevToast(Context ctx, String msg, boolean isLong) {
		Toast.makeText(ctx, msg, isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
	}
}
