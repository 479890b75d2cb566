/*
 * Records the screen width and height in pixels once, at construction; the fields do not change
 * afterwards.
 */
package com.albeza.bpaybox.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 屏幕尺寸信息
 */
public class WindowInfo {
	public final int width;
	public final int height;

	public WindowInfo(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		width = dm.widthPixels;
		height = dm.heightPixels;
	}
}
