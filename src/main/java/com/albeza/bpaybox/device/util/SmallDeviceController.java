/*
 * Singleton that drives card reading on the small-box device and the payment request that follows.
 * swippingCard stores the caller's handler and starts the device. The device answers through
 * callback, which rebuilds paramMap from the card data and sends the card number to that handler
 * as message 1. setHttpUrl must be called before requestHttp or requestPayHttp. Those post
 * paramMap to the URL; when the sequence number matches and the request succeeds, they copy the
 * result fields into the AreaContext act store and then either notify the handler or open the next
 * screen.
 */
package com.albeza.bpaybox.device.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.albeza.bpaybox.custom.view.MyToast;
import com.albeza.bpaybox.home.zft.R;
import com.albeza.bpaybox.http.Http;
import com.albeza.bpaybox.iaction.IActionListener;
import com.albeza.bpaybox.pub.Session;
import com.albeza.bpaybox.pub.action.Action;
import com.albeza.bpaybox.pub.map.AreaContext;
import com.albeza.bpaybox.utils.MyLogger;
import com.albeza.bpaybox.utils.SharedPreStorageMgr;

import java.util.HashMap;
import java.util.Map;

/**
 * 小盒(yxb_device)刷卡及交易请求.
 */
public class SmallDeviceController implements IActionListener {
	/**
	 * Created on the first getInstance call. The handler, URL and parameters carry over between
	 * screens.
	 */
	private static SmallDeviceController mSmallDeviceController;
	private HashMap<String, String> paramMap = new HashMap<String, String>();
	private Handler mHandler;
	private String URL;
	private Class<?> nextAct;

	public static SmallDeviceController getInstance() {
		if (mSmallDeviceController == null) {
			mSmallDeviceController = new SmallDeviceController();
		}
		return mSmallDeviceController;
	}

	/** 选择的刷卡设备是否为小盒 */
	public boolean isDeviceFlag() {
		return DeviceControl.ITRON_YXB_DEVICE.equals(SharedPreStorageMgr.getIntance().getStringValue("device_file",
				DeviceControl.getInstance().getContext(), "device_name"));
	}

	/** 小盒刷卡，刷卡成功后 handler(1, 卡号) */
	public void swippingCard(Context ctx, Handler handler) {
		mHandler = handler;
		DeviceControl.getInstance().initDevControl(DeviceControl.ITRON_YXB_DEVICE,
				ctx.getResources().getString(R.string.device_contact_device), ctx, this);
		// Reads the card with ENC_ABSTRACT_SMALLBOX; the result arrives later in callback with the
		// same flag.
		ItronDevice.getInstance().operaterDevice(ConstantsDevice.ENC_ABSTRACT_SMALLBOX, null, null, null, 0, this);
	}

	public HashMap<String, String> getParamMap() {
		return paramMap;
	}

	public void setHttpUrl(String url, Class<?> cls) {
		URL = url;
		nextAct = cls;
	}

	/**
	 * Both request methods go through send with the parameters of the last card swiped.
	 */
	public void requestHttp(Activity act, Handler handler, String pass) {
		send(act, handler);
	}

	public void requestPayHttp(Activity act, Handler handler, String pass) {
		send(act, handler);
	}

	@Override
	public void callBack(Object obj) {
	}

	@Override
	public void callback(int flag, Object obj) {
		if (flag == ConstantsDevice.ENC_ABSTRACT_SMALLBOX) {
			Map<String, String> cardInfo = (Map<String, String>) obj;
			// A new map for each swipe, so fields from an earlier card never mix with the new one.
			// Keys the device leaves out are stored as null.
			paramMap = new HashMap<String, String>();
			// diviDevice is always "dot" for this device.
			paramMap.put("diviDevice", "dot");
			paramMap.put("divNo", cardInfo.get("Return_PSAMNo"));
			paramMap.put("trackMsg", cardInfo.get("trackMsg"));
			paramMap.put("track1Length", cardInfo.get("track1Length"));
			paramMap.put("track2Length", cardInfo.get("track2Length"));
			paramMap.put("track3Length", cardInfo.get("track3Length"));
			paramMap.put("Div_random", cardInfo.get("Div_random"));
			paramMap.put("cardNo", cardInfo.get("cardNo"));
			paramMap.put("expiryDate", cardInfo.get("expiryDate"));
			paramMap.put("transTime", cardInfo.get("transTime"));
			// Depends on swippingCard having run first, since that is where mHandler is set.
			mHandler.sendMessage(mHandler.obtainMessage(1, cardInfo.get("cardNo")));
		}
	}

	private void send(final Activity act, final Handler handler) {
		MyLogger.aLog().i("小盒请求 " + URL);
		Http.send(URL, paramMap, act, true, new Action() {
			@Override
			public void execute(AreaContext ctx) {
				String mbsSeqNo = ctx.getOut().getHeader("mbsSeqNo");
				// A response whose sequence-number header differs from the logged-in user's is
				// rejected with a client error toast before the success flag is checked.
				if (!mbsSeqNo.equals(Session.getSession().getUser().get("mbsSeqNo"))) {
					MyToast.showNetToast(act, act.getString(R.string.eCli5005), false);
				} else if ("true".equals(ctx.getOut().getHeader("succeed"))) {
					// The partner name comes from the session user; the listed keys are copied
					// from the response.
					ctx.getAct().add("partnerName", Session.getSession().getUser().get("posName"));
					String[] keys = { "transType", "orderId", "amount", "cardNo", "transTime", "posMid", "terminalNo",
							"bjournal", "acqMerchantName", "balance", "bankName", "accType" };
					for (String key : keys) {
						ctx.getAct().add(key, ctx.getOut().get(key));
					}
					// When the current screen already is the next screen, it gets message 2
					// instead of being started again.
					if (nextAct.isInstance(act)) {
						handler.sendEmptyMessage(2);
					} else {
						act.startActivity(new Intent(act, nextAct));
					}
				} else {
					// The server's errMsg header is shown unchanged.
					MyToast.showNetToast(act, ctx.getOut().getHeader("errMsg"), false);
				}
			}

			@Override
			public void errHandle(Exception e) {
				// Request errors are only printed; no message reaches the user from here.
				e.printStackTrace();
			}
		});
	}
}
