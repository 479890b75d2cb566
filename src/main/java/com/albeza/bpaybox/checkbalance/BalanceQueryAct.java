/*
 * Shows the balance of a swiped bank card, taking the result either from the session's act map or
 * from a server request built from a card reader's output. onCreate reads the stored device type.
 * When the small-device flag is off, it starts an Itron or Newland reader with this activity as
 * listener. The reader's callback posts the card map to the handler as message 2, which runs
 * reqHttp. A successful reply fills the fields and posts message 1, which fills the views. The
 * session act map is cleared when the screen is destroyed.
 */
package com.albeza.bpaybox.checkbalance;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.albeza.bpaybox.base.act.BaseAct;
import com.albeza.bpaybox.custom.view.MyToast;
import com.albeza.bpaybox.device.util.ConstantsDevice;
import com.albeza.bpaybox.device.util.DeviceControl;
import com.albeza.bpaybox.device.util.ItronDevice;
import com.albeza.bpaybox.device.util.NewlandDevice;
import com.albeza.bpaybox.device.util.SmallDeviceController;
import com.albeza.bpaybox.device.util.StringChange;
import com.albeza.bpaybox.home.zft.R;
import com.albeza.bpaybox.http.Http;
import com.albeza.bpaybox.iaction.IActionListener;
import com.albeza.bpaybox.pub.Session;
import com.albeza.bpaybox.pub.action.Action;
import com.albeza.bpaybox.pub.map.AreaContext;
import com.albeza.bpaybox.utils.MyLogger;
import com.albeza.bpaybox.utils.NetUtil;
import com.albeza.bpaybox.utils.SharedPreStorageMgr;

import java.util.HashMap;

public class BalanceQueryAct extends BaseAct implements IActionListener {

	/**
	 * Closes the screen; the balance layout stays hidden until message 1 arrives.
	 */
	private Button mComfireBt;
	private TextView mTxtvewBankAccount, mTxtvewCardName, mTxtvewAccountType, mTxtvewBalance;
	private LinearLayout mBalancaQueryLayout;
	private String cardNo;
	private String bankName;
	private String accType;
	private String balance;
	private Context mContext;
	/**
	 * Never written or read in the code shown, like currencyType and CardName.
	 */
	private String	bananceType;
	private String	currencyType;
	private String deviceType;
	private String CardName;



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.balance_query_act);
		mContext = this;
		// Gives the shared DeviceControl this activity before any reader is started in
		// swippiingCard.
		DeviceControl.getInstance().setContext(mContext);
		onViewToBackAndHome(this, R.string.balance_check, false);
		initView();
		setListener();
		// Starts the read at once, so no tap is needed on this screen.
		swippiingCard(mContext);
	}

	private void initView() {
		mComfireBt = (Button) findViewById(R.id.check_comfire);
		mTxtvewBankAccount = (TextView) findViewById(R.id.com_bank_card);
		mTxtvewCardName = (TextView) findViewById(R.id.balance_txtvew_card_name);
		mTxtvewAccountType = (TextView) findViewById(R.id.balance_txtvew_account_type);
		mTxtvewBalance = (TextView) findViewById(R.id.com_balance);
		mBalancaQueryLayout = (LinearLayout) findViewById(R.id.balance_query_layout);
	}

	private void setListener() {
		mComfireBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	public void swippiingCard(Context ctx) {
		// The device name comes from the "device_file" shared preferences and picks the branch
		// below; a name matching none of them starts no reader.
		deviceType = SharedPreStorageMgr.getIntance().getStringValue("device_file", ctx, "device_name");
		MyLogger.aLog().i("swippiingCard 选择的设备是 deviceType = " + deviceType);
		if (SmallDeviceController.getInstance().isDeviceFlag()) {
			// The small box was swiped and queried on BalanceQuerySmallAct; its reply is in the act map.
			cardNo = Session.getSession().getAct().getString("cardNo");
			bankName = Session.getSession().getAct().getString("bankName");
			accType = Session.getSession().getAct().getString("accType");
			balance = Session.getSession().getAct().getString("balance");
			// Message 1 shows the four values read from the act map; no request is sent in this
			// path.
			handler.sendEmptyMessage(1);
		} else if ("ITRON_DEVICE_AUDIO".equals(deviceType)) {
			DeviceControl.getInstance().initDevControl(deviceType, ctx.getResources().getString(R.string.device_contact_device), ctx,
					null);
			// All three Itron variants make the same reader call and differ only in the name given
			// to initDevControl; the result returns through callback.
			ItronDevice.getInstance().operaterDevice(ConstantsDevice.ENC_ABSTRACT_TWO_TO_ONE, null, null, null, 0, this);
		} else if ("ITRON_DEVICE_BLUETOOTH".equals(deviceType)) {
			DeviceControl.getInstance().initDevControl(deviceType, ctx.getResources().getString(R.string.device_contact_device), ctx,
					null);
			ItronDevice.getInstance().operaterDevice(ConstantsDevice.ENC_ABSTRACT_TWO_TO_ONE, null, null, null, 0, this);
		} else if ("ITRON_DEVICE_OLD".equals(deviceType)) {
			DeviceControl.getInstance().initDevControl(deviceType, ctx.getResources().getString(R.string.device_contact_device), ctx,
					null);
			ItronDevice.getInstance().operaterDevice(ConstantsDevice.ENC_ABSTRACT_TWO_TO_ONE, null, null, null, 0, this);
		}else if (deviceType.contains("NEWLAND")) {
			DeviceControl.getInstance().initDevControl("NEWLAND_DEVICE", ctx.getResources().getString(R.string.device_contact_device), ctx,
					null);
			NewlandDevice.getInstance().operaterDevice(3, "0", null, null, 0, 1, this);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the session's act map when this screen closes.
		Session.getSession().getAct().clear();
	}

	@SuppressWarnings("static-access")
	private void reqHttp(HashMap<String, String> cardinfo) {
		MyLogger.aLog().i("requestHttp be used");
		if (checkNet()) {
			HashMap<String, String> paramMap = new HashMap<String, String>();
			// Matches all three Itron names, which send one track string with its three lengths
			// under device tag "dot".
			if (deviceType.contains("ITRON_DEVICE")) {
				paramMap.put("diviDevice", "dot");
				paramMap.put("trackMsg", cardinfo.get("Return_PSAMTrack"));
				paramMap.put("track1Length", cardinfo.get("Track1Length"));
				paramMap.put("track2Length", cardinfo.get("Track2Length"));
				paramMap.put("track3Length", cardinfo.get("Track3Length"));
			} else if (deviceType.contains("NEWLAND_DEVICE")) {
				paramMap.put("trackMsgOne", cardinfo.get("Return_PSAMTrackOne"));
				paramMap.put("trackMsgTwo", cardinfo.get("Return_PSAMTrackTwo"));
				paramMap.put("trackMsgThree", cardinfo.get("Return_PSAMTrackThree"));
				paramMap.put("diviDevice", "ME30");
				// Chip data and its sequence number are added only for IC cards; the map must hold
				// "isICcard", or equals throws on null.
				if (cardinfo.get("isICcard").equals("Yes")) {
					paramMap.put("icMsg", cardinfo.get("Parameter_icMsg"));
					paramMap.put("seq", cardinfo.get("Parameter_seq"));
				}
			}else if (deviceType.contains("NEWLAND_ME31_DEVICE")) {
				paramMap.put("trackMsgOne", cardinfo.get("Return_PSAMTrackOne"));
				paramMap.put("trackMsgTwo", cardinfo.get("Return_PSAMTrackTwo"));
				paramMap.put("trackMsgThree", cardinfo.get("Return_PSAMTrackThree"));
				paramMap.put("diviDevice", "ME31");
				if (cardinfo.get("isICcard").equals("Yes")) {
					paramMap.put("icMsg", cardinfo.get("Parameter_icMsg"));
					paramMap.put("seq", cardinfo.get("Parameter_seq"));
				}
			}
			// These common fields are added after the device-specific ones, so "trackMsg" here
			// replaces any value set above for that key with the same "Return_PSAMTrack" entry.
			paramMap.put("tradeId", "merQueryBalnce");
			paramMap.put("divNo", cardinfo.get("Return_PSAMNo"));
			paramMap.put("Div_random", cardinfo.get("Parameter_Random"));
			paramMap.put("trackMsg", cardinfo.get("Return_PSAMTrack"));
			paramMap.put("cardPwd", cardinfo.get("Return_PSAMPIN"));
			paramMap.put("cardNo", cardinfo.get("Return_CardNo"));
			paramMap.put("transMac", cardinfo.get("abstractK"));
			paramMap.put("newTransMacFlag", "yes");
			paramMap.put("transTime", cardinfo.get("time"));
			// The key is sent with a null value rather than left out.
			paramMap.put("expiryDate", null);
			Http.send("/mer/merQueryBalnce.do", paramMap, mContext, true, new Action() {
				@Override
				public void execute(AreaContext ctx) {
					String mbsSeqNo = ctx.getOut().getHeader("mbsSeqNo");
					String mbsSeqNoUser = Session.getSession().getUser().get("mbsSeqNo");
					// A reply whose mbsSeqNo header differs from the one in the user session is
					// rejected with the eCli5005 toast and its body is not read.
					if (!mbsSeqNo.equals(mbsSeqNoUser)) {
						MyToast.showNetToast(mContext, mContext.getString(R.string.eCli5005), false);
					} else {
						// Only "true" or "false" in the succeed header cause a reaction; any other
						// value leaves the screen unchanged.
						if ("true".equals(ctx.getOut().getHeader("succeed"))) {
							balance = ctx.getOut().get("balance");
							bankName = ctx.getOut().get("bankName");
							accType = ctx.getOut().get("accType");
							cardNo = ctx.getOut().get("cardNo");
							// The result is shown through the handler, as in the small-device
							// path.
							handler.sendEmptyMessage(1);
						}
						if ("false".equals(ctx.getOut().getHeader("succeed"))) {
							String errMessage = ctx.getOut().getHeader("errMsg");
							MyToast.showNetToast(mContext, errMessage, false);
						}
					}
				}

				@Override
				public void errHandle(Exception e) {
					// A reply that cannot be read, like a transport failure (onFailure), gets the
					// eCli5001 toast.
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
					MyToast.showNetToast(mContext, mContext.getString(R.string.eCli5001), false);
				}

				@Override
				public void onFinish() {
					super.onFinish();
				}
			});
		}
	}

	/**
	 * Returns false and shows the eCli5003 toast when there is no connection; reqHttp then sends
	 * nothing.
	 */
	private boolean checkNet() {
		boolean result = true;
		if (!NetUtil.isNetConnected(mContext)) {
			MyToast.showNetToast(mContext, mContext.getString(R.string.eCli5003), false);
			result = false;
		}
		return result;
	}

	@Override
	public void callback(int resultCode, Object msg) {
		HashMap<String, String> cardinfo = (HashMap<String, String>) msg;
		handler.sendMessage(handler.obtainMessage(2, cardinfo));
	}
	
	/**
	 * Created with the activity, so it belongs to the UI thread's looper: message 1 shows the
	 * stored result and message 2 sends the request for the card map in obj.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				mBalancaQueryLayout.setVisibility(View.VISIBLE);
				// Shows the card number masked with stars instead of in full.
				mTxtvewBankAccount.setText(StringChange.hideCardNumWithStar(cardNo));
				mTxtvewCardName.setText(bankName);
				mTxtvewAccountType.setText(accType);
				mTxtvewBalance.setText(balance);
				break;
			case 2:
				HashMap<String, String> cardinfo = (HashMap<String, String>) msg.obj;
				reqHttp(cardinfo);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Left empty; reader results reach this screen through callback instead.
	 */
	@Override
	public void callBack(Object msg) {

	}

}
