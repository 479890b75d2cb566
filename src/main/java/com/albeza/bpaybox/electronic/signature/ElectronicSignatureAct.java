/*
 * Signature screen for a payment. It shows the amount and hosts an ElectronWriteName drawing view.
 * When the header's right button is pressed after signing, it opens a loading dialog, captures the
 * view as a bitmap, saves it on a background thread, sends the ReceiveDebtHttp request with the
 * card info and stores the picture's timestamp name in the session as "tempOrderIdK". The clear
 * button puts a fresh drawing view in place of the old one.
 */
package com.albeza.bpaybox.electronic.signature;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.albeza.bpaybox.base.act.BaseAct;
import com.albeza.bpaybox.custom.view.CustomDialogView;
import com.albeza.bpaybox.custom.view.MyToast;
import com.albeza.bpaybox.home.zft.R;
import com.albeza.bpaybox.http.Http;
import com.albeza.bpaybox.pub.Session;
import com.albeza.bpaybox.receive.debt.ReceiveDebtHttp;
import com.albeza.bpaybox.storage.util.SDcardStorageUtil;
import com.albeza.bpaybox.utils.MoneyTools;
import com.albeza.bpaybox.utils.MyLogger;
import com.albeza.bpaybox.utils.PhotoProcess;

import java.io.File;
import java.util.HashMap;

public class ElectronicSignatureAct extends BaseAct implements View.OnClickListener {

	/** 页面标志 收款 还是充值里 */
	private String intentFlag;
	
	private TextView mTxtMoney;
	private Button mClearSignatureBt;
	
	/** 用户签名对象 */
	private ElectronWriteName drawname;
	
	/**
	 * Read from the intent extra "cardinfoK" in setWidget and passed unchanged to the payment
	 * request.
	 */
	private HashMap<String, String> cardInfo;
	/** 加载框 */
	private CustomDialogView mCustomDialogView;

	
	private String mAmount;
	private Activity activity = null;
	/** 签名View */
	private LinearLayout WriteUserName;

	/***获取屏幕的高度和宽度*****/
	private int screenWidth;
	private int screenHeight;

	/*** 获取签名 *****/
	private String fileName = null;

	/** 保持的图片file */
	private File SCREEN_SHOTS_LOCATION;

	/**
	 * 
	 * 主线程的handler
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;

		setContentView(R.layout.electronic_signature_act); // 设置布局文件
		initHeadLeftAndRight(this, "请签名", true);// 初始化头部

		// The size is measured before the drawing view is built because its constructor takes the
		// size. invalidateLayoout uses the same values again.
		screenWidth = getWindowManager().getDefaultDisplay().getWidth();// 设置屏幕的宽高
		screenHeight = getWindowManager().getDefaultDisplay().getHeight();
		drawname = new ElectronWriteName(activity, screenWidth, screenHeight);
		// bindWidget must run first, because setWidget adds drawname to WriteUserName and sets
		// listeners on the views that bindWidget looks up.
		bindWidget();
		setWidget();

	}

	@Override
	public void bindWidget() {
		// 设置textView
		WriteUserName = (LinearLayout) activity.findViewById(R.id.write_user_name_space);
		mTxtMoney = (TextView) findViewById(R.id.signature_price);
		mClearSignatureBt = (Button) activity.findViewById(R.id.clear_signature);
	}

	@Override
	public void setWidget() {
		cardInfo = (HashMap<String, String>) getIntent().getSerializableExtra("cardinfoK");
		// Assumes the singleton's request parameters already hold "amount". Without it, calling
		// toString on null throws.
		mAmount = ReceiveDebtHttp.getInstance().getParams().get("amount").toString();
		intentFlag = "";
		WriteUserName.addView(drawname);
		// The amount goes to fen and back, so the text shown comes from MoneyTools' formatting
		// rather than the raw string.
		mTxtMoney.setText(MoneyTools.changeF2Y(MoneyTools.changeY2F(mAmount)));
		// 初始化控件。
		mHomeRight.setTextColor(Color.WHITE);
		mHomeRight.setPadding(5, 5, 5, 5);
		mHomeRight.setText(" 完  成 ");
		mHomeRight.setBackgroundResource(R.drawable.btn_nav_pos_selector);

		mClearSignatureBt.setOnClickListener(this);
		mHomeRight.setOnClickListener(this);
	}

	// 创建对应要存放图片的sd卡文件夹名字
	public void FileCache() {
		
		// Uses the signature directory when external storage is mounted and the app cache
		// directory otherwise, then creates the directory if it does not exist.
		String status = Environment.getExternalStorageState();
		if (status.equals(Environment.MEDIA_MOUNTED)) {
			// SD卡可用时存放到签名目录
			SCREEN_SHOTS_LOCATION = new File(PhotoProcess.SIGNATURE);
		} else {
			// SD卡不可用时使用缓存目录
			SCREEN_SHOTS_LOCATION = getCacheDir();
		}
		if (!SCREEN_SHOTS_LOCATION.exists()) {
			SCREEN_SHOTS_LOCATION.mkdirs();
		}
	}

	/**
	 * 获取图片
	 * 
	 * @param view
	 * @throws Exception
	 */
	public void takeScreenShot(View view) throws Exception {
		// The drawing cache must be enabled and built before getDrawingCache returns a bitmap of
		// the strokes now on the view.
		view.setDrawingCacheEnabled(true);
		view.buildDrawingCache();
		Bitmap bitmap = view.getDrawingCache();
		// The same millisecond timestamp names the saved picture and becomes "tempOrderIdK", which
		// ties the file to the session.
		String tempOrderId = System.currentTimeMillis() + "";

		// The save runs on its own thread, so the payment request below does not wait for the file
		// to be written.
		new SavePicThread(bitmap, tempOrderId).start();
		
		// Gives Http the dialog that onClick opened just before this call.
		Http.setCus(mCustomDialogView);
		/** 网络请求 */
		ReceiveDebtHttp.getInstance().requestHttp(cardInfo, false);
		intentFlag.equals("pay");
		
		Session.getSession().getAct().set("tempOrderIdK",tempOrderId);
	}

	/**
	 * 界面刷新
	 */
	private void invalidateLayoout() {
		// Discards the old view and its strokes by building a new one. drawname is set in
		// onCreate, so this branch runs after that.
		if (drawname != null) {
			drawname = null;
			WriteUserName.removeAllViews();
			drawname = new ElectronWriteName(this, screenWidth, screenHeight);
			WriteUserName.addView(drawname);
			WriteUserName.invalidate();
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.clear_signature:// 清除签名
			invalidateLayoout();
			// Acts on the fresh instance just made by invalidateLayoout.
			drawname.setSignature(false);
			break;

		case R.id.home_head_home:
			try {
				// If takeScreenShot throws, the exception is only printed and the dialog opened
				// here stays on screen.
				if (drawname.isSignature()) {
					createDialog("正在加载中...");
					takeScreenShot(drawname);
				} else {
					MyToast.showToast(this, "请签名");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * 弹出加载框
	 * @param str 加载框内的提示文字
	 */
	private void createDialog(String str){
		/** 加载框 */
		if(mCustomDialogView == null || mCustomDialogView.isShowing() == false){
			MyLogger.aLog().i("对话框被创建");
			mCustomDialogView = new CustomDialogView(mContext, true, true, str);
			mCustomDialogView.show();
		}
	}
	
	/**
	 * 销毁加载框
	 */
	private void dismissDialog(){
		if(mCustomDialogView != null && mCustomDialogView.isShowing()){
			mCustomDialogView.dismiss();
		}
	}

	
	/**
	 * Keeps the bitmap and name until run writes them as "<name>.png" under "signature" through
	 * SDcardStorageUtil, off the UI thread.
	 */
	class SavePicThread extends Thread{
		/** 待保存的图片 */
		Bitmap tempBmap;
		/** 缓存的图片名称 */
		String tempPicName;
		public SavePicThread(Bitmap bmap,String picname){
			tempBmap = bmap;
			tempPicName = picname;
		}
		@Override
		public void run() {
			super.run();
			SDcardStorageUtil.storeInSD(tempBmap, "signature", tempPicName + ".png");
		}
	}
}
