/*
 * Runs the main screen: a two-page ViewPager of home fragments with a row of dot indicators, a
 * bottom bar of trade, account and more buttons, and a location label filled by the application's
 * location client. onCreate builds the pager, binds views, reads the login flag and creates the
 * dots, then registers for device events and starts locating. Every click is gated by the login
 * flag, as in the fragments. onStart clears the session act map. onDestroy unregisters the device
 * listener, stops locating if this screen started it, and clears the whole session.
 */
package com.albeza.bpaybox.home;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.albeza.bpaybox.catchexception.BaseApplication;
import com.albeza.bpaybox.custom.view.ExitShowDialog;
import com.albeza.bpaybox.custom.view.MyToast;
import com.albeza.bpaybox.device.util.DeviceControl;
import com.albeza.bpaybox.dialog.MyDialog;
import com.albeza.bpaybox.fragment.MainFragmentPagerAdapter;
import com.albeza.bpaybox.fragment.MainHomeFragment1;
import com.albeza.bpaybox.fragment.MainHomeFragment2;
import com.albeza.bpaybox.home.zft.R;
import com.albeza.bpaybox.layoutadapter.LayoutInformation;
import com.albeza.bpaybox.layoutadapter.MyLayoutAdapter;
import com.albeza.bpaybox.more.info.MoreAct;
import com.albeza.bpaybox.pub.Session;
import com.albeza.bpaybox.traderecord.mgr.TradeMgrAct;
import com.albeza.bpaybox.user.center.UserCenterAct;
import com.albeza.bpaybox.utils.NetUtil;
import com.albeza.bpaybox.utils.SharedPreStorageMgr;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MainHomeAct extends FragmentActivity implements View.OnClickListener {

	@SuppressWarnings("unused")
	private List<HomeInfo> mListGvewData = new ArrayList<HomeInfo>();
	private MyLayoutAdapter MyAdapter;// 适配器
	private Button mBtnLogo;
	private Button mBtnTrade;// 交易管理
	private Button mBtnAccount;// 账户中心
	private Button mBtnMore;// 更多 
	// 以下是和业务有关的按钮
	private Button mBtnRece;
	private Button mBtnBalance;
	private Button mBtnQRcode;
	private Button mBtnRecharge;
	private Button mBtnLottery;
	private Button mBtnCar;
	private ViewPager viewPager;
	@SuppressWarnings("unused")
	private LayoutInflater mInflaterForViewPager;
	private ImageView imageView;
	private LinearLayout mPagerLayout;// viewPager下的页码指示布局
	@SuppressWarnings("unused")
	private List<ViewGroup> mViewNumber = new ArrayList<ViewGroup>();
	private ViewPagerAdapter mViewPagerAdapter;// viewPager适配器

	private List<Map<String,String>> imgUrl;
	private List<LayoutInformation> mListLayout = new ArrayList<LayoutInformation>();
	
	private boolean isLogin;// 判断是否已经登陆
	private Intent mIntent;
	private int currentFragmentIndex;
	private TextView mTxtLocation;// 定位信息
	/**
	 * Must equal the number of fragments added in setupPage, since onPageSelected indexes
	 * imageViews by page position; with 2 pages, positions 0 and 1 each own one dot.
	 */
	private int totalPages = 2;// 分页数 
	
	private Context mContext;
	private BaseApplication mBApp;
	private String app_name;
	private LinearLayout mLlayoutPagerFlag;
	private LocationClient mLocationClient;
	private TextView mTxtLogText;
	private TextView mTxtLogUrl;
	
	private ImageView[] imageViews = null;

	private ArrayList<Fragment> list = new ArrayList<Fragment>(); 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_home_act);

		// The page listener added here reads imageViews, which initData creates later in this
		// method, so initData must run before any page change reaches the listener. bindWidget
		// must come before initData and setLocationListener because both use views it finds.
		setupPage();
		addListener();
		mContext = this;
		bindWidget();
		initData();
		setWidget();
		// Paired with unRegDeviceListener in onDestroy.
		DeviceControl.getInstance().registerDeviceListener(this);
		setLocationListener();
		//友盟统计安装激活量
		MobclickAgent.setDebugMode(false);  //true测试 
    	MobclickAgent.openActivityDurationTrack(false);
    	MobclickAgent.updateOnlineConfig(this);    	
	}
	/**
	 * 配置viewpager
	 */
	private void setupPage(){
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		
		MainHomeFragment1 fragment1 = new MainHomeFragment1();
		list.add(fragment1);
		
		MainHomeFragment2 fragment2 = new MainHomeFragment2();
		list.add(fragment2);
		
		MainFragmentPagerAdapter  adapter =  
		        new MainFragmentPagerAdapter(getSupportFragmentManager(), list);
		viewPager.setAdapter(adapter);
	}
	
	private void addListener(){
                 viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageSelected(int fragmentIndex) {
				// Records the page, then lights only the matching dot; for example, selecting page
				// 1 sets dot 0 to point_normal and dot 1 to point_show.
				currentFragmentIndex=fragmentIndex;
				for (int i = 0; i < imageViews.length; i++) {
	                if(fragmentIndex == i){
	                    imageViews[i].setImageResource(R.drawable.point_show);
	                }else{
	                    imageViews[i].setImageResource(R.drawable.point_normal);
	                }	                   
	               }
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
       
	}
	

	
	public void bindWidget() {
		mPagerLayout = (LinearLayout) findViewById(R.id.main_pagenum);
		mTxtLocation = (TextView) findViewById(R.id.main_home_txt_location);
		mBtnLogo = (Button) findViewById(R.id.main_btn_logo);
		mBtnTrade = (Button) findViewById(R.id.main_btn_trade);
		mBtnAccount = (Button) findViewById(R.id.main_btn_account);
		mBtnMore = (Button) findViewById(R.id.main_btn_more);

	
		// Only the wsyst build shows the two log text views; in other builds mTxtLogText and
		// mTxtLogUrl stay null.
		if(getResources().getString(R.string.app_name).equals("wsyst")){
			mTxtLogText = (TextView) findViewById(R.id.main_home_txt_logtext);
			mTxtLogText.setVisibility(View.VISIBLE);
			mTxtLogUrl = (TextView) findViewById(R.id.main_home_txt_logurl);
			mTxtLogUrl.setVisibility(View.VISIBLE);
		}
		
	}

	@SuppressWarnings("unused")
	private void initData() {
		// A true flag is also saved to preferences; a false or missing flag leaves whatever value
		// was stored before.
		isLogin = getIntent().getBooleanExtra("isLogin", false);	
		if(isLogin){// 保存登录状态
			SharedPreStorageMgr.getIntance().saveBooleanValue("albezaLogin", MainHomeAct.this, "isLogin",true);
		}
		// ----------------------------操作底部的小图片-------------
		imageViews = new ImageView[totalPages];
	    for (int i = 0; i < imageViews.length; i++) {
	                ImageView imageView = new ImageView(this);
	                imageViews[i] = imageView;
	                imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	                imageView.setPadding(4, 0, 4, 0);
	                mPagerLayout.addView(imageView);
	                // The first dot starts highlighted to match the pager's first page.
	                if(i == 0){
	                    imageViews[i].setImageResource(R.drawable.point_show);
	                }else{
	                    imageViews[i].setImageResource(R.drawable.point_normal);
	                }
	    }
	}

	/**
	 * Deletes the stored location file before locating again. MainHomeFragment1 reads
	 * province_location from that same file, so until a new value is saved, its qbst receive check
	 * finds the province empty. Without a network only a toast is shown and the label keeps its
	 * old text.
	 */
	private void setLocationListener() {
		// 定位前清掉以前保存的地址
		SharedPreStorageMgr.getIntance().delPrefsFile("storage_location", this.getApplicationContext());

		// 检查网络状况，有网络才允许定位
		if (NetUtil.isNetConnected(this)) {
			((BaseApplication) getApplication()).mLocationResult = mTxtLocation;
			// The application now holds this label as mLocationResult, which onDestroy checks; the
			// label is disabled so it cannot be tapped again while locating.
			mTxtLocation.setText("定位中...");
			mTxtLocation.setEnabled(false);
			// The client belongs to the application; this screen starts it here and stops it in
			// onDestroy.
			mLocationClient = ((BaseApplication) getApplication()).mLocationClient;
			mLocationClient.start();
		} else {
			MyToast.showNetToast(this, getString(R.string.eCli5003), false);
		}
	}

	public void setWidget() {
	   
		mBtnLogo.setOnClickListener(this);
		mBtnTrade.setOnClickListener(this);
		mBtnAccount.setOnClickListener(this);
		mBtnMore.setOnClickListener(this);
		mTxtLocation.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		// When not logged in, every click shows MyDialog; when logged in, mBtnLogo has no case and
		// does nothing.
		if(!isLogin){
			MyDialog.showMyDialog(mContext);
		}else{
		switch (v.getId()){
		   case R.id.main_home_txt_location://点击定位信息，重获定位
				// Tapping the label restarts locating, which first clears the saved location
				// again.
				setLocationListener();
				break;
		    case R.id.main_btn_trade:    // 交易管理 
				 mIntent = new Intent(mContext, TradeMgrAct.class);
				 mContext.startActivity(mIntent);
				break;	 
		    case R.id.main_btn_account:    // 账户中心
				 mIntent = new Intent(mContext, UserCenterAct.class);
				 mContext.startActivity(mIntent);
				break;
		    case R.id.main_btn_more:    // 更多
				 mIntent = new Intent(mContext, MoreAct.class);
				 mContext.startActivity(mIntent);
				 break;
		}
		}
	}
	

    


	/**
	 * Returns false and shows a toast when no device_name is stored in device_file.
	 */
	private boolean isChoiceDevice() {// 设备是否已经被选择
		boolean isChoice = true;
		if (TextUtils.isEmpty(SharedPreStorageMgr.getIntance().getStringValue("device_file", this, "device_name"))) {
			MyToast.showToast(this, "请在设置中选择刷卡设备");
			isChoice = false;
		}
		return isChoice;
	}

	/**
	 * 判断插入的设备是否是音频
	 * 
	 * @return
	 */
	private boolean checkIfAudio() {
		boolean isAudio = false;
		String deviceFlag = SharedPreStorageMgr.getIntance().getStringValue(
				"device_file", this, "device_name");
		if (deviceFlag.equals("NEWLAND_DEVICE_AUDIO")
				|| deviceFlag.equals("LANDI_DEVICE_AUDIO")
				|| deviceFlag.equals("ITRON_DEVICE_AUDIO")) {
			isAudio = true;
		}
		return isAudio;
	}
	
	/**
	 * Same installed-package scan as in MainHomeFragment1: true once a package named
	 * com.albeza.hzc, ignoring case, is found.
	 */
	public boolean isMobile_spExist() {
        PackageManager manager = this.getPackageManager();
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

	@Override
	protected void onStart() {
		super.onStart();
		// Runs each time the screen becomes visible, so act-map values such as ad_linkUrl or the
		// user_ location fields are dropped whenever the user returns here.
		Session.getSession().getAct().clear();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("MainHomeAct");
		MobclickAgent.onResume(this); 
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MainHomeAct");
		MobclickAgent.onPause(this); 
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		DeviceControl.getInstance().unRegDeviceListener(this);
		// Stops locating only when the application still points at this screen's label. That label
		// is handed over only in the same branch that sets mLocationClient, so the check also
		// keeps stop from running when locating never started here.
		if (((BaseApplication) getApplication()).mLocationResult == mTxtLocation) {// 停止本页发起的定位，应用不再持有本页的控件
			((BaseApplication) getApplication()).mLocationResult = null;
			mLocationClient.stop();
		}
		Session.getSession().clearAll();
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back shows the exit dialog and is consumed here, so only the dialog's choice closes the screen.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			ExitShowDialog.exitDialog(this);
			return true;
		}
		
		return super.onKeyDown(keyCode, event);
	}
}
