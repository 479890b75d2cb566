/*
 * Shows a grid of business buttons and routes every tap through one onClick handler, which first
 * checks the login flag taken from the host activity's intent. When logged in, a button either
 * starts a screen, opens a page in HtmlWebViewAct or CreditHtmlWebViewAct with name, URL and
 * pay-method extras, or shows a coming-soon toast. Some cases also depend on the build's app_name
 * string, on stored location or card-reader settings, or on whether a separate package is
 * installed.
 */
package com.albeza.bpaybox.fragment;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.albeza.bpaybox.catchexception.BaseApplication;
import com.albeza.bpaybox.checkbalance.BalanceQueryAct;
import com.albeza.bpaybox.custom.view.MyToast;
import com.albeza.bpaybox.device.util.DeviceControl;
import com.albeza.bpaybox.dialog.MyDialog;
import com.albeza.bpaybox.home.zft.R;
import com.albeza.bpaybox.phonecharge.PhoneChargeAct;
import com.albeza.bpaybox.pub.Session;
import com.albeza.bpaybox.receive.debt.ReceiveDebtAct;
import com.albeza.bpaybox.utils.SharedPreStorageMgr;
import com.albeza.bpaybox.webviews.CreditHtmlWebViewAct;
import com.albeza.bpaybox.webviews.HtmlWebViewAct;
import com.google.zxing.CaptureActivity;

import java.util.List;

public class MainHomeFragment1 extends Fragment implements View.OnClickListener{

	Context mContext;
	private Button mBtnRece;
	private Button mBtnBalance;
	private Button mBtnQRcode;
	private Button mBtnRecharge;
	private Button mBtnCar;
	private Button mBtnLottery;
	private Button mBtnMovie;
	private Button mBtnBus;
	private Button mBtnCredit;
	private BaseApplication mBApp;
	/**
	 * Read once in onCreate from the activity's isLogin intent extra; it is false when the extra
	 * is absent and is not refreshed afterwards.
	 */
	private boolean isLogin;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this.getActivity();
		isLogin = getActivity().getIntent().getBooleanExtra("isLogin", false);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with no parent, so the container does not supply layout parameters for the
		// root. bindWidget must run before setWidget because setWidget uses the buttons it finds.
		View view = inflater.inflate(R.layout.main_home_page1, null);
		
		bindWidget(view);
		setWidget();  //控件监听事件
		return view;
	}
	
	private void bindWidget(View view ){
		mBtnRece = (Button)view.findViewById(R.id.main_btn_receive);
		mBtnBalance=(Button)view.findViewById(R.id.main_btn_balance);
		mBtnQRcode=(Button)view.findViewById(R.id.main_btn_qrcode);
		mBtnRecharge=(Button)view.findViewById(R.id.main_btn_recharge);
		mBtnCar=(Button)view.findViewById(R.id.main_btn_car);
		mBtnLottery=(Button)view.findViewById(R.id.main_btn_lottery);
		mBtnMovie=(Button)view.findViewById(R.id.main_btn_movie);
		mBtnBus=(Button)view.findViewById(R.id.main_btn_bus);
		mBtnCredit=(Button)view.findViewById(R.id.main_btn_credit);
	}
	
	private void setWidget(){
		 mBtnRece.setOnClickListener(this);
		 mBtnBalance.setOnClickListener(this);
		 mBtnQRcode.setOnClickListener(this);
		 mBtnRecharge.setOnClickListener(this);
		 mBtnCar.setOnClickListener(this);
		 mBtnLottery.setOnClickListener(this);
		 mBtnMovie.setOnClickListener(this);
		 mBtnBus.setOnClickListener(this);
		 mBtnCredit.setOnClickListener(this);
	}
	
	
	@Override
	public void onClick(View v) {
		Intent mIntent;
		// When not logged in, every button only shows MyDialog and no case below runs.
		if(!isLogin){
			MyDialog.showMyDialog(mContext);
		}else{
		switch (v.getId()){
		  case R.id.main_btn_receive: //收钱
			String tempProvice=SharedPreStorageMgr.getIntance().getStringValue("storage_location", mContext, "province_location");
			String appName=getResources().getString(R.string.app_name);
    		// The receive screen is blocked only when the stored province is empty and the build's
    		// app_name is qbst; for example, an empty province in any other build still opens
    		// ReceiveDebtAct.
    		if(TextUtils.isEmpty(tempProvice)&&appName.equals("qbst")){
    			MyToast.showToast(mContext, "定位失败，不能执行此功能，请重新定位！");
    		}else{
	        	 mIntent = new Intent(mContext, ReceiveDebtAct.class);
	        	 mContext.startActivity(mIntent);
    		}
			 break;
		  case R.id.main_btn_balance: //余额查询
	    		Activity act=(Activity)mContext;
	    		mBApp=(BaseApplication)act.getApplication();
	    		// Nothing is started here unless a card device has been chosen. An audio device
	    		// must also be reported present by the application, while any other device type
	    		// opens the balance query directly.
	    		if(DeviceControl.getInstance().isChoiceDevice(act)){
	    			if(DeviceControl.getInstance().checkIfAudio(act)){
	    				if (mBApp.isHaveDevice()) { 
	    						mIntent = new Intent(mContext, BalanceQueryAct.class);
	    						mContext.startActivity(mIntent);
	    				 }else {
	    					MyToast.showDevToast(mContext, "请插入设备",false);
	    			    }
	    			 }else{
	    					mIntent = new Intent(mContext, BalanceQueryAct.class);
    						mContext.startActivity(mIntent);
	    			 }
				  }

			 break;
		  case R.id.main_btn_qrcode: //扫一扫
	       	 mIntent = new Intent(mContext, CaptureActivity.class);
	       	 mContext.startActivity(mIntent);
			 break;
		  case R.id.main_btn_recharge: //话费充值 
        	 mIntent = new Intent(mContext, PhoneChargeAct.class);
        	 mContext.startActivity(mIntent);
			 break;
		  case R.id.main_btn_car: //交通违章 
			 mIntent = new Intent(mContext, HtmlWebViewAct.class);
        	 mIntent.putExtra("functionName", "交通违章");
        	 // The merchant number comes from the session's user data and is appended as a query
        	 // parameter; the web screen receives the pay methods as one comma-separated string.
        	 mIntent.putExtra("functionUrl", "http://203.0.113.10:5781/cxy/indexTow?1=1&merchantNo="
        			 +Session.getSession().getUser().getString("merchantNo"));
        	 mIntent.putExtra("functionPayMethod", "pos,fastPay");
        	 mContext.startActivity(mIntent);
			 break;
		  case R.id.main_btn_lottery: //手机彩票 
		  	 // If com.albeza.hzc is installed, its MainActivity is started directly; otherwise the
		  	 // lottery page opens inside HtmlWebViewAct.
		  	 if(isMobile_spExist()){
	        	     // Starts the installed app's main screen by explicit component with a VIEW
	        	     // action; this call goes through the fragment's startActivity rather than
	        	     // mContext as the other cases do.
	        	     ComponentName comp = new ComponentName("com.albeza.hzc", "com.albeza.hzc.ui.MainActivity");
	        	     mIntent = new Intent();
	        	     mIntent.setComponent(comp);
	        	     mIntent.setAction("android.intent.action.VIEW");
	        	  
	        	    startActivity(mIntent);
		  	 }else{
					mIntent = new Intent(mContext, HtmlWebViewAct.class);
					mIntent.putExtra("functionName", "手机彩票");
					mIntent.putExtra("functionUrl", "http://lottery.example/webregister.aspx");
					mIntent.putExtra("functionPayMethod", "pos,fastPay");
					mContext.startActivity(mIntent);
			}
			 break;
		  case R.id.main_btn_credit: //信用卡还款 
			 String appName1=getResources().getString(R.string.app_name);
			// Only the ylst build opens credit-card repayment; every other build shows the same
			// coming-soon toast as the default case.
			if(appName1.equals("ylst")){
       	     mIntent = new Intent(mContext, CreditHtmlWebViewAct.class);
       	     mIntent.putExtra("functionName", "信用卡还款");
       	     mIntent.putExtra("functionUrl", "http://203.0.113.10:5781/credit/toCredit?merchantNo="
       	    		  +Session.getSession().getUser().getString("merchantNo"));
        	     mIntent.putExtra("functionPayMethod", "pos,fastPay");
        	     mContext.startActivity(mIntent);
			}else{
				MyToast.showToast(mContext, "即将开放，敬请期待!"); 
			}
			 break;
		  // Reached by buttons that have no case above, such as the movie and bus buttons, which
		  // setWidget wires to this handler.
		  default :
			 MyToast.showToast(mContext, "即将开放，敬请期待!"); 
		      break;
		    }
		}
	}

	/**
	 * Walks every installed package looking for com.albeza.hzc, ignoring case; an empty package
	 * list gives false.
	 */
	public boolean isMobile_spExist() {
        PackageManager manager = mContext.getPackageManager();
        List<PackageInfo> pkgList = manager.getInstalledPackages(0);
        boolean ifExist = false; 
        for (int i = 0; i < pkgList.size(); i++) {
                PackageInfo pI = pkgList.get(i);
                if (pI.packageName.equalsIgnoreCase("com.albeza.hzc")) {
                        ifExist = true;
                        break;
                }
        }
        return ifExist;
}
	/**
	 * These lifecycle overrides only call through to Fragment and add no behaviour.
	 */
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}
	@Override
	public void onStop() {
		super.onStop();
	}
	
	
}
