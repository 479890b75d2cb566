/*
 * Confirms a phone top-up order and pays it with a card reader. Order details come from intent
 * extras and are shown read-only. On Next it checks the chosen and inserted device, then
 * swippiingCard reads the device name from preferences, stores it in deviceType and starts the
 * Itron or Newland reader with the amount. The reader answers through callback with a map of card
 * fields, and reqHttp turns that map into a posPay request whose fields depend on deviceType, so a
 * swipe must come before any request. On success it saves transaction details in the Session,
 * stores the number locally on a background thread and opens the finish screen; each failure path
 * opens the failure screen with errMsgK set.
 */
package com.albeza.bpaybox.phonecharge;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.albeza.bpaybox.base.act.BaseAct;
import com.albeza.bpaybox.catchexception.BaseApplication;
import com.albeza.bpaybox.custom.view.MyToast;
import com.albeza.bpaybox.device.util.ConstantsDevice;
import com.albeza.bpaybox.device.util.DeviceControl;
import com.albeza.bpaybox.device.util.ItronDevice;
import com.albeza.bpaybox.device.util.NewlandDevice;
import com.albeza.bpaybox.home.zft.R;
import com.albeza.bpaybox.http.Http;
import com.albeza.bpaybox.iaction.IActionListener;
import com.albeza.bpaybox.pub.Session;
import com.albeza.bpaybox.pub.action.Action;
import com.albeza.bpaybox.pub.map.AreaContext;
import com.albeza.bpaybox.receive.debt.TradeFailureFinishAct;
import com.albeza.bpaybox.receive.debt.TradeFinishAct;
import com.albeza.bpaybox.sqlite.util.DatabaseHelper;
import com.albeza.bpaybox.sqlite.util.PhoneInfo;
import com.albeza.bpaybox.utils.DateTools;
import com.albeza.bpaybox.utils.MyLogger;
import com.albeza.bpaybox.utils.NetUtil;
import com.albeza.bpaybox.utils.SharedPreStorageMgr;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;

/**
 * 提交充值信息
 */
public class PhoneChargeComAct  extends BaseAct implements View.OnClickListener,IActionListener {

	
	private TextView		mTxtPhoneNo,mTxtAddr,mTxtPhoneType,mTxtChargeAmount,mTxtPayAmount;			// 手机号
	private Button			mBtnNext;
	/**
	 * Assigned only inside DBThread.run, so searchTeleNoIsExist works only after that assignment.
	 */
	private RuntimeExceptionDao<PhoneInfo, Integer> 		mPhoneInfoDAO;
	/**
	 * Shown as the charge amount; strAmount is the pay amount given to the reader and sent as
	 * "amount".
	 */
	String strPrice;
	
	String strMobile,strProvice,strPhonetype,strOrder,strAmount,strUrl;
	/**
	 * Set by swippiingCard and read by reqHttp, whose contains checks need it to be non-null.
	 */
	String deviceType;
	private BaseApplication mBApp;
	
	
	@Override
	public void callback(int code, Object obj) {
		// ENC_ABSTRACT starts the request on the calling thread. NEWLAND_ENC_TRACKMSG is posted to
		// handler, so the request runs on the main thread.
		if(code == ConstantsDevice.ENC_ABSTRACT){
			// obj must be the reader's HashMap of card fields; the request runs on whatever thread
			// the reader calls back on.
			HashMap<String,String> cardinfo = (HashMap<String, String>) obj;
			 reqHttp(cardinfo);
		}else if(code == ConstantsDevice.NEWLAND_ENC_TRACKMSG){
			handler.sendMessage(handler.obtainMessage(1, obj));
		}
	}

	/**
	 * Created on the main thread; only what == 1 is handled, with the same card-field map as
	 * callback.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what == 1){
				HashMap<String,String> cardinfo = (HashMap<String, String>) msg.obj;
				reqHttp(cardinfo);
			}
		};
	};
	
	@Override
	public void callBack(Object obj) {
		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.phone_charge_phoneno_act);
		initHeadLeftAndRight(this, "手机充值", false);
		
		bindWidget();
		setWidget();
		
		setListener();
	}
	
	@Override
	public void bindWidget() {
		super.bindWidget();
		mTxtPhoneNo = (TextView) findViewById(R.id.phone_phoneno_txt_phoneno);
		mTxtAddr = (TextView) findViewById(R.id.phone_phoneno_txt_addr);
		mTxtPhoneType = (TextView) findViewById(R.id.phone_phoneno_txt_type);
		mTxtChargeAmount	= (TextView) findViewById(R.id.phone_phoneno_txt_chargeamount);
		mTxtPayAmount		= (TextView) findViewById(R.id.phone_phoneno_txt_payamount);
		mBtnNext 	= (Button) findViewById(R.id.phone_charge_btn_next);
	}

	@Override
	public void setWidget() {
		super.setWidget();
		
		// The activity must be started with an extras bundle; a missing key leaves that field
		// null, so a missing price or amount shows as "￥null".
		strMobile = getIntent().getExtras().getString("mobileK");				//账号
		strProvice = getIntent().getExtras().getString("provinceK");			//省份
		strPhonetype = getIntent().getExtras().getString("catNameK");			//运营商
		strAmount = getIntent().getExtras().getString("amountK");				//收款
		strPrice = getIntent().getExtras().getString("priceK");					//交易
		strUrl	= getIntent().getExtras().getString("backUrlK");				//返回地址
		strOrder	= getIntent().getExtras().getString("orderNoK");			//订单号
		
		
		mTxtPhoneNo.setText(strMobile);
		mTxtAddr.setText(strProvice);
		mTxtPhoneType.setText(strPhonetype);
		mTxtChargeAmount.setText("￥"+strPrice);
		mTxtPayAmount.setText("￥"+strAmount);
		
		mBtnNext.setOnClickListener(this);
		
	}
	
	private void setListener() {
	}
	
	private static final View	mBtnStepNext	= null;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.phone_charge_btn_next:
			// The application object is cast to BaseApplication to ask whether an audio device is
			// plugged in.
			mBApp = (BaseApplication) ((Activity) mContext).getApplication();
			// Nothing happens when no device has been chosen; audio devices also need a detected
			// device, otherwise only a toast is shown, and non-audio devices go straight to the
			// swipe.
			if(DeviceControl.getInstance().isChoiceDevice(this)){
				if(DeviceControl.getInstance().checkIfAudio(this)){
					if (mBApp.isHaveDevice()) {
						swippiingCard(this);
					} else {
						MyToast.showDevToast(mContext, "请插入设备", false);  
					}
				}else{
					swippiingCard(this);
				};
			}
			break;
		}
	}

	private void reqHttp(final HashMap<String,String> cardinfo) {
		MyLogger.aLog().i("requestHttp be used");
		// Without a network only the checkNet toast appears and the card data is dropped.
		if (checkNet()) {
			
			HashMap<String, String> paramMap = new HashMap<String, String>();
			// The checks are disjoint: "NEWLAND_ME31_DEVICE" does not contain "NEWLAND_DEVICE",
			// while every Itron variant contains "ITRON_DEVICE" and gets diviDevice "dot"; a name
			// matching none gets only the common fields below.
			if(deviceType.contains("ITRON_DEVICE")){
				paramMap.put("diviDevice", "dot");
				paramMap.put("trackMsg", cardinfo.get("Return_PSAMTrack"));
				paramMap.put("track1Length", cardinfo.get("Track1Length"));
				paramMap.put("track2Length", cardinfo.get("Track2Length"));
				paramMap.put("track3Length", cardinfo.get("Track3Length"));
			}else if(deviceType.contains("NEWLAND_DEVICE")){
				paramMap.put("trackMsgOne", cardinfo.get("Return_PSAMTrackOne"));
				paramMap.put("trackMsgTwo", cardinfo.get("Return_PSAMTrackTwo"));
				paramMap.put("trackMsgThree", cardinfo.get("Return_PSAMTrackThree"));
				paramMap.put("diviDevice", "ME30");
				// Newland maps must carry isICcard; only "Yes" adds the IC data and sequence
				// fields.
				if(cardinfo.get("isICcard").equals("Yes")){
					paramMap.put("icMsg", cardinfo.get("Parameter_icMsg"));
					paramMap.put("seq", cardinfo.get("Parameter_seq"));
					}
			}else if(deviceType.contains("NEWLAND_ME31_DEVICE")){
				paramMap.put("trackMsgOne", cardinfo.get("Return_PSAMTrackOne"));
				paramMap.put("trackMsgTwo", cardinfo.get("Return_PSAMTrackTwo"));
				paramMap.put("trackMsgThree", cardinfo.get("Return_PSAMTrackThree"));
				paramMap.put("diviDevice", "ME31");
				if(cardinfo.get("isICcard").equals("Yes")){
					paramMap.put("icMsg", cardinfo.get("Parameter_icMsg"));
					paramMap.put("seq", cardinfo.get("Parameter_seq"));
				}
			}
			
			// Common fields go in after the device-specific ones; for Itron, trackMsg is written
			// again from the same Return_PSAMTrack key, so its value does not change.
			paramMap.put("tradeId", "merQueryBalnce");
			paramMap.put("divNo", cardinfo.get("Return_PSAMNo"));
			paramMap.put("Div_random", cardinfo.get("Parameter_Random"));
			paramMap.put("trackMsg", cardinfo.get("Return_PSAMTrack"));
			paramMap.put("cardPwd", cardinfo.get("Return_PSAMPIN"));
			paramMap.put("cardNo", cardinfo.get("Return_CardNo"));
			paramMap.put("transMac", cardinfo.get("abstractK"));
			paramMap.put("newTransMacFlag", "yes");
			paramMap.put("transTime", cardinfo.get("time"));
			paramMap.put("expiryDate", null);
			paramMap.put("amount", strAmount);//收款
			paramMap.put("orderNo", strOrder);
			paramMap.put("url", strUrl);
			
			Http.send("/mer/module/posPay.do", paramMap,mContext, true, new Action() {
				@Override
				public void execute(AreaContext ctx) {
					//请求成功之后，操作DB
					String state = ctx.getOut().getStrFas("success");
					// Only "true" or "false" leads anywhere; any other or missing value leaves the
					// user on this screen.
					if("true".equals(state)){
						// The local record is written on its own thread so the finish screen opens
						// without waiting for the database.
						new DBThread().start();
						
						Session.getSession().getAct().set("transType",  ctx.getOut().getStrFas("transType"));
						Session.getSession().getAct().set("orderId",  strOrder);
						
						// The stored time is the phone's current time, not the reader's "time"
						// field that was sent.
						Session.getSession().getAct().set("transTime", DateTools.getCurrentSignatureTime());
						Session.getSession().getAct().set("amount", ctx.getOut().getStrFas("amount"));
				
						
				    	Intent intent = new Intent(PhoneChargeComAct.this, TradeFinishAct.class);
						startActivity(intent);
					}
					
					if("false".equals(state)){
						String errMessage = ctx.getOut().getStrFas("msg");
						Session.getSession().getAct().set("errMsgK",  errMessage);
						
				    	Intent intent = new Intent(PhoneChargeComAct.this, TradeFailureFinishAct.class);
						startActivity(intent);
					}
				}
				
				@Override
				public void errHandle(Exception e) {
					// A reply that cannot be read, like a transport failure (onFailure), opens
					// the failure screen with eCli5001.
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
					// eCli5001 is the message shown by TradeFailureFinishAct for both transport
					// and parse failures.
					Session.getSession().getAct().set("errMsgK", getString(R.string.eCli5001));
					startActivity(new Intent(PhoneChargeComAct.this, TradeFailureFinishAct.class));
				}

				@Override
				public void onFinish() {
					super.onFinish();
				}
				
			});
				
		}
	}
	
	/**
	 * 检查网络
	 */
	private boolean checkNet() {
		// Shows eCli5003 as a toast when the network is off.
		if (!NetUtil.isNetConnected(mContext)) {
			MyToast.showNetToast(mContext,
					mContext.getString(R.string.eCli5003), false);
			return false;
		} else {
			return true;
		}
	}
	
	public void swippiingCard(Context ctx){
		
		// deviceType comes from the "device_name" entry of the "device_file" preferences and is
		// kept for reqHttp.
		deviceType = SharedPreStorageMgr.getIntance().getStringValue("device_file", 
				ctx, "device_name");
		MyLogger.aLog().i("swippiingCard 选择的设备是 deviceType = "+deviceType);
		// All three Itron variants use the same init and the same ENC_ABSTRACT_TWO_TO_ONE call
		// with strAmount; results come back through callback.
		if("ITRON_DEVICE_AUDIO".equals(deviceType)){
			DeviceControl.getInstance().initDevControl(deviceType, ctx.getResources().getString(R.string.device_contact_device), ctx, null);
			ItronDevice.getInstance().operaterDevice(ConstantsDevice.ENC_ABSTRACT_TWO_TO_ONE, strAmount, null, strAmount , 0,this);
		}else if("ITRON_DEVICE_BLUETOOTH".equals(deviceType)){
			DeviceControl.getInstance().initDevControl(deviceType, ctx.getResources().getString(R.string.device_contact_device), ctx, null);
			ItronDevice.getInstance().operaterDevice(ConstantsDevice.ENC_ABSTRACT_TWO_TO_ONE, strAmount, null,strAmount, 0,this);
		}else if("ITRON_DEVICE_OLD".equals(deviceType)){
			DeviceControl.getInstance().initDevControl(deviceType,ctx.getResources().getString(R.string.device_contact_device), ctx, null);
			ItronDevice.getInstance().operaterDevice(ConstantsDevice.ENC_ABSTRACT_TWO_TO_ONE, strAmount, null, strAmount, 0,this);
		}else if(deviceType.contains("NEWLAND")) {
			DeviceControl.getInstance().initDevControl("NEWLAND_DEVICE",ctx.getResources().getString(R.string.device_contact_device), ctx, null);
			NewlandDevice.getInstance().operaterDevice(3,strAmount,null,strAmount,0,1,this);//第七个参数始终传1。
		}
		
	}
	
	
	 /**
	  * Returns true only when at least one stored row has this teleno; returns false for zero rows
	  * and on SQLException.
	  */
	 private boolean searchTeleNoIsExist(String teleno){
	    	try {
				List<PhoneInfo> users = mPhoneInfoDAO.queryBuilder().where()
										.eq("teleno", teleno).query();
				if(users.size()>0){
					return true;
				}
			} catch (SQLException e) {
				e.printStackTrace();
				return false;
			}

	    	return false;
	    }
	
	/**
	 * Adds the charged number to the local phone table, using a new DatabaseHelper that it closes
	 * when done.
	 */
	class DBThread extends Thread {
		
		@Override
		public void run() {
			super.run();	
			
			DatabaseHelper dbHelper = new DatabaseHelper(mContext);
			mPhoneInfoDAO = dbHelper.getPhoneDataDao();
			
			// Check first, then create; the address is the province followed by the carrier name,
			// e.g. "A" + "B" is stored as "AB".
			if(!searchTeleNoIsExist(strMobile)){
				PhoneInfo mPhoneInfo = new PhoneInfo();
				mPhoneInfo.setTeleno(strMobile);
				mPhoneInfo.setAddress(strProvice+strPhonetype);
				
				mPhoneInfoDAO.createIfNotExists(mPhoneInfo);
			}
			dbHelper.close();
		}
	}
	
}
