/*
 * Shows a splash screen with a fade animation, prepares the stored device-name setting, and
 * requests public merchant data from the server. The server's reply is copied into the shared
 * context environment. A 3000 ms timer then routes to the guide, login or home screen and finishes
 * this activity. The timer runs regardless of the request, and the back key is swallowed while
 * waiting.
 */
package com.albeza.bpaybox.welcome;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.albeza.bpaybox.home.MainHomeAct;
import com.albeza.bpaybox.home.zft.R;
import com.albeza.bpaybox.http.Http;
import com.albeza.bpaybox.login.LoginAct;
import com.albeza.bpaybox.more.info.NewGuideAct;
import com.albeza.bpaybox.pub.action.Action;
import com.albeza.bpaybox.pub.map.AreaContext;
import com.albeza.bpaybox.utils.SharedPreStorageMgr;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WelcomAct extends Activity {
	
	private LinearLayout mWellcomLayout;
	private Animation mAnimAlphaIn;
	private ImageView mImageLogo;
	/**
	 * Created with the activity, so the delayed runnable is posted to the UI thread's looper.
	 */
	private Handler mHandler=new Handler();
	String app_name;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcom_act);
		// Resets the "isshow" flag in "paybox_show_toast" to false on every launch, before the
		// view and data are set up.
		SharedPreStorageMgr.getIntance().saveBooleanValue("paybox_show_toast", WelcomAct.this, "isshow", false);
		initView();
		initData();
	}
	private Runnable mActRunnable=new Runnable() {
		
		@Override
		public void run() {
			goToContentAct();
		}
	};
	/**
	 * Routes by two stored flags. When "newguide_flag" is not true, the guide opens. Otherwise an
	 * "isLogin" value of true opens LoginAct and false opens MainHomeAct. Every branch calls
	 * finish, so the splash is not left on the back stack.
	 */
	private void goToContentAct() {
		if(!SharedPreStorageMgr.getIntance().getBooleanValue("new_guide",
				WelcomAct.this, "newguide_flag")){
			Intent mIntent=new Intent(this, NewGuideAct.class);
			startActivity(mIntent);
			this.finish();
		}else{
			if (SharedPreStorageMgr.getIntance().getBooleanValue(
					"albezaLogin", WelcomAct.this, "isLogin")) {// 需自动登录
				Intent intent = new Intent(this, LoginAct.class);
				startActivity(intent);
				finish();
			} else {
				Intent intent = new Intent(this, MainHomeAct.class);
				startActivity(intent);
				finish();
			}
		}
		
	}


	private void initView() {
		mAnimAlphaIn=AnimationUtils.loadAnimation(this, R.anim.fade);
		mWellcomLayout=(LinearLayout) findViewById(R.id.wellcom_bg);
		mImageLogo=(ImageView) findViewById(R.id.wellcome_image_logo);
		// The fade runs on the whole layout; the logo view is looked up but only stored.
		mWellcomLayout.startAnimation(mAnimAlphaIn);
	}
	private void initData(){
		app_name=getResources().getString(R.string.app_name);
		// When app_name is "cfst", the device name is forced to "ITRON_DEVICE_OLD". For any other
		// build, the whole "device_file" prefs file is deleted unless it already holds that value.
		if(app_name.equals("cfst")){
			SharedPreStorageMgr.getIntance().saveStringValue(
					"device_file", this, 
					"device_name", "ITRON_DEVICE_OLD");
		}else {
			String devName=SharedPreStorageMgr.getIntance().getStringValue("device_file", this, "device_name");
			if(!devName.equals("ITRON_DEVICE_OLD")){
				SharedPreStorageMgr.getIntance().delPrefsFile("device_file", this);
			}
		}//清除设备文件
		getData();
		// The timer starts right after the request is sent and does not wait for its reply, so the
		// next screen may open before execute stores anything.
		mHandler.postDelayed(mActRunnable, 3000);
	}
	private void getData(){
		
		HashMap<String, String> paramMap=new HashMap<String, String>();
		paramMap.put("tradeId", "merPubData");
		paramMap.put("diviDevice", "dot");
		Http.send("/mer/pub/merPubData.do", paramMap, this, false, new Action() {
			
			@Override
			public void execute(AreaContext ctx) {
				// Data is stored only when the "succeed" header equals exactly "true"; otherwise
				// nothing is added. Body fields are renamed on the way into the environment, e.g.
				// "loginPubkey" becomes "loginPubkeys" and "version" becomes "ver_version".
				if ("true".equals(ctx.getOut().getHeader("succeed"))) {
					String loginPubkey;
					loginPubkey = ctx.getOut().get("loginPubkey");
					List<Map<String, String>> PhomeChargeInfo;
					String hsmMerKeyGroup = ctx.getOut().get("hsmMerKeyGroup");
					PhomeChargeInfo = ctx.getOut().getItems("mobileChargeAmount");
					ctx.getEnv().add("loginPubkeys", loginPubkey);
					ctx.getEnv().add("hsmMerKeyGroup", hsmMerKeyGroup);
					ctx.getEnv().add("mobileChargeAmounts",PhomeChargeInfo);//手机充值金额需要调用
					ctx.getEnv().add("ver_version", ctx.getOut().get("version"));
					ctx.getEnv().add("ver_downloadUrl", ctx.getOut().get("downloadUrl"));
					ctx.getEnv().add("ver_verDesc", ctx.getOut().get("verDesc"));
					ctx.getEnv().add("ver_downFlag", ctx.getOut().get("downFlag"));
					
				}
				
			}
			@Override
			public void errHandle(Exception e) {
				// Rethrowing and catching immediately only prints the stack trace; the failure
				// goes no further and the timed navigation still happens.
				try {
					throw e;
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		});
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the back key, so the splash can't be left early; other keys get
		// default handling.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			return true;
		default:
			return super.onKeyDown(keyCode, event);
		}

	}
}
