/*
 * Draws a four-character image code and keeps its text. createBitmap picks random characters and
 * stores them in code. It then draws each one in a random dark colour with a small vertical
 * jitter, plus three random lines, on a white 100×40 bitmap. getCode returns the text of the most
 * recent image. All of this lives in one shared instance, so each new image replaces the previous
 * code.
 */
package com.albeza.bpaybox.utils;

import java.util.Random;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/**
 * 登录附加码图片
 */
public class RandomView {
	private static final String CHARS = "23456789abcdefghjkmnpqrstuvwxyzABCDEFGHJKLMNPQRSTUVWXYZ";
	private static final RandomView VIEW = new RandomView();
	private final Random random = new Random();
	/**
	 * Empty until createBitmap has run once.
	 */
	private String code = "";

	public static RandomView getInstance() {
		return VIEW;
	}

	public Bitmap createBitmap() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < 4; i++) {
			sb.append(CHARS.charAt(random.nextInt(CHARS.length())));
		}
		code = sb.toString();
		Bitmap bitmap = Bitmap.createBitmap(100, 40, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.WHITE);
		Paint paint = new Paint();
		paint.setTextSize(28);
		paint.setFakeBoldText(true);
		for (int i = 0; i < 4; i++) {
			// Each channel stays between 0 and 149, keeping the characters dark against the white
			// background.
			paint.setColor(Color.rgb(random.nextInt(150), random.nextInt(150), random.nextInt(150)));
			// Characters are placed at x 8, 30, 52 and 74, with a baseline between 30 and 35.
			canvas.drawText(code.substring(i, i + 1), 8 + i * 22, 30 + random.nextInt(6), paint);
		}
		for (int i = 0; i < 3; i++) {
			// The lines reuse the colour left in paint by the last character.
			canvas.drawLine(random.nextInt(100), random.nextInt(40), random.nextInt(100), random.nextInt(40), paint);
		}
		return bitmap;
	}

	public String getCode() {
		return code;
	}
}
