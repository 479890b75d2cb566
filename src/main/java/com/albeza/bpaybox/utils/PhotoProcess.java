/*
 * Decodes an image file at reduced resolution to save memory. It also exposes Constants.SIGNATURE
 * as SIGNATURE.
 */
package com.albeza.bpaybox.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class PhotoProcess {
	public static final String SIGNATURE = Constants.SIGNATURE;

	/** 按 sample 缩小读取图片文件 */
	public static Bitmap getPhoto(Context context, String path, int sample) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// A sample of 4 decodes at a quarter of the width and height, a sixteenth of the pixels;
		// values of 1 or less give full size.
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}
}
