/*
 * Caches a logo in the logo folder under Constants.ROOT. checkImage tells whether a named file is
 * missing, and getPicture downloads and stores it, then notifies the handler with what -100.
 */
package com.albeza.bpaybox.storage.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;

import com.albeza.bpaybox.utils.MyLogger;

import java.io.File;
import java.io.InputStream;
import java.net.URL;

/**
 * 公司logo：未缓存时下载并保存到 Constants.ROOT/logo，完成后通知 handler（-100）
 */
public class LoadImage {

	private static final String LOGO_DIR = "logo";
	private static final LoadImage INSTANCE = new LoadImage();

	public static LoadImage getInstance() {
		return INSTANCE;
	}

	/** true：图片还没有保存，需要下载 */
	public boolean checkImage(Context ctx, String imageName) {
		// Decodes the stored file fully just to test it, so an unreadable file counts as missing;
		// a null name gives false.
		return imageName != null && SDcardStorageUtil.getBitmapFromSD(LOGO_DIR + File.separator + imageName) == null;
	}

	public void getPicture(Context ctx, String url, String imageName, Handler handler) {
		// Blocking network read on the calling thread. Errors are only logged, and the -100
		// message is sent whether or not the download worked.
		try {
			InputStream in = new URL(url).openStream();
			try {
				Bitmap bmp = BitmapFactory.decodeStream(in);
				if (bmp != null) {
					SDcardStorageUtil.storeInSD(bmp, LOGO_DIR, imageName);
				}
			} finally {
				in.close();
			}
		} catch (Exception e) {
			MyLogger.aLog().e("下载logo失败：" + e);
		}
		handler.sendMessage(handler.obtainMessage(-100, ""));
	}
}
