/*
 * Drives a card-swipe payment from the card reader to the server. swippiingCard records the
 * context and reader type, starts the reader with this object as listener, fixes the request path
 * and copies the caller's parameters. The reader answers through callback: Itron and ME30 results
 * open the signature screen with the card data, while ME31 results go through the Handler straight
 * into requestHttp. requestHttp adds a digest, reader-specific track fields and location data,
 * posts the map, and on reply checks the session sequence number before opening the success or
 * failure screen. One shared instance holds the context, reader type, path and map, so
 * swippiingCard must run before callback or requestHttp.
 */
package com.albeza.bpaybox.receive.debt;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.albeza.bpaybox.custom.view.CustomDialogView;
import com.albeza.bpaybox.custom.view.MyToast;
import com.albeza.bpaybox.device.util.ConstantsDevice;
import com.albeza.bpaybox.device.util.DeviceControl;
import com.albeza.bpaybox.device.util.ItronDevice;
import com.albeza.bpaybox.device.util.Md5;
import com.albeza.bpaybox.device.util.NewlandDevice;
import com.albeza.bpaybox.electronic.signature.ElectronicSignatureAct;
import com.albeza.bpaybox.home.zft.R;
import com.albeza.bpaybox.http.Http;
import com.albeza.bpaybox.iaction.IActionListener;
import com.albeza.bpaybox.pub.Session;
import com.albeza.bpaybox.pub.action.Action;
import com.albeza.bpaybox.pub.map.AreaContext;
import com.albeza.bpaybox.utils.MyLogger;
import com.albeza.bpaybox.utils.NetUtil;
import com.albeza.bpaybox.utils.SharedPreStorageMgr;
import com.albeza.bpaybox.utils.StringIsLawful;

import java.util.HashMap;
import java.util.Map;

public class ReceiveDebtHttp implements IActionListener {
	/**
	 * Created on the first getInstance call and then reused, so every field below carries over
	 * from one swipe to the next.
	 */
	private static ReceiveDebtHttp mReceiveDebtHttp;
	/**
	 * Copy of the caller's parameters made in swippiingCard; calHmac and requestHttp add to this
	 * same map in place, and the Http call sends it.
	 */
	private HashMap<String, String> paramMap;
	private Context mContext;
	private Intent intent;
	private String deviceType;
	private CustomDialogView mCustomDialogView;

	/**
	 * Request path set by setHttpUrl; requestHttp posts to it and adds the hmac field only when it
	 * equals "/mer/merGather.do".
	 */
	private String URL; // 地址

	public static ReceiveDebtHttp getInstance() {
		if (mReceiveDebtHttp == null) {
			mReceiveDebtHttp = new ReceiveDebtHttp();
		}
		return mReceiveDebtHttp;
	}

	// 收款刷卡
	public void swippiingCard(Context ctx, String money, String md5, Map<String, String> params) {
		mContext = ctx;
		// The stored reader name picks the branch below; every name containing "NEWLAND" starts
		// the reader as "NEWLAND_DEVICE" with operation code 3, and a name matching no branch
		// starts no reader while the path and parameters are still set.
		deviceType = SharedPreStorageMgr.getIntance().getStringValue("device_file", ctx, "device_name");
		MyLogger.aLog().i("swippiingCard 选择的设备是 deviceType = " + deviceType);
		String titleDev = ctx.getResources().getString(R.string.device_contact_device);// 提示信息

		// The three Itron names run the same ConstantsDevice.ENC_ABSTRACT_TWO_TO_ONE operation
		// with the amount and md5; the result arrives later through callback.
		if ("ITRON_DEVICE_AUDIO".equals(deviceType)) {
			// 伊创
			DeviceControl.getInstance().initDevControl(deviceType, titleDev, ctx, null);
			ItronDevice.getInstance().operaterDevice(ConstantsDevice.ENC_ABSTRACT_TWO_TO_ONE, money, null, md5, 0, this);
		} else if ("ITRON_DEVICE_BLUETOOTH".equals(deviceType)) {
			DeviceControl.getInstance().initDevControl(deviceType, titleDev, ctx, null);
			ItronDevice.getInstance().operaterDevice(ConstantsDevice.ENC_ABSTRACT_TWO_TO_ONE, money, null, md5, 0, this);
		} else if ("ITRON_DEVICE_OLD".equals(deviceType)) {
			DeviceControl.getInstance().initDevControl(deviceType, titleDev, ctx, null);
			ItronDevice.getInstance().operaterDevice(ConstantsDevice.ENC_ABSTRACT_TWO_TO_ONE, money, null, md5, 0, this);
		} else if (deviceType.contains("NEWLAND")) {
			// 新大陆ME30
			DeviceControl.getInstance().initDevControl("NEWLAND_DEVICE", titleDev, ctx, null);
			NewlandDevice.getInstance().operaterDevice(3, money, null, md5, 0, 1, this);
		}

		// 各个平台，初始化信息
		setHttpUrl("/mer/merGather.do", SwipTradeFinishAct.class);

		// A fresh map for each swipe, so fields added by an earlier requestHttp do not carry over.
		paramMap = new HashMap<String, String>();
		paramMap.putAll(params);
	}

	public void setHttpUrl(String url, Class<?> cls) {
		URL = url;
	}

	public Map<String, String> getParams() {
		return paramMap;
	}

	/**
	 * Adds an MD5 digest of posMobile, amount, second-track data and billNo plus 20181818, so
	 * billNo must parse as a decimal long. Example: billNo "1000" becomes 20182818, so mobile "m",
	 * amount "10.00" and track "t" give the MD5 of "m10.00t20182818".
	 */
	private void calHmac(Map<String, String> cardinfo) {
		Map<String, String> paramMap = getParams();

		String tempTrackMsg = cardinfo.get("Return_PSAMTrack"); // 刷卡二磁明文
		String tempAmount = paramMap.get("amount"); // 收款金额
		String tempOrderKey = paramMap.get("billNo"); // 订单编号
		long tempLOrderKey = Long.parseLong(tempOrderKey) + 20181818L;

		StringBuilder tempBuilder = new StringBuilder(String.valueOf(Session.getSession().getUser().getString("posMobile"))).append(tempAmount).append(tempTrackMsg)
				.append(tempLOrderKey);
		String tempHmac = tempBuilder.toString();
		String hmac = Md5.encode(tempHmac);
		MyLogger.aLog().i("hmac md5后=" + hmac);

		paramMap.put("hmac", hmac);
	}

	/**
	 * Takes the card map from the reader callback; when offline it returns before any field is
	 * added or sent.
	 */
	public void requestHttp(Map<String, String> cardinfo, boolean isshowdialog) {
		MyLogger.aLog().i("requestHttp be used");
		Map<String, String> paramMap = getParams();

		if (!checkNet()) {
			return;
		}
		// Only the gather path is signed; any other path is posted without hmac.
		if (URL.equals("/mer/merGather.do")) {
			// 数字签名
			calHmac(cardinfo);
		}
		// Branch order matters: "NEWLAND_ME31_DEVICE" does not contain "NEWLAND_DEVICE", so ME31
		// readers skip the ME30 branch and reach the last one, while any other name adds no track
		// fields.
		if (deviceType.contains("ITRON_DEVICE")) {
			paramMap.put("diviDevice", "dot"); // 磁道数据类型
			paramMap.put("trackMsg", cardinfo.get("Return_PSAMTrack")); // 磁道密文
			paramMap.put("track1Length", cardinfo.get("Track1Length")); // 一磁道长度
			paramMap.put("track2Length", cardinfo.get("Track2Length")); // 二磁道长度
			paramMap.put("track3Length", cardinfo.get("Track3Length")); // 三磁道长度
		} else if (deviceType.contains("NEWLAND_DEVICE")) {
			// 三磁道 明文
			paramMap.put("trackMsgOne", cardinfo.get("Return_PSAMTrackOne"));
			paramMap.put("trackMsgTwo", cardinfo.get("Return_PSAMTrackTwo"));
			paramMap.put("trackMsgThree", cardinfo.get("Return_PSAMTrackThree"));
			paramMap.put("diviDevice", "ME30");// 磁道数据类型
			// IC-card fields are added only when isICcard is "Yes"; a magnetic-stripe swipe sends
			// the tracks alone.
			if (cardinfo.get("isICcard").equals("Yes")) {
				paramMap.put("icMsg", cardinfo.get("Parameter_icMsg")); // 55域
				paramMap.put("seq", cardinfo.get("Parameter_seq")); // 23域
			}
		} else if (deviceType.contains("NEWLAND_ME31_DEVICE")) {
			// 三磁道 明文
			paramMap.put("trackMsgOne", cardinfo.get("Return_PSAMTrackOne"));
			paramMap.put("trackMsgTwo", cardinfo.get("Return_PSAMTrackTwo"));
			paramMap.put("trackMsgThree", cardinfo.get("Return_PSAMTrackThree"));
			paramMap.put("diviDevice", "ME31");// 磁道数据类型
			if (cardinfo.get("isICcard").equals("Yes")) {
				paramMap.put("icMsg", cardinfo.get("Parameter_icMsg")); // 55域
				paramMap.put("seq", cardinfo.get("Parameter_seq")); // 23域
			}
		}
		// These fields are added for every reader type, read from the card map under the keys
		// shown.
		paramMap.put("Div_random", cardinfo.get("Parameter_Random")); // 随机数
		paramMap.put("divNo", cardinfo.get("Return_PSAMNo")); // PSAM卡逻辑卡号
		paramMap.put("cardPwd", cardinfo.get("Return_PSAMPIN"));
		paramMap.put("cardNo", cardinfo.get("Return_CardNo")); // 银行卡卡号
		paramMap.put("transMac", cardinfo.get("abstractK")); // MAC值
		paramMap.put("newTransMacFlag", "yes"); // 是否是新的MAC算法
		paramMap.put("transTime", cardinfo.get("time")); // 交易时间
		// The key is kept in the map with a null value.
		paramMap.put("expiryDate", null); // 卡有效期
		// 省市区
		if (mContext.getString(R.string.app_name).equals("qbst")) {
			paramMap.put("province", SharedPreStorageMgr.getIntance().getStringValue("storage_location", mContext, "province_location"));
			paramMap.put("city", SharedPreStorageMgr.getIntance().getStringValue("storage_location", mContext, "city_location"));
			paramMap.put("stree", SharedPreStorageMgr.getIntance().getStringValue("storage_location", mContext, "stree_location"));
			paramMap.put("latitude", SharedPreStorageMgr.getIntance().getStringValue("storage_location", mContext, "latitude_location"));
			paramMap.put("longitude", SharedPreStorageMgr.getIntance().getStringValue("storage_location", mContext, "longitude_location"));
		}
		// The Action handles the reply; execute and onFinish both call dismissDialog to clear the
		// progress dialog.
		Http.send(URL, paramMap, mContext, isshowdialog, new Action() {

			@Override
			public void execute(AreaContext ctx) {
				ReceiveDebtHttp.this.dismissDialog();
				
				// 获取头部信息中的mbsSeqNo字段
				String mbsSeqNo = ctx.getOut().getHeader("mbsSeqNo");
				// 获取用户信息的mbsSeqNo字段
				String mbsSeqNoUser = Session.getSession().getUser().get("mbsSeqNo");
				// A reply whose mbsSeqNo header differs from the one saved on the session user is
				// rejected with a toast and opens no screen.
				if (!mbsSeqNo.equals(mbsSeqNoUser)) {
					MyToast.showNetToast(mContext, mContext.getString(R.string.eCli5005), false);
					return;
				}
				// 接口调用成功
				if ("true".equals(ctx.getOut().getHeader("succeed"))) {
					responseParams(ctx);
					// The reader name is read again from preferences here: ME31 readers get
					// TradeFinishAct, all others SwipTradeFinishAct.
					if (SharedPreStorageMgr.getIntance().getStringValue("device_file", mContext, "device_name").contains("NEWLAND_ME31_DEVICE")) {
						intent = new Intent(mContext, TradeFinishAct.class);
					} else {
						intent = new Intent(mContext, SwipTradeFinishAct.class);
					}
					((Activity) mContext).startActivity(intent);
				}

				if ("false".equals(ctx.getOut().getHeader("succeed"))) {
					String errMessage = ctx.getOut().getHeader("errMsg");
					// The server's errMsg header is stored under errMsgK on the session's act
					// context before TradeFailureFinishAct opens.
					Session.getSession().getAct().set("errMsgK", errMessage);
					Intent intent = new Intent(mContext, TradeFailureFinishAct.class);
					Log.i("TAG", mContext.getClass().getName().toString());
					((Activity) mContext).startActivity(intent);
				}
			}

			// Copies the receipt fields from the reply into the act area of the reply context,
			// plus partnerName taken from the session user's posName.
			private void responseParams(AreaContext ctx) {
				mContext.getClass().getName().toString();
				String transType = ctx.getOut().get("transType");
				ctx.getAct().add("partnerName", Session.getSession().getUser().get("posName"));

				String orderId = ctx.getOut().get("orderId");
				StringIsLawful mStringIsLawful = new StringIsLawful();
				// Falls back to the lowercase orderid key when orderId is empty.
				if (mStringIsLawful.isStrEmpty(orderId)) {
					orderId = ctx.getOut().get("orderid");
				}
				String amount = ctx.getOut().get("amount");
				String cardNo = ctx.getOut().get("cardNo");
				String transTime = ctx.getOut().get("transTime");
				String userId = ctx.getOut().get("posMid");
				String bjournal = ctx.getOut().get("bjournal");
				String terminalNo = ctx.getOut().get("terminalNo");
				String acqMerchantName = ctx.getOut().get("acqMerchantName");
				ctx.getAct().add("orderId", orderId);
				ctx.getAct().add("amount", amount);
				ctx.getAct().add("cardNo", cardNo);
				ctx.getAct().add("transTime", transTime);
				ctx.getAct().add("transType", transType);
				ctx.getAct().add("posMid", userId);
				ctx.getAct().add("terminalNo", terminalNo);
				ctx.getAct().add("bjournal", bjournal);
				ctx.getAct().add("acqMerchantName", acqMerchantName);
			}

			@Override
			public void errHandle(Exception e) {
				try {
					throw e;
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				onFailure(e, null);
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				// Failures show the fixed eCli5001 message, not any text from the server.
				Session.getSession().getAct().set("errMsgK", mContext.getString(R.string.eCli5001));
				((Activity) mContext).startActivity(new Intent(mContext, TradeFailureFinishAct.class));
			}

			@Override
			public void onFinish() {
				super.onFinish();
				ReceiveDebtHttp.this.dismissDialog();
			}
		});
	}

	/**
	 * 网络检测判断
	 */
	private boolean checkNet() {
		// When offline, clears any dialog and shows the eCli5003 toast, and the false result makes
		// requestHttp send nothing.
		if (!NetUtil.isNetConnected(mContext)) {
			dismissDialog();
			MyToast.showNetToast(mContext, mContext.getString(R.string.eCli5003), false);
			return false;
		}
		return true;
	}

	private void createDialog(String message) {
		// Builds a new dialog only when none is showing, so repeated calls do not stack dialogs.
		if (mCustomDialogView == null || !mCustomDialogView.isShowing()) {
			mCustomDialogView = new CustomDialogView(mContext, true, true, message);
			mCustomDialogView.show();
		}
	}

	private void dismissDialog() {
		if (mCustomDialogView != null && mCustomDialogView.isShowing()) {
			mCustomDialogView.dismiss();
		}
	}

	@Override
	public void callBack(Object obj) {
	}

	@Override
	@SuppressWarnings("unchecked")
	public void callback(int flag, Object obj) {
		// obj must be the reader's HashMap of card fields; any other type makes this cast throw.
		HashMap<String, String> cardinfo = (HashMap<String, String>) obj;
		// Itron results open the signature screen carrying the card map as cardinfoK.
		if (ConstantsDevice.ENC_ABSTRACT == flag) {
			// 伊创返回
			if (flag == ConstantsDevice.ENC_ABSTRACT) {
				Intent intent = new Intent(mContext, ElectronicSignatureAct.class);
				intent.putExtra("cardinfoK", cardinfo);
				((Activity) mContext).startActivity(intent);
			}
		} else if (ConstantsDevice.NEWLAND_ENC_TRACKMSG == flag) {
			// 新大陆返回
			if (SharedPreStorageMgr.getIntance().getStringValue("device_file", mContext, "device_name").contains("NEWLAND_ME31_DEVICE")) {
				// ME31 results skip the signature screen and go straight to requestHttp through
				// the handler; other Newland readers open the signature screen the same way Itron
				// readers do.
				handler.sendMessage(handler.obtainMessage(1, cardinfo));
				return;
			} else {
				Intent intent = new Intent(mContext, ElectronicSignatureAct.class);
				intent.putExtra("cardinfoK", cardinfo);
				((Activity) mContext).startActivity(intent);
			}
		}
	}

	/**
	 * Message what=1 carries the card map and calls requestHttp with the dialog flag on; the
	 * handler runs it on the looper of the thread that created this instance, whatever thread
	 * callback runs on.
	 */
	Handler handler = new Handler() {
		@Override
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				requestHttp((Map<String, String>) msg.obj, true);
			}
		}
	};
}
