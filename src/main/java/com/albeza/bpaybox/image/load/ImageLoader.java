/*
 * Shared image loader. A cached bitmap is shown at once; otherwise the default image is shown
 * while a new thread downloads and decodes the URL. Loaded bitmaps are kept by URL in an in-memory
 * map with no eviction. The view's tag records the URL the view currently wants, so a late
 * download for a recycled view is not shown.
 */
package com.albeza.bpaybox.image.load;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.albeza.bpaybox.utils.MyLogger;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * 网络图片异步加载（内存缓存），加载前显示默认图
 */
public class ImageLoader {

	private static ImageLoader instance;
	private final Map<String, Bitmap> cache = new HashMap<String, Bitmap>();
	private final Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * Synchronized so that concurrent first calls create only one instance.
	 */
	public static synchronized ImageLoader getInstance(Context ctx) {
		if (instance == null) {
			instance = new ImageLoader();
		}
		return instance;
	}

	public void DisplayImage(final String url, final ImageView view, int defaultRes) {
		view.setTag(url);
		Bitmap bmp;
		synchronized (cache) {
			bmp = cache.get(url);
		}
		if (bmp != null) {
			view.setImageBitmap(bmp);
			return;
		}
		view.setImageResource(defaultRes);
		// A null or empty URL keeps the default image and starts no download.
		if (url == null || url.length() == 0) {
			return;
		}
		new Thread() {
			public void run() {
				try {
					InputStream in = new URL(url).openStream();
					final Bitmap loaded;
					try {
						loaded = BitmapFactory.decodeStream(in);
					} finally {
						in.close();
					}
					// Data that cannot be decoded is neither cached nor shown.
					if (loaded == null) {
						return;
					}
					synchronized (cache) {
						cache.put(url, loaded);
					}
					handler.post(new Runnable() {
						public void run() {
							// Checks the tag again on the main thread. A list row that has since
							// moved on to another URL keeps its newer image.
							if (url.equals(view.getTag())) {
								view.setImageBitmap(loaded);
							}
						}
					});
				} catch (Exception e) {
					// Failures are only logged. The default image stays, and a later call tries
					// again.
					MyLogger.aLog().e("图片加载失败：" + url + " " + e);
				}
			}
		}.start();
	}
}
