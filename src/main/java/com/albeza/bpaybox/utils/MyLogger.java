/*
 * Logging singleton with a fixed tag. i writes only when BuildConfig.DEBUG is true, so release
 * builds drop those messages, while e always writes.
 */
package com.albeza.bpaybox.utils;

import android.util.Log;

import com.albeza.bpaybox.home.zft.BuildConfig;

public class MyLogger {
	private static final String TAG = "bpaybox";
	private static final MyLogger LOGGER = new MyLogger();

	public static MyLogger aLog() {
		return LOGGER;
	}

	public void i(Object msg) {
		if (BuildConfig.DEBUG) {
			Log.i(TAG, String.valueOf(msg));
		}
	}

	public void e(Object msg) {
		Log.e(TAG, String.valueOf(msg));
	}
}
