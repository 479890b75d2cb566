/*
 * Keeps one 60-second countdown with one-second ticks that locks an SMS-code button while it runs
 * and shows the seconds left. Each request method stores the caller's button and starts the timer,
 * then sends an SMS request through Http.send. On network failure, or when the server reports
 * failure, the timer is cancelled and onFinish is called by hand to unlock the button. getInstance
 * must be called before either request, since they start and cancel the static mAuthCode rather
 * than this.
 */
package com.albeza.bpaybox.register;

import android.content.Context;
import android.os.CountDownTimer;
import android.widget.Button;

import com.albeza.bpaybox.custom.view.MyToast;
import com.albeza.bpaybox.home.zft.R;
import com.albeza.bpaybox.http.Http;
import com.albeza.bpaybox.pub.action.Action;
import com.albeza.bpaybox.pub.map.AreaContext;
import com.albeza.bpaybox.utils.MyLogger;

import java.util.HashMap;

public class AuthCode extends CountDownTimer {
	/**
	 * Shared across screens, so a countdown begun on one screen keeps running while another
	 * request reuses it.
	 */
	public static AuthCode mAuthCode = null;
	private Button mBtn;
	public AuthCode(long millisInFuture, long countDownInterval) {
		super(millisInFuture, countDownInterval);
	}
	public static AuthCode getInstance() {
		if (mAuthCode == null) {
			// 60000 ms total at 1000 ms per tick gives about sixty onTick calls before onFinish.
			mAuthCode = new AuthCode(60000, 1000);
		}
		return mAuthCode;
	}

	/**
	 * 向服务器获取注册验证码
	 */
	public void rqSendMsgHttp(final Context ctx, Button button, String randomAuchcode,
			String phoneno) {
		MyLogger.aLog().i("rqSendMsgHttp");
		// mBtn must be set before the timer starts, because onTick and onFinish write to it and
		// would fail while it is null.
		mBtn = button;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("mobile", phoneno);
		// The code itself is made by the caller and passed in; the server only sends the text.
		params.put("context", "感谢您注册"+ctx.getResources().getString(R.string.app_name_zh)+"，本次注册验证码为:" + randomAuchcode +","+ctx.getResources().getString(R.string.msg_show));
		mAuthCode.start();
		Http.send("/mer/pub/sendSms.do", params, ctx, false,
				new Action() {
			@Override
			public void execute(AreaContext ct) {
			}

			@Override
			public void errHandle(Exception e) {
				mAuthCode.cancel();
				// cancel does not call onFinish, so the button is restored explicitly to let the
				// user retry at once.
				mAuthCode.onFinish();
				MyToast.showToast(ctx, "网络异常");
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				mAuthCode.cancel();
				mAuthCode.onFinish();
				MyToast.showToast(ctx, "网络不给力");
			}

			@Override
			public void onFinish() {
				super.onFinish();
			}
		});
	}

	/**
	 * 向服务器获取认证验证码,是做付款时获取的验证
	 */
	public void reqAuthHttp(final Context context, Button button, String preOrderno,
			String totalAmount, String cardNo, String mobile) {
		// The timer starts before mBtn is replaced, so a first tick can still reach the button
		// from an earlier call.
		mAuthCode.start();
		mBtn = button;
		HashMap<String, String> params = new HashMap<String, String>();

		params.put("bizCode", "00");
		params.put("bizName", "PURCHASE");
		params.put("orderNo", preOrderno);
		params.put("amount", totalAmount);
		params.put("cardNo", cardNo);
		params.put("mobile", mobile);

		Http.send("/mer/pub/sendSmsValidate.do", params, context, false,
				new Action() {
			@Override
			public void execute(AreaContext ctx) {
				// Only "true" or "false" in the succeed header gets handled; any other value or a
				// missing header leaves the countdown running with no message.
				String strSucceed = ctx.getOut().getHeader("succeed");
				if ("true".equals(strSucceed)) {
					MyToast.showToast(context, "已向你手机发送短信验证码");
				} else if ("false".equals(strSucceed)) {
					mAuthCode.cancel();
					mAuthCode.onFinish();
					MyToast.showToast(context, ctx.getOut().getHeader("errMsg"));
				}
			}

			@Override
			public void errHandle(Exception e) {
				mAuthCode.cancel();
				mAuthCode.onFinish();
				MyToast.showToast(context, "网络异常");
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				mAuthCode.cancel();
				mAuthCode.onFinish();
				MyToast.showToast(context, "网络不给力");
			}
		});
	}
	@Override
	public void onFinish() {// 计时完毕时触发
		// Unlocks the button after the countdown or after an explicit stop on failure.
		mBtn.setBackgroundResource(R.drawable.btn_yellow_selector);
		mBtn.setClickable(true);
		mBtn.setText("重新获取");
	}
	@Override
	public void onTick(long millisUntilFinished) {// 计时过程显示
		mBtn.setBackgroundResource(R.drawable.btn_login_normal);
		mBtn.setClickable(false);
		// Integer division drops the remainder: 59500 ms left shows "59s重新获取".
		mBtn.setText(millisUntilFinished / 1000 + "s重新获取");
		
	}
}
