/*
 * Payment screen without a card swipe: the user enters card number, reserved mobile and an SMS
 * code, and reqPay sends them with the order number and amount. The order comes from a server
 * request when the screen opens with an amountK extra, and from the session's act map otherwise.
 * Both buttons share the card and mobile checks. The code button hands the data to AuthCode to
 * request the SMS code. The pay button posts the payment and moves to a success or failure screen,
 * passing results through the act map.
 */
package com.albeza.bpaybox.receive.debt;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.albeza.bpaybox.base.act.BaseAct;
import com.albeza.bpaybox.custom.view.MyToast;
import com.albeza.bpaybox.home.zft.R;
import com.albeza.bpaybox.http.Http;
import com.albeza.bpaybox.pub.Session;
import com.albeza.bpaybox.pub.action.Action;
import com.albeza.bpaybox.pub.map.AreaContext;
import com.albeza.bpaybox.register.AuthCode;
import com.albeza.bpaybox.utils.AccountPwdTools;
import com.albeza.bpaybox.utils.CardTools;
import com.albeza.bpaybox.utils.Constants;
import com.albeza.bpaybox.utils.MyLogger;

import java.util.HashMap;

/**
 * 快捷支付：输入卡号、预留手机号和短信验证码，无需刷卡
 */
public class QuickPaymentAct extends BaseAct implements View.OnClickListener {

	private TextView mTxtOrderNo, mTxtAmount;
	private EditText mEdtxtCardNo, mEdtxtMobile, mEdtxtCode;
	private Button mBtnCode, mBtnPay;

	/**
	 * Starts empty and, on the amountK path, stays empty until the reply to reqOrderId arrives.
	 */
	String orderNo = ""; // 订单号
	/**
	 * Taken from the amountK extra or from the session, and shown with 元 appended.
	 */
	String amount; // 交易金额

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.quickpayment_act);
		onViewStrToBackAndHome(this, "快捷支付", false);
		bindWidget();
		setWidget();
	}

	@Override
	public void bindWidget() {
		super.bindWidget();
		mTxtOrderNo = (TextView) findViewById(R.id.quickpayment_txt_orderno);
		mTxtAmount = (TextView) findViewById(R.id.quickpayment_txt_amount);
		mEdtxtCardNo = (EditText) findViewById(R.id.quickpayment_edtxt_cardno);
		mEdtxtMobile = (EditText) findViewById(R.id.quickpayment_edtxt_mobile);
		mEdtxtCode = (EditText) findViewById(R.id.quickpayment_edtxt_code);
		mBtnCode = (Button) findViewById(R.id.quickpayment_btn_code);
		mBtnPay = (Button) findViewById(R.id.quickpayment_btn_pay);
	}

	@Override
	public void setWidget() {
		super.setWidget();
		mBtnCode.setOnClickListener(this);
		mBtnPay.setOnClickListener(this);
		amount = getIntent().getStringExtra("amountK");
		// The presence of the extra picks the path, not its value; an empty string still triggers
		// the order request.
		if (amount != null) { // 收款界面进入：先获取订单号
			reqOrderId();
		} else { // 网页订单
			// getString turns missing session values into empty strings, so the amount label never
			// shows null on this path.
			orderNo = Session.getSession().getAct().getString("orderNo");
			amount = Session.getSession().getAct().getString("transAmount");
			mTxtOrderNo.setText(orderNo);
		}
		mTxtAmount.setText(amount + "元");
	}

	@Override
	public void onClick(View v) {
		String cardNo = mEdtxtCardNo.getText().toString().trim();
		String mobile = mEdtxtMobile.getText().toString().trim();
		// These checks run before the switch, so both buttons need a non-empty card number and a
		// mobile that CardTools.mobile accepts.
		if (TextUtils.isEmpty(cardNo)) {
			MyToast.showToast(this, "请输入银行卡号");
			return;
		}
		if (!CardTools.mobile(mobile)) {
			MyToast.showToast(this, "请输入正确的手机号码");
			return;
		}
		switch (v.getId()) {
		case R.id.quickpayment_btn_code: // 获取短信验证码
			// The current order number, amount, card and mobile go to AuthCode along with the
			// button.
			AuthCode.getInstance().reqAuthHttp(this, mBtnCode, orderNo, amount, cardNo, mobile);
			break;
		case R.id.quickpayment_btn_pay:
			String code = mEdtxtCode.getText().toString().trim();
			// The code is checked only for the pay button; reqPay runs only when AccountPwdTools
			// returns true.
			if (AccountPwdTools.authCodeIsok(this, code)) {
				reqPay(cardNo, mobile, code);
			}
			break;
		}
	}

	/** 获取订单号 */
	private void reqOrderId() {
		// The logged-in posMobile identifies the user. A succeed value other than true or false
		// leaves the order number unchanged and shows no message.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("userName", Session.getSession().getUser().getString("posMobile"));
		Http.send(Constants.REQ_ORDERID_URL, params, this, true, new Action() {
			@Override
			public void execute(AreaContext ctx) {
				if ("true".equals(ctx.getOut().getHeader("succeed"))) {
					orderNo = ctx.getOut().get("orderId");
					mTxtOrderNo.setText(orderNo);
				} else if ("false".equals(ctx.getOut().getHeader("succeed"))) {
					MyToast.showNetToast(QuickPaymentAct.this, ctx.getOut().getHeader("errMsg"), false);
				}
			}

			@Override
			public void errHandle(Exception e) {
				e.printStackTrace();
			}
		});
	}

	/** 快捷支付 */
	private void reqPay(String cardNo, String mobile, String code) {
		HashMap<String, String> params = new HashMap<String, String>();
		// tradeId selects the fast-pay operation; the payer's mobile and the merchant's posMobile
		// are both sent.
		params.put("tradeId", "fastPay");
		params.put("orderNo", orderNo);
		params.put("amount", amount);
		params.put("cardNo", cardNo);
		params.put("mobile", mobile);
		params.put("validateCode", code);
		params.put("loginMobile", Session.getSession().getUser().getString("posMobile"));
		params.put("merchantNo", Session.getSession().getUser().getString("merchantNo"));
		Http.sendQuickPayPost(Constants.QUICKPAYMENT_URL, params, this, true, new Action() {
			@Override
			public void execute(AreaContext ctx) {
				MyLogger.aLog().i("fastPay succeed=" + ctx.getOut().getHeader("succeed"));
				// On success, the reply fields and the merchant's posName are stored in the act
				// map before TradeFinishAct starts, so they are in place when it opens.
				if ("true".equals(ctx.getOut().getHeader("succeed"))) {
					Session.getSession().getAct().set("transType", ctx.getOut().get("transType"));
					Session.getSession().getAct().set("orderId", ctx.getOut().get("orderId"));
					Session.getSession().getAct().set("amount", ctx.getOut().get("amount"));
					Session.getSession().getAct().set("transTime", ctx.getOut().get("transTime"));
					Session.getSession().getAct().set("cardNo", ctx.getOut().get("cardNo"));
					Session.getSession().getAct().set("posMid", ctx.getOut().get("posMid"));
					Session.getSession().getAct().set("terminalNo", ctx.getOut().get("terminalNo"));
					Session.getSession().getAct().set("bjournal", ctx.getOut().get("bjournal"));
					Session.getSession().getAct().set("partnerName", Session.getSession().getUser().getString("posName"));
					startActivity(new Intent(QuickPaymentAct.this, TradeFinishAct.class));
				} else {
					// A declined payment keeps the server's errMsg, whereas the two error paths
					// below use the fixed eCli5001 text.
					Session.getSession().getAct().set("errMsgK", ctx.getOut().getHeader("errMsg"));
					startActivity(new Intent(QuickPaymentAct.this, TradeFailureFinishAct.class));
				}
			}

			@Override
			public void errHandle(Exception e) {
				e.printStackTrace();
				// Parse and execute errors reuse the failure override below, so they also end on
				// the failure screen.
				onFailure(e, null);
			}

			@Override
			public void onFailure(Throwable error, String content) {
				// super runs first, then the generic message is set and the failure screen opens.
				super.onFailure(error, content);
				Session.getSession().getAct().set("errMsgK", getString(R.string.eCli5001));
				startActivity(new Intent(QuickPaymentAct.this, TradeFailureFinishAct.class));
			}
		});
	}
}
