/*
 * Application object that holds app-wide swipe-device and first-launch flags and a Baidu location
 * client whose listener is registered once at startup. Each fix stops the client and saves
 * province, city, district, latitude and longitude to the location preferences file. It then
 * writes the address, or a failure text, into whatever home-screen TextView mLocationResult holds.
 * Callers must start the client to get a fix, and must set mLocationResult before the fix arrives
 * for it to be shown.
 */
package com.albeza.bpaybox.catchexception;

import android.app.Application;
import android.widget.TextView;

import com.albeza.bpaybox.utils.Constants;
import com.albeza.bpaybox.utils.MyLogger;
import com.albeza.bpaybox.utils.SharedPreStorageMgr;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;

/**
 * 应用：刷卡设备插入状态，百度定位（结果写入首页的定位文字和 storage_location）
 */
public class BaseApplication extends Application {

	public LocationClient mLocationClient;
	/**
	 * Set by the home screen. While null, results are only logged and stored.
	 */
	public TextView mLocationResult;// 首页显示定位信息的控件
	private boolean haveDevice;
	private boolean firstInApp;

	@Override
	public void onCreate() {
		super.onCreate();
		mLocationClient = new LocationClient(this);
		mLocationClient.registerLocationListener(new MyLocationListener());
	}

	public boolean isHaveDevice() {
		return haveDevice;
	}

	public void setHaveDevice(boolean haveDevice) {
		this.haveDevice = haveDevice;
	}

	public boolean isFirstInApp() {
		return firstInApp;
	}

	public void setFirstInApp(boolean firstInApp) {
		this.firstInApp = firstInApp;
	}

	private class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// Stopped in every callback, so each start() gives a single update.
			mLocationClient.stop();
			String text;
			// A fix without an address counts as a failure and stores nothing, so the values saved
			// earlier stay.
			if (location == null || location.getAddrStr() == null) {
				text = "定位失败，点击重新定位";
			} else {
				text = location.getAddrStr();
				SharedPreStorageMgr mgr = SharedPreStorageMgr.getIntance();
				String file = Constants.LOCATION_STORAGE_FILE;
				mgr.saveStringValue(file, BaseApplication.this, Constants.LOCATION_STORAGE_PROVINCE_KEY, location.getProvince());
				mgr.saveStringValue(file, BaseApplication.this, Constants.LOCATION_STORAGE_CITY_KEY, location.getCity());
				mgr.saveStringValue(file, BaseApplication.this, Constants.LOCATION_STORAGE_STREE_KEY, location.getDistrict());
				mgr.saveStringValue(file, BaseApplication.this, Constants.LOCATION_STORAGE_LATITUDE_KEY, String.valueOf(location.getLatitude()));
				mgr.saveStringValue(file, BaseApplication.this, Constants.LOCATION_STORAGE_LONGITUDE_KEY, String.valueOf(location.getLongitude()));
			}
			MyLogger.aLog().i("定位：" + text);
			if (mLocationResult != null) {
				mLocationResult.setText(text);
				// The view is enabled again after every result, success or failure.
				mLocationResult.setEnabled(true);
			}
		}
	}
}
