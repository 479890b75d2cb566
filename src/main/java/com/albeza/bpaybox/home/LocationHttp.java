/*
 * Collects device and location details into a merDevInfo request and posts it to
 * /mer/user/merDevInfo.do through Http.send. The mobile number comes from the session user.
 * Province, city, district, transaction type and order id come from the session act map, so they
 * must be stored there before the call.
 */
package com.albeza.bpaybox.home;

import android.content.Context;

import com.albeza.bpaybox.home.zft.R;
import com.albeza.bpaybox.http.Http;
import com.albeza.bpaybox.pub.Session;
import com.albeza.bpaybox.pub.action.Action;
import com.albeza.bpaybox.pub.map.AreaContext;
import com.albeza.bpaybox.utils.DeviceUuidFactory;
import com.albeza.bpaybox.utils.PhoneUtil;

import java.util.HashMap;

public class LocationHttp {
	
	public static void uploadLocation(Context ctx){
    	HashMap<String,String> m=new HashMap<String, String>();
		m.put("tradeId", "merDevInfo");
		m.put("mobile",Session.getSession().getUser().getString("posMobile") );
		m.put("os", "0");
		m.put("app_version", ctx.getString(R.string.client_version_name));
		m.put("os_version", PhoneUtil.getSDK()+"");
		m.put("uuid", new DeviceUuidFactory(ctx).getDeviceUuid().toString());
		m.put("display", PhoneUtil.getScreenPx(ctx));
		m.put("province", Session.getSession().getAct().getString("user_province"));
		m.put("city", Session.getSession().getAct().getString("user_city"));
		// The district value is sent under the key stree.
		m.put("stree", Session.getSession().getAct().getString("user_district"));
		m.put("transType", Session.getSession().getAct().getString("user_transType"));
		m.put("orderId", Session.getSession().getAct().getString("user_orderId"));

		
		// Both callbacks are empty, so the reply and any error are discarded and the caller learns
		// nothing.
		Http.send("/mer/user/merDevInfo.do", m,ctx, false, new Action() {
			
			@Override
			public void execute(AreaContext ctx) {
				
			}
			
			@Override
			public void errHandle(Exception e) {
				
			}
		});
    }

}
