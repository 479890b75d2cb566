/*
 * Writes bitmaps as PNG files and reads them back. Both methods build the path by string
 * concatenation with Constants.ROOT, so storeInSD with dir and name and getBitmapFromSD with dir,
 * separator and name reach the same file.
 */
package com.albeza.bpaybox.storage.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.albeza.bpaybox.utils.Constants;
import com.albeza.bpaybox.utils.MyLogger;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 图片存取，目录在 Constants.ROOT 下
 */
public class SDcardStorageUtil {

	public static boolean storeInSD(Bitmap bitmap, String dir, String fileName) {
		File folder = new File(Constants.ROOT + dir);
		folder.mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(new File(folder, fileName));
			try {
				// PNG is lossless, so the quality value 100 has no effect; the return value is
				// compress's success flag.
				return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			} finally {
				out.close();
			}
		} catch (Exception e) {
			MyLogger.aLog().e("保存图片失败：" + e);
			return false;
		}
	}

	/** path 如 "signature/xxx.png"；文件不存在时返回 null */
	public static Bitmap getBitmapFromSD(String path) {
		File file = new File(Constants.ROOT + path);
		// decodeFile also returns null for a file that is not a readable image.
		return file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
	}
}
