/*
 * After a transaction, fills the session act with a transaction type code, the order id and the
 * stored province, city and district, then starts the location upload. The stored values are
 * whatever BaseApplication saved from its last successful fix.
 */
package com.albeza.bpaybox.location.util;

import android.content.Context;

import com.albeza.bpaybox.home.LocationHttp;
import com.albeza.bpaybox.pub.Session;
import com.albeza.bpaybox.utils.Constants;
import com.albeza.bpaybox.utils.SharedPreStorageMgr;

/**
 * 交易后上传定位信息：交易类型、订单号和保存的定位
 */
public class UserLocation {

	private Context mContext;

	public UserLocation(Context ctx) {
		mContext = ctx;
	}

	public void setParams(String transType, String orderId) {
		// The two known labels map to PURCHASE and REVOCATION. Anything else, null included,
		// becomes OTHER.
		if ("消费".equals(transType)) {
			Session.getSession().getAct().set("user_transType", "PURCHASE");// 消费
		} else if ("消费撤销".equals(transType)) {
			Session.getSession().getAct().set("user_transType", "REVOCATION");// 消费撤销
		} else {
			Session.getSession().getAct().set("user_transType", "OTHER");// 其他
		}
		Session.getSession().getAct().set("user_orderId", orderId);
		SharedPreStorageMgr mgr = SharedPreStorageMgr.getIntance();
		String file = Constants.LOCATION_STORAGE_FILE;
		Session.getSession().getAct().set("user_province", mgr.getStringValue(file, mContext, Constants.LOCATION_STORAGE_PROVINCE_KEY));
		Session.getSession().getAct().set("user_city", mgr.getStringValue(file, mContext, Constants.LOCATION_STORAGE_CITY_KEY));
		Session.getSession().getAct().set("user_district", mgr.getStringValue(file, mContext, Constants.LOCATION_STORAGE_STREE_KEY));
		// Runs last, after every session value above has been set.
		LocationHttp.uploadLocation(mContext);
	}
}
