/*
 * Shows the receipt of a successful card payment, filled from values held in the shared session,
 * and uploads the saved signature image as soon as the screen opens. The confirm button drives the
 * rest of the flow. For the "ylst" build it waits two seconds on a handler; otherwise it first
 * checks the cardholder's phone number and sends an SMS with a receipt link. Both paths then crop
 * the receipt area from the window into a PNG on the SD card and return to the home screen. A
 * loading dialog blocks repeat taps, and the back key is swallowed so the screen is left only
 * through this flow.
 */
package com.albeza.bpaybox.receive.debt;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.albeza.bpaybox.base.act.BaseAct;
import com.albeza.bpaybox.custom.view.CustomDialogView;
import com.albeza.bpaybox.custom.view.MyToast;
import com.albeza.bpaybox.electronic.signature.ElectronicHttp;
import com.albeza.bpaybox.home.LocationHttp;
import com.albeza.bpaybox.home.MainHomeAct;
import com.albeza.bpaybox.home.zft.R;
import com.albeza.bpaybox.http.AbstractHttp;
import com.albeza.bpaybox.http.Http;
import com.albeza.bpaybox.location.util.UserLocation;
import com.albeza.bpaybox.pub.Session;
import com.albeza.bpaybox.pub.action.Action;
import com.albeza.bpaybox.pub.map.AreaContext;
import com.albeza.bpaybox.storage.util.SDcardStorageUtil;
import com.albeza.bpaybox.utils.CardTools;
import com.albeza.bpaybox.utils.MoneyTools;
import com.albeza.bpaybox.utils.MyLogger;

import java.io.FileNotFoundException;
import java.util.HashMap;

/**刷卡交易成功的时候跳入的页面*/
public class SwipTradeFinishAct extends BaseAct{
	private Button mSure;
	private EditText mEdtxtPhone;
	private TextView txtOrderId,txtShangHuName,txtMerchantId,txtTradeTime,
	txtWX,
	txtTradeType,txtTradeMoney,txtTradeCardNo,txtDeviceNo;
	private String strTransType,strOrderId,strTransTime,strAmount,
	strCardNo,strTerminalNo,strPosMid;
	private Intent mIntent;
	private LinearLayout mLlayoutTradeInfo,
	mLlayoutFooter;
	/**
	 * Screen size and receipt layout height as last measured by checkPhoneHeight; getXiaoPiao
	 * measures its own local copies instead of reading these.
	 */
	private int Width,Height,LlayoutHeight;
	private TextView mTxtAppName,mTxtAppUrl;
	private ImageView mIvewSignature;
	private CustomDialogView mCustomDialogView;
	/**
	 * Set once the too-tall hint has been shown, so the next tap is let through and saves only the
	 * part of the receipt that is on screen.
	 */
	private boolean isScreen=false;
	/**
	 * Runs mActRunnable on the main thread; onDestroy removes it so a pending save does not run
	 * after the activity is gone.
	 */
	private Handler mHandler=new Handler();
	private Intent intent;
	private ScrollView mSvew;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.swip_trade_success_act);
		initView();
		setInitView();
		setListener();
		// Must come after initView, because the signature image is drawn into mIvewSignature.
		upLoadSignaturePicture();
	}

	private void upLoadSignaturePicture(){
		//读取已保存的签名图片，并上传到服务器
	Bitmap bitmap=SDcardStorageUtil.getBitmapFromSD("signature/"+Session.getSession().getAct().getString("tempOrderIdK")+".png");
    Drawable drawable_temp = new BitmapDrawable(bitmap);  
    // The drawable is set even when no bitmap was read; only the upload is skipped when the file
    // is missing.
    mIvewSignature.setBackgroundDrawable(drawable_temp);
	if(bitmap!=null){
		try {
			ElectronicHttp.UpLoad(SwipTradeFinishAct.this, bitmap, Session.getSession().getAct().getString("orderId"));
		} catch (FileNotFoundException e) {
			// The exception is only printed, so the screen keeps working without the upload.
			e.printStackTrace();
		}
	}
	}

	private void initView() {
		mTxtAppName=(TextView) findViewById(R.id.swip_trade_success_txt_merchant_appname);
		mTxtAppUrl=(TextView) findViewById(R.id.swip_trade_success_txt_merchant_app_www);
		txtOrderId=(TextView) findViewById(R.id.swip_trade_success_txt_orderid);
		txtShangHuName=(TextView) findViewById(R.id.swip_trade_success_txt_merchantname);
		txtTradeType=(TextView) findViewById(R.id.swip_trade_success_txt_transtype);
		txtMerchantId=(TextView) findViewById(R.id.swip_trade_success_txt_merchant_id);
		txtTradeTime=(TextView) findViewById(R.id.swip_trade_success_txt_tradedate);
		txtTradeMoney=(TextView) findViewById(R.id.swip_trade_success_txt_trade_money);
		txtTradeCardNo=(TextView) findViewById(R.id.swip_trade_success_txt_cardNo);
		txtDeviceNo=(TextView) findViewById(R.id.swip_trade_success_txt_deviceno);
		mIvewSignature=(ImageView) findViewById(R.id.swip_trade_success_ivew_signature);
		mEdtxtPhone=(EditText) findViewById(R.id.swip_trade_success_edtxt_phoneNo);
		txtWX=(TextView) findViewById(R.id.swip_trade_success_txt_wx);
		mSure=(Button) findViewById(R.id.swip_trade_success_btn_sure);
		mLlayoutTradeInfo=(LinearLayout) findViewById(R.id.swip_trade_llayout_orderinfo);
		mLlayoutFooter=(LinearLayout) findViewById(R.id.swip_finish_explain);
		mSvew=(ScrollView) findViewById(R.id.swip_trade_svew_);
		// This instance is not shown here. createDialog builds a new dialog whenever the current
		// one is not showing, so this one is replaced on the first confirm tap.
		mCustomDialogView=new CustomDialogView(SwipTradeFinishAct.this, true, true, "正在为你保存小票至手机，请稍后...");
	}

	private void setInitView() {
		// The "ylst" build has no SMS step, so its phone field is hidden; txtWX is hidden in both
		// branches.
		if(getResources().getString(R.string.app_name).equals("ylst")){
			mEdtxtPhone.setVisibility(View.GONE);
			txtWX.setVisibility(View.GONE);
		}else{
			txtWX.setVisibility(View.GONE);
		}
		
		// strCardNo, strOrderId, strTransTime, strTransType, strAmount and strTerminalNo are
		// reused later in the SMS text and the location parameters.
		strTransType=Session.getSession().getAct().getString("transType");//获得交易类型
		strOrderId=Session.getSession().getAct().getString("orderId");
		strTransTime=Session.getSession().getAct().getString("transTime");
		strAmount=Session.getSession().getAct().getString("amount");
		strCardNo=Session.getSession().getAct().getString("cardNo");
		strTerminalNo=Session.getSession().getAct().getString("terminalNo");
		strPosMid=Session.getSession().getAct().getString("posMid");
		txtShangHuName.setText(Session.getSession().getAct().getString("acqMerchantName"));
		txtTradeCardNo.setText(CardTools.hideCardNumWithStar(strCardNo));//星号隐藏卡号
		txtDeviceNo.setText(strTerminalNo);
		txtMerchantId.setText(strPosMid);
		txtTradeType.setText(strTransType);
		txtOrderId.setText(strOrderId);
		txtTradeTime.setText(strTransTime);
		// The yuan string is converted to fen and back to yuan before "元" is appended.
		txtTradeMoney.setText(MoneyTools.changeF2Y(MoneyTools.changeY2F(strAmount))+"元");
	}

	private void setListener() {
		mSure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(getResources().getString(R.string.app_name).equals("ylst")){
					// checkPhoneHeight returns false only on the first tap with a too-tall
					// receipt, after it has shown the hint.
					if(checkPhoneHeight()){
						mSvew.scrollTo(0, 0);//滚动回顶部，以免截图不全
						// createDialog returns true while a loading dialog is already showing, so
						// a second tap during the wait does not schedule another save.
						if(!createDialog()){
							UserLocation m=new UserLocation(SwipTradeFinishAct.this);
							m.setParams(strTransType, strOrderId);
							mHandler.postDelayed(mActRunnable, 2000);//两秒后保存小票
						}
					}
				}else{
					// CardTools.mobile decides whether the phone text is valid; on failure only a
					// toast is shown and nothing is sent or saved.
					if(!CardTools.mobile(mEdtxtPhone.getText().toString())){
						MyToast.showToast(SwipTradeFinishAct.this, "请输入合法的持卡人手机号");
					}else{
						if(checkPhoneHeight()){
							mSvew.scrollTo(0, 0);//滚动回顶部，以免截图不全
							if(!createDialog()){
								UserLocation m=new UserLocation(SwipTradeFinishAct.this);
								m.setParams(strTransType, strOrderId);
								// Unlike the "ylst" path there is no fixed delay: the save and the
								// move home happen in the request's onFinish.
								rqSendMsgHttp();//请求网络
							}
						}
					}
				}
			}
		});
		
		mCustomDialogView.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// Clears the field so that createDialog and disMissDialog see no dialog.
				mCustomDialogView=null;
			}
		});
	}
	
	/**判断小票高度是否超出屏幕高度，首次超出时提示用户手动截屏*/
	private boolean checkPhoneHeight(){
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();  
		Width = display.getWidth();
		Height = display.getHeight();
		LlayoutHeight=mLlayoutTradeInfo.getHeight();
		// Example: a 2100 px layout on a 1920 px screen shows the hint on the first tap. The
		// second tap saves the part of it that is on screen.
		if(LlayoutHeight>Height&&!isScreen){
			createHintDialog();
			return false;
		}
		return true;
	}
	
	/**截取小票区域并保存到SD卡*/
	private void getXiaoPiao(){
		// The whole window is rendered into its drawing cache, a strip is cut from it, and the
		// cache is released at the end.
		View decorView=getWindow().getDecorView();
		decorView.setDrawingCacheEnabled(true);
        decorView.buildDrawingCache();
        // The crop starts where the layout sits in the window (below any status or title bar),
        // uses the display width and the layout's own height.
        Bitmap Bmp=decorView.getDrawingCache();
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();  
		int w = display.getWidth();
		int h = display.getHeight();
		int llayoutH=mLlayoutTradeInfo.getHeight();
		int[] loc=new int[2];
		mLlayoutTradeInfo.getLocationInWindow(loc);//小票在窗口中的位置
		MyLogger.aLog().i("getXiaoPiao w="+w+",h="+h+",llayoutH="+llayoutH);
		// Keeps the crop inside the screen, e.g. 2100 from y=100 becomes 1820 on a 1920 screen.
		if(llayoutH>h-loc[1]){//截图不超过屏幕底部
			llayoutH=h-loc[1];
		}
        // The strip starts at x 0 and uses the display width, so it spans the full window width.
        Bitmap Bmp2 = Bitmap.createBitmap(Bmp, 0, loc[1], w, llayoutH);
        // Saved as xiaopiao<tempOrderIdK>.png in the same signature folder as the image read at
        // start-up.
        SDcardStorageUtil.storeInSD(Bmp2, "signature", "xiaopiao"+Session.getSession().getAct().getString("tempOrderIdK")+".png");
        decorView.destroyDrawingCache();
	}
	
	/**请求网络，发送短信*/
	private void rqSendMsgHttp() {
		HashMap<String, String> paramMap = new HashMap<String, String>();
		// The SMS text holds the last four card digits, time, type, amount and a link built from
		// AbstractHttp.BASE_URL2, the shortened order id and the terminal number, followed by two
		// app strings.
		paramMap.put("mobile", mEdtxtPhone.getText().toString());
		// The card number needs at least 4 characters and the order id at least 8, or substring
		// throws. The link drops the first 8 characters of the order id.
		paramMap.put("context", "您尾号"+strCardNo.substring(strCardNo.length()-4)+" 银行卡于"+strTransTime+strTransType+strAmount+"元，查看电子小票："+
		AbstractHttp.BASE_URL2+"/boss/mer/stp?id="+strOrderId.substring(8)+"_"+strTerminalNo+"\n"+
				getResources().getString(R.string.app_name_zh)+getResources().getString(R.string.msg_show));
		Http.send("/mer/pub/sendSms.do", paramMap, SwipTradeFinishAct.this,
				false, new Action() {
					@Override
					public void execute(AreaContext ctx) {
					}
					@Override
					public void onFinish() {
						// Performs the same steps as mActRunnable: close the loading dialog, save
						// the receipt strip, clear the stack back to MainHomeAct and show a
						// thank-you toast.
						super.onFinish();
						disMissDialog();
						getXiaoPiao();
						intent=new Intent(SwipTradeFinishAct.this,MainHomeAct.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						MyToast.showToast(SwipTradeFinishAct.this, "已经为您保存了小票\n感谢您的使用，谢谢！");
					}
					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
					}
					@Override
					public void errHandle(Exception e) {
					}
				});
	}
	
	/**上传定位数据*/
	private void uploadLocation() {
		// Maps the Chinese type label to PURCHASE, REVOCATION or OTHER under user_transType and
		// stores the order id under user_orderId before calling LocationHttp.uploadLocation.
		if(strTransType.equals("消费")){
			Session.getSession().getAct().set("user_transType", "PURCHASE");//消费
		}else if(strTransType.equals("消费撤销")){
			Session.getSession().getAct().set("user_transType", "REVOCATION");//消费撤销
		}else{
			Session.getSession().getAct().set("user_transType", "OTHER");//其他
		}
		Session.getSession().getAct().set("user_orderId", strOrderId);//订单号
		LocationHttp.uploadLocation(SwipTradeFinishAct.this);//请求网络
	}
	
	/**开启或者显示正在加载的圈圈*/
	private boolean createDialog(){
		// Returns false after showing a new dialog, so the caller continues; returns true while
		// one is already showing, so the caller stops.
		if(mCustomDialogView==null||!mCustomDialogView.isShowing()){
			mCustomDialogView=new CustomDialogView(SwipTradeFinishAct.this, true, true, "正在为你保存小票，请稍后...");
			mCustomDialogView.show();
		}else{
			return true;
		}
		return false;
	}
	
	private void disMissDialog(){
		if(mCustomDialogView!=null&&mCustomDialogView.isShowing()){
			mCustomDialogView.dismiss();
			// Nulling after dismiss lets createDialog make a fresh dialog on the next tap.
			mCustomDialogView=null;
		}
	}
	
	/**
	 * Posted two seconds after the tap on the "ylst" path; onDestroy cancels it if it has not run
	 * yet.
	 */
	private Runnable mActRunnable=new Runnable() {
		@Override
		public void run() {
			disMissDialog();
			getXiaoPiao();
			intent=new Intent(SwipTradeFinishAct.this,MainHomeAct.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			MyToast.showToast(SwipTradeFinishAct.this, "已经为您保存了小票\n感谢您的使用，谢谢！");
		}
	};
	
	/**高度超过屏幕，请求用户截取屏幕保存小票至相册*/
	private void createHintDialog(){
		AlertDialog.Builder mBuilder=new AlertDialog.Builder(SwipTradeFinishAct.this);
		mBuilder.create();
		mBuilder.setTitle("温馨提示");
		mBuilder.setMessage("您的小屏幕手机已经容纳不下小票信息咯，请手动截屏保存小票信息！");
		// Both buttons only close the dialog. The user takes the screenshot by hand and taps
		// confirm again.
		mBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		mBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		mBuilder.show();
		// Stays true for the life of this activity, so the hint appears once.
		isScreen=true;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isIntercept;
		// Returning true for the back key consumes it, so the user can leave only through the
		// confirm flow; other keys go to BaseAct.
		switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_BACK: // 表示按返回键时的操作
				isIntercept=true;
				break;
			default:
				isIntercept=super.onKeyDown(keyCode, event);
				break;
		}
		return isIntercept;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mHandler.removeCallbacks(mActRunnable);
	}
	
}
