/*
 * Reports the platform SDK level and the screen size in pixels.
 */
package com.albeza.bpaybox.utils;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

public class PhoneUtil {

	public static int getSDK() {
		return Build.VERSION.SDK_INT;
	}

	public static String getScreenPx(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// Width comes first, for example "1080*1920", taken from the current display metrics.
		return dm.widthPixels + "*" + dm.heightPixels;
	}
}
