/*
 * Signature pad view. Finger strokes are drawn live as a path over a white background and copied
 * onto an off-screen bitmap when the finger lifts. isSignature turns true once the finger moves or
 * lifts, and setSignature(false) clears both the bitmap and the current path.
 */
package com.albeza.bpaybox.electronic.signature;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;

/**
 * 电子签名画板：手指笔迹画在位图上
 */
public class ElectronWriteName extends View {
	private Bitmap mBitmap;
	private Canvas mCanvas;
	private Path mPath = new Path();
	private Paint mPaint = new Paint();
	private float mX, mY;
	/** 是否已签名 */
	private boolean isSignature = false;

	public ElectronWriteName(Activity activity, int width, int height) {
		super(activity);
		// The bitmap size is fixed here and does not follow later changes to the view's size.
		mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		mCanvas = new Canvas(mBitmap);
		mPaint.setAntiAlias(true);
		mPaint.setColor(Color.BLACK);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeJoin(Paint.Join.ROUND);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		mPaint.setStrokeWidth(6);
	}

	public boolean isSignature() {
		return isSignature;
	}

	public void setSignature(boolean isSignature) {
		this.isSignature = isSignature;
		if (!isSignature) {
			mBitmap.eraseColor(Color.TRANSPARENT);
			mPath.reset();
			invalidate();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.WHITE);
		canvas.drawBitmap(mBitmap, 0, 0, null);
		canvas.drawPath(mPath, mPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX(), y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mPath.reset();
			mPath.moveTo(x, y);
			break;
		case MotionEvent.ACTION_MOVE:
			// Curves to the midpoint between the previous and current points, using the previous
			// point as the control point, which smooths the line. For example, previous (0,0) and
			// current (10,4) give a curve ending at (5,2).
			mPath.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);
			isSignature = true;
			break;
		case MotionEvent.ACTION_UP:
			mPath.lineTo(x, y);
			// Copying onto the bitmap on finger-up keeps finished strokes, because the next
			// ACTION_DOWN resets the live path.
			mCanvas.drawPath(mPath, mPaint);
			mPath.reset();
			// A tap with no movement also counts as signed, since ACTION_UP sets the flag.
			isSignature = true;
			break;
		}
		// Stored as the control point for the next MOVE.
		mX = x;
		mY = y;
		invalidate();
		// The view must consume every event to receive MOVE and UP after DOWN.
		return true;
	}
}
