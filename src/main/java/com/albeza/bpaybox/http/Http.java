/*
 * Sends app requests through AbstractHttp and hands each response to an action, together with an
 * AreaContext, the loading dialog and the context. All three senders skip the request when
 * offline, keep the loading dialog in the static cus field, and drop a request that wants a dialog
 * while one is already showing. send and sendPost add shared device, client and session fields to
 * the parameters. send also enforces a 15-minute idle timeout tracked in sCurTime.
 * sendQuickPayPost instead signs the parameters with MD5 and splits them into RSA-encrypted
 * chunks. sendPost issues a POST, while send and sendQuickPayPost issue GET.
 */
package com.albeza.bpaybox.http;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.albeza.bpaybox.custom.view.CustomDialogView;
import com.albeza.bpaybox.custom.view.MyToast;
import com.albeza.bpaybox.device.util.Md5;
import com.albeza.bpaybox.device.util.StringChange;
import com.albeza.bpaybox.home.zft.R;
import com.albeza.bpaybox.login.LoginAct;
import com.albeza.bpaybox.newrsa.EncRSA;
import com.albeza.bpaybox.pub.Session;
import com.albeza.bpaybox.pub.action.Action;
import com.albeza.bpaybox.pub.action.IPubAction;
import com.albeza.bpaybox.pub.map.AreaContext;
import com.albeza.bpaybox.register.RegAct;
import com.albeza.bpaybox.utils.DateTools;
import com.albeza.bpaybox.utils.DeviceUuidFactory;
import com.albeza.bpaybox.utils.MyLogger;
import com.albeza.bpaybox.utils.NetUtil;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Map;

public class Http {

	/**
	 * Shared by every sender and screen, and passed to each action through setDialogView.
	 */
	static CustomDialogView cus = null;
	/**
	 * Refreshed by send when the timeout fires and on every request that passes the check.
	 * sendPost and sendQuickPayPost never touch it.
	 */
	static long sCurTime = System.currentTimeMillis();

	public static void setCus(CustomDialogView cusDialog){
		cus = cusDialog;
	}

	/**
	 * 登录、注册界面以外，两次请求间隔超过15分钟则提示登录超时并跳转登录界面
	 */
	public static void send(String strUrl, Map<String, String> reqParam,
			Context context, boolean isShowDialog, IPubAction action) {

		// Example: a send at t=0 followed by one at t=16 minutes gives 960000 ms, which exceeds
		// 900000 ms. The user gets the toast and the login screen, and nothing is sent. This path
		// casts context to Activity.
		if(!(context instanceof LoginAct) && !(context instanceof RegAct) 
				&& System.currentTimeMillis() - sCurTime  >  15*60*1000 ){
			MyToast.showToast(context,"登录超时，请重新登录");
			sCurTime = System.currentTimeMillis();

			Intent intent = new Intent(context, LoginAct.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			((Activity) context).startActivity(intent);

		}else{
			sCurTime = System.currentTimeMillis();
			/*** 如果没网络，且 shwoDialog是false 就不显示   */
			if (!NetUtil.isNetConnected(context) && isShowDialog == false) {
				if(cus != null  && cus.isShowing()) {
					cus.dismiss();
				}
				return;
			}else if(!NetUtil.isNetConnected(context) && isShowDialog == true) {
				MyToast.showNetToast(context, context.getString(R.string.eCli5003), false);
			}else {
				//如果加载条可见而且需要加载条,就不在加载
				if(cus != null  && cus.isShowing() && isShowDialog == true){
					return;
				}

				if (context != null&&isShowDialog==true) {
					cus = new CustomDialogView(context, true, true,"正在加载中...");
					// Only send makes its dialog non-cancelable.
					cus.setCancelable(false);
					cus.show();
				}

				String mbsSeqNo;
				// Reuses the sequence number stored in the session's act data when there is one.
				// Otherwise it builds one from the current trade time plus get4Random(). Either
				// way, it is stored in the user data.
				if(TextUtils.isEmpty(Session.getSession().getAct().getString("mbsSeqNo"))) {
					mbsSeqNo=DateTools.getCurrentTradeTime()+ StringChange.get4Random();
				}else {
					mbsSeqNo = Session.getSession().getAct().getString("mbsSeqNo");
				}
				Session.getSession().getUser().add("mbsSeqNo", mbsSeqNo);

				// These puts write into the caller's map and overwrite any caller values with the
				// same keys.
				reqParam.put("mbsc_phoneOS", "0");
				reqParam.put("mbsc_clientVersion", context.getString(R.string.client_version_name));
				reqParam.put("mbsc_channel","mpos");
				reqParam.put("loginMobile",Session.getSession().getUser().getString("posMobile"));
				reqParam.put("mobileNo", new DeviceUuidFactory(context).getDeviceUuid().toString());
				reqParam.put("mbsSeqNo",mbsSeqNo);
				reqParam.put("merchantNo", Session.getSession().getUser().getString("merchantNo"));
				reqParam.put("posName", Session.getSession().getUser().getString("posName"));
				String appType = context.getResources().getString(R.string.app_type);
				reqParam.put("appType",appType);
				String temp = "";
				// Builds a key=value& string only for the log line, in the map's iteration order.
				for (Map.Entry<String, String> entry : reqParam.entrySet()) {
					temp = temp + entry.getKey() + "=" + entry.getValue() + "&";

				}
				MyLogger.aLog().i(AbstractHttp.BASE_URL + strUrl+"?"+temp);
				RequestParams params = new RequestParams(reqParam);
				AreaContext ctx = new AreaContext();
				// The action's input map receives every sent parameter, including the added
				// fields.
				ctx.getIn().getMap().putAll(reqParam);
				action.setArea(ctx);
				action.setDialogView(cus);
				action.setContext(context);
				AbstractHttp.get(strUrl, params, action);
			}
		}
	}

	/**
	 * 快捷post给服务器请求数据
	 * 
	 * @param strUrl
	 * @param reqParams
	 * @param context
	 * @param isShowDialog
	 * @param action
	 */
	public static void sendQuickPayPost(String strUrl,
			Map<String, String> reqParams, final Context context,
			boolean isShowDialog, final Action action) {
		ArrayList<String> mReqaram = new ArrayList<String>();
		if (!NetUtil.isNetConnected(context) && isShowDialog == false) {
			if(cus != null  && cus.isShowing()) {
				cus.dismiss();
			}
			return;
		}else if(!NetUtil.isNetConnected(context) && isShowDialog == true) {
			MyToast.showNetToast(context, context.getString(R.string.eCli5003), false);
		}else {
			//如果加载条可见而且需要加载条,就不再加载
			if(cus != null  && cus.isShowing() && isShowDialog == true) {
				return;
			}
			if (context != null && isShowDialog == true) {
				cus = new CustomDialogView(context, true, true,"正在加载中...");
				cus.show();
			}
		
			// Each entry ends with "&", so {a=1,b=2} gives "a=1&b=2&" in iteration order.
			// reqParams must be non-empty, because setReqParam strips the last character.
			String temp = "";
			for (Map.Entry<String, String> entry : reqParams.entrySet()) {
				temp = temp + entry.getKey() + "=" + entry.getValue() + "&";
			}
			MyLogger.aLog().i(AbstractHttp.BASE_URL + strUrl);
			mReqaram = setReqParam(temp, reqParams);
			RequestParams params = new RequestParams();
			// Only the encrypted chunks are sent, under the single key data. No shared fields are
			// added, and the plain map is not sent.
			params.put("data", mReqaram);
	
			AreaContext ctx = new AreaContext();
			// Unlike in send, the AreaContext here stays empty.
			action.setArea(ctx);
			action.setDialogView(cus);
			action.setContext(context);
			MyLogger.aLog().i("params=" + params);
			AbstractHttp.get(strUrl, params, action);
		}
	}


	/**
	 * Drops the trailing "&", signs the rest with MD5, appends "sign=<md5>" after the kept "&",
	 * then cuts the result into 117-character pieces and encrypts each with EncRSA.EncPass.
	 * Example: 250 characters gives 250/117 = 2 with remainder 16, so 3 pieces: 0–117, 117–234 and
	 * 234–250. Exactly 234 characters gives 2 pieces.
	 */
	private static ArrayList<String> setReqParam(String temp,
			Map<String, String> reqaram) {
		int allDataSize;
		String allData = "";
		String tempResult;
		ArrayList<String> mReqaram = new ArrayList<String> ();
		//生成MD5签名数据
		String temps = temp.substring(0, temp.length() - 1);
		String md5 = Md5.encode(temps);

		//拼接数据包 包括sign
		 allData = temp + "sign="+ md5;

        allDataSize = allData.length() ;

		int forSize=allDataSize/117;
		//每117个字节进行分割，最后一个采用substring截取剩下的数据

		MyLogger.aLog().i("forSize="+forSize);
		MyLogger.aLog().i("allDataSize % 117="+allDataSize % 117);
		if(allDataSize % 117>0) {
			forSize = allDataSize/117+1;
		}
		MyLogger.aLog().i("forSize2="+forSize);
		String[] allDatas = new String[forSize];

		String[] md5base64Datas = new String[forSize];
		tempResult="";
        for (int i = 0; i < forSize; i++) {
        	if(i==forSize-1){//最后一个的时候
        		allDatas[i] = allData.substring(i*117,allDataSize);
			}else {
				allDatas[i] = allData.substring(i*117, (i+1)*117);
			}
            try {
            	//进行RSA加密
            	md5base64Datas[i] = EncRSA.EncPass(allDatas[i]);
			} catch (Exception e) {
				// A piece that fails to encrypt stays null and is still added to the returned
				// list.
				e.printStackTrace();
			}
            if(i==0) {
            	tempResult=md5base64Datas[0];
            }else {
            	// tempResult joins the pieces with "&data=" only for logging. The returned list
            	// keeps the pieces separate.
            	tempResult=tempResult+"&data="+md5base64Datas[i];
            }
            mReqaram.add(md5base64Datas[i]);
        }
        MyLogger.aLog().i("tempResult="+tempResult);

		return mReqaram;


	}

	public static void sendPost(String strUrl, RequestParams reqParam,
								final Context context, boolean isShowDialog, Action action) {
		
			// Follows the same offline and dialog rules as send but has no idle timeout. It always
			// generates a new sequence number and, unlike send, does not add appType.
			if (!NetUtil.isNetConnected(context) && isShowDialog == false) {
				if(cus != null  && cus.isShowing()) {
					cus.dismiss();
				}
				return;
			}else if(!NetUtil.isNetConnected(context) && isShowDialog == true) {
				MyToast.showNetToast(context, context.getString(R.string.eCli5003), false);
			}else {

				//如果加载条可见而且需要加载条,就不再加载
				if(cus != null  && cus.isShowing() && isShowDialog == true){
					return;
				}
				if (context != null && isShowDialog == true) {
					cus = new CustomDialogView(context, true, true,"正在加载中...");
					cus.show();
				}

				String mbsSeqNo=DateTools.getCurrentTradeTime()+ StringChange.get4Random();
				Session.getSession().getUser().add("mbsSeqNo", mbsSeqNo);

				reqParam.put("mbsc_phoneOS", "0");
				reqParam.put("mbsc_clientVersion", context.getString(R.string.client_version_name));
				reqParam.put("mbsc_channel","mpos");
				reqParam.put("loginMobile",Session.getSession().getUser().getString("posMobile"));
				reqParam.put("mobileNo", new DeviceUuidFactory(context).getDeviceUuid().toString());
				reqParam.put("mbsSeqNo",mbsSeqNo);
				reqParam.put("merchantNo", Session.getSession().getUser().getString("merchantNo"));
				reqParam.put("posName", Session.getSession().getUser().getString("posName"));

				MyLogger.aLog().i(reqParam.toString());
				AreaContext ctx = new AreaContext();
				action.setArea(ctx);
				action.setDialogView(cus);
				action.setContext(context);

                // Posts the caller's RequestParams, now including the added fields. The
                // AreaContext stays empty.
                AbstractHttp.post(strUrl, reqParam, action);
				
			}
	}

	/**
	 * 测试
	 */
	public static void testPost(){
		RequestParams reqParam = new RequestParams();
		// Posts empty params to a fixed absolute URL. It contains none of BASE_URL2 to BASE_URL5,
		// so getAbsoluteUrl prepends BASE_URL. The action ignores both success and error.
		AbstractHttp.post("http://mall.example/mposmall/commonServer?sp=16",reqParam, new Action() {

			@Override
			public void execute(AreaContext ctx) {

			}

			@Override
			public void errHandle(Exception e) {
			}
		});


	}
}
