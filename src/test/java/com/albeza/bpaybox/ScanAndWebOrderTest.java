/*
 * Checks QR-code purchases and a web order paid by swipe. frame() renders a QR code into a
 * synthetic NV21 camera frame. show() fetches CaptureActivity's private camera by reflection and
 * delivers that frame through the shadow preview callback, as a real preview would. The scan tests
 * check that a known product is bought from the bag balance and that an unknown code is refused
 * without stopping the scanner. The web test calls the page's JavaScript interface directly to
 * start the swipe payment.
 */
package com.albeza.bpaybox;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.webkit.WebView;

import com.albeza.bpaybox.home.MainHomeAct;
import com.albeza.bpaybox.home.zft.R;
import com.albeza.bpaybox.pub.Session;
import com.albeza.bpaybox.receive.debt.QuickPayAct;
import com.albeza.bpaybox.receive.debt.QuickSwipAct;
import com.albeza.bpaybox.receive.debt.SwipAct;
import com.albeza.bpaybox.receive.debt.TradeFinishAct;
import com.albeza.bpaybox.webviews.HtmlWebViewAct;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.CaptureActivity;
import com.google.zxing.QrcResultAct;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.util.Arrays;

public class ScanAndWebOrderTest extends AppTestBase {

	/** A 640x480 NV21 preview frame showing the QR code of text. */
	private static byte[] frame(String text) throws Exception {
		// The code is drawn as a 300x300 module matrix, which fits inside the 640x480 frame.
		BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
		// An NV21 frame holds 640*480 luma bytes plus half as many interleaved chroma bytes:
		// 307200 + 153600 = 460800.
		byte[] f = new byte[640 * 480 * 3 / 2];
		// Luma 255 gives a white background, and chroma 128 (next line) is neutral, so the frame
		// is grayscale.
		Arrays.fill(f, 0, 640 * 480, (byte) 255);
		Arrays.fill(f, 640 * 480, f.length, (byte) 128);
		for (int y = 0; y < m.getHeight(); y++)
			for (int x = 0; x < m.getWidth(); x++)
				if (m.get(x, y)) f[(y + 90) * 640 + x + 170] = 0;
		return f;
	}

	/** Shows the frame to CaptureActivity's camera, as its preview callback would get it. */
	private static void show(CaptureActivity c, String text) throws Exception {
		// Reflection depends on the private field being named mCamera; a rename breaks every scan
		// test.
		Field f = CaptureActivity.class.getDeclaredField("mCamera");
		f.setAccessible(true);
		Camera camera = (Camera) f.get(c);
		Camera.Parameters p = camera.getParameters();
		// The preview size must match the 640x480 layout that frame() assumes, or the decoder
		// reads the bytes wrongly.
		p.setPreviewSize(640, 480);
		camera.setParameters(p);
		shadowOf(camera).invokePreviewCallback(frame(text));
	}

	@Test
	public void scannedProductIsBoughtFromTheBag() throws Exception {
		MainHomeAct home = merchant();
		// The bag balance is read before the scan, so the result screen can be checked against it
		// minus the price.
		BigDecimal bag = new BigDecimal(Session.getSession().getUser().getString("bag"));
		CaptureActivity c = clickTo(home, R.id.main_btn_qrcode, CaptureActivity.class);
		show(c, "BAG0001");
		QrcResultAct r = next(c, QrcResultAct.class);
		assertEquals("商品名称：矿泉水550ml", text(r, R.id.qrc_result_txt_name));
		assertEquals("交易金额：2.00", text(r, R.id.qrc_result_txt_price));
		// The balance is computed with BigDecimal, so the scale is kept. For example, 100.00 minus
		// 2.00 prints 98.00.
		assertEquals("账户余额：" + bag.subtract(new BigDecimal("2.00")), text(r, R.id.qrc_result_txt_balance));
		click(r, R.id.qrc_success_sure);
		nextIntent(r, MainHomeAct.class);
	}

	@Test
	public void unknownCodeIsRefusedAndScanningGoesOn() throws Exception {
		merchant();
		CaptureActivity c = start(CaptureActivity.class, new Intent());
		show(c, "NOPE42");
		waitFor(() -> "无效的商品二维码".equals(toast()));
		// No screen opens for the unknown code, and the next frame is still decoded, which shows
		// the scanner kept running.
		assertNull(shadowOf(c).getNextStartedActivity());
		show(c, "BAG0002");
		assertEquals("商品名称：全麦面包", text(next(c, QrcResultAct.class), R.id.qrc_result_txt_name));
	}

	@Test
	public void webOrderIsPaidBySwipe() throws Exception {
		HtmlWebViewAct w = clickTo(merchant("ITRON_DEVICE_OLD", CARD, PIN), R.id.main_btn_car, HtmlWebViewAct.class);
		WebView v = (WebView) w.findViewById(R.id.html_webview_wvew_content);
		// The page loaded in the web view carries the signed-in merchant's number as a query
		// parameter.
		assertEquals("http://203.0.113.10:5781/cxy/indexTow?1=1&merchantNo=" + MERCHANT_NO, shadowOf(v).getLastLoadedUrl());
		String no = billNo(w, "25.00", "交通违章");
		((HtmlWebViewAct.PayJs) shadowOf(v).getJavascriptInterface("android")).pay(no, "25.00", "交通违章", "http://203.0.113.10:5781/cxy/back");
		// Calling pay on the interface registered as android opens the choice between quick pay
		// and POS swipe.
		QuickSwipAct q = next(w, QuickSwipAct.class);
		click(q, R.id.quickswip_act_llayout_quick);
		// The quick option is only checked for the screen it opens; the test carries on through
		// the POS option.
		nextIntent(q, QuickPayAct.class);
		SwipAct s = clickTo(q, R.id.quickswip_act_llayout_pos, SwipAct.class);
		assertEquals(no, text(s, R.id.quickpayment_confirm_act_txt_orderno));
		assertEquals("交通违章", text(s, R.id.quickpayment_confirm_act_txt_transtype));
		assertEquals("25.00元", text(s, R.id.quickpayment_confirm_act_txt_amount));
		assertFinished(clickTo(s, R.id.swip_btn_confirm, TradeFinishAct.class), "交通违章", no, "25.00");
	}
}
