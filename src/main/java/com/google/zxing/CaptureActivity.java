/*
 * Scans QR codes from the camera preview and sends the first decoded code to the server. The
 * camera is opened in onResume and released in onPause. The SurfaceHolder callbacks track
 * hasSurface, so the preview display is attached by whichever of the two happens second. Every
 * preview frame is decoded with QRCodeReader until one succeeds. isHandling then blocks further
 * frames. A failed bagSale request resumes scanning. A successful one opens QrcResultAct with
 * title, price and balance and closes this screen.
 */
package com.google.zxing;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.albeza.bpaybox.base.act.BaseAct;
import com.albeza.bpaybox.custom.view.MyToast;
import com.albeza.bpaybox.home.zft.R;
import com.albeza.bpaybox.http.Http;
import com.albeza.bpaybox.pub.action.Action;
import com.albeza.bpaybox.pub.map.AreaContext;
import com.albeza.bpaybox.utils.Constants;
import com.albeza.bpaybox.utils.MyLogger;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.HashMap;

/**
 * 二维码扫码：相机预览帧交给 zxing 解码，读到的码推送到 bagSale.do，成功后进入结果界面
 */
public class CaptureActivity extends BaseAct implements SurfaceHolder.Callback, Camera.PreviewCallback {

	private Camera mCamera;
	private SurfaceHolder mHolder;
	/**
	 * Set by surfaceCreated and cleared by surfaceDestroyed, so onResume knows whether it can
	 * attach the preview display right away.
	 */
	private boolean hasSurface = false;
	/** 请求进行中时不再解码 */
	private boolean isHandling = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.capture_act);
		onViewStrToBackAndHome(this, "扫一扫", false);
		mHolder = ((SurfaceView) findViewById(R.id.capture_preview_view)).getHolder();
		mHolder.addCallback(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// The no-argument open uses the first back-facing camera; failure is caught below and
			// only shown as a toast.
			mCamera = Camera.open();
			// Rotates only the on-screen preview; the frames given to onPreviewFrame keep the
			// camera's own orientation.
			mCamera.setDisplayOrientation(90);
			// When the surface does not exist yet, surfaceCreated attaches it later.
			if (hasSurface) {
				mCamera.setPreviewDisplay(mHolder);
			}
			mCamera.setPreviewCallback(this);
			mCamera.startPreview();
		} catch (Exception e) {
			MyLogger.aLog().i("打开相机失败 " + e);
			MyToast.showToast(this, "无法打开相机");
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mCamera != null) {
			// The callback is removed before stopping and releasing, so no frame arrives for a
			// released camera; mCamera is set to null so surfaceCreated skips it.
			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		hasSurface = true;
		try {
			if (mCamera != null) {
				mCamera.setPreviewDisplay(holder);
			}
		} catch (Exception e) {
			MyLogger.aLog().i("预览失败 " + e);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		// Frames arriving while a request is in progress are ignored.
		if (isHandling || data == null) {
			return;
		}
		// The size is read from the camera each frame, so the decode always matches the current
		// preview format.
		Camera.Size size = camera.getParameters().getPreviewSize();
		// The whole frame is the crop area; the source reads the first width × height bytes of the
		// frame as luminance, and false means no horizontal flip.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
				0, 0, size.width, size.height, false);
		try {
			// decode throws a ReaderException when the frame holds no readable code, so isHandling
			// is set only after a real result.
			Result result = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)));
			isHandling = true;
			reqHttp(result.getText());
		} catch (ReaderException e) {
			// 本帧未识别到二维码，等下一帧
		}
	}

	private void reqHttp(String qrCode) {
		MyLogger.aLog().i("二维码内容 " + qrCode);
		HashMap<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("tradeId", "bagSale");
		paramMap.put("qrCode", qrCode);
		paramMap.put("transType", Constants.BAG);
		Http.send(Constants.QRC_URL, paramMap, this, true, new Action() {
			@Override
			public void execute(AreaContext ctx) {
				if ("true".equals(ctx.getOut().getHeader("succeed"))) {
					// The three response fields are passed under the extras titleK, priceK and
					// balanceK.
					Intent intent = new Intent(CaptureActivity.this, QrcResultAct.class);
					intent.putExtra("titleK", ctx.getOut().get("title"));
					intent.putExtra("priceK", ctx.getOut().get("price"));
					intent.putExtra("balanceK", ctx.getOut().get("balance"));
					startActivity(intent);
					finish();
				} else {
					MyToast.showNetToast(CaptureActivity.this, ctx.getOut().getHeader("errMsg"), false);
					// Clearing the flag lets the next frame be decoded, so the user can scan again
					// after an error.
					isHandling = false;
				}
			}

			@Override
			public void errHandle(Exception e) {
				e.printStackTrace();
				isHandling = false;
			}

			@Override
			public void onFailure(Throwable error, String content) {
				// The parent's failure handling runs first, then scanning resumes.
				super.onFailure(error, content);
				isHandling = false;
			}
		});
	}
}
