/*
 * Shows a payment-method screen with two tappable rows: tapping one sets a marker tag on the
 * card-swipe row and starts either the card-swipe screen or the quick-pay screen. reqHttp sends
 * the session's order number to the server and copies the returned order number, amount and
 * transaction type back into the session. It then reads that marker tag to decide which screen to
 * open, so a row must have been tapped before its reply arrives. Failures are reported as toasts.
 */
package com.albeza.bpaybox.receive.debt;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.albeza.bpaybox.base.act.BaseAct;
import com.albeza.bpaybox.custom.view.MyToast;
import com.albeza.bpaybox.home.zft.R;
import com.albeza.bpaybox.http.Http;
import com.albeza.bpaybox.pub.Session;
import com.albeza.bpaybox.pub.action.Action;
import com.albeza.bpaybox.pub.map.AreaContext;

import java.util.HashMap;

/**
 * @desc：支付方式
 */
public class QuickSwipAct extends BaseAct implements View.OnClickListener
{
	/**
	 * Besides being clickable, this row's tag records which option was chosen, for reqHttp's
	 * callback to read.
	 */
	private LinearLayout				mPosLayout;
	private LinearLayout				mQuickPayLayout;


	private Intent						mIntent;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.quickswip_act);

		onViewStrToBackAndHome(this, "支付方式", false);

		initView();
		setInitView();
	}
	private void initView()
	{
		mPosLayout          = (LinearLayout) findViewById(R.id.quickswip_act_llayout_pos);
		mQuickPayLayout     = (LinearLayout) findViewById(R.id.quickswip_act_llayout_quick);

	}

	private void setInitView()
	{
		mPosLayout.setOnClickListener(this);
		mQuickPayLayout.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.quickswip_act_llayout_pos://刷卡支付
			String strPayMethod=Session.getSession().getAct().getString("payMethod");  //获取支付类型
			strPayMethod.equals("");
			// The tag must be set before any server reply is handled, because reqHttp's callback
			// branches on it.
			mPosLayout.setTag("pos");
			mIntent = new Intent(this,SwipAct.class);
			startActivity(mIntent);   //直接进入刷卡页面
			break;
		case R.id.quickswip_act_llayout_quick://快捷支付
			// The tag is written on mPosLayout even for the quick option, since the callback reads
			// only that view's tag.
			mPosLayout.setTag("quickpayment");
			mIntent = new Intent(this,QuickPayAct.class);
			startActivity(mIntent);
			break;
		default:
			break;
		}
	}


	//刷卡先调接口
	private void reqHttp() {
		HashMap<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("orderNo", Session.getSession().getAct().getString("orderNo"));
		Http.send("/mer/module/find.do",
				paramMap,
				this,
				true,
				new Action() {

					@SuppressWarnings("unchecked")
					@Override
					public void execute(AreaContext ctx) {

						// Stored in the session's act store so that the next screen can read the
						// order data.
						Session.getSession().getAct().set("orderNo", ctx.getOut().get("orderNo"));  //订单号
						Session.getSession().getAct().set("transAmount", ctx.getOut().get("transAmount"));  //金额
						Session.getSession().getAct().set("transType", ctx.getOut().get("transType"));  //交易类型

						// Relies on onClick having set the tag first; with a tag other than the
						// two values, no screen starts.
						if(mPosLayout.getTag().equals("pos")) {
							mIntent = new Intent(QuickSwipAct.this,SwipAct.class);
							startActivity(mIntent);
						} else if(mPosLayout.getTag().equals("quickpayment"))	{
							mIntent = new Intent(QuickSwipAct.this,QuickPaymentAct.class);
							startActivity(mIntent);
						}
					}

					@Override
					public void errHandle(Exception e) {
						// Local processing errors and network failures show different string
						// resources, so the two cases can be told apart.
						MyToast.showToast(QuickSwipAct.this, getResources().getString(R.string.eCli6001));
					}


					@Override
					public void onFailure(Throwable error, String content) {

						super.onFailure(error, content);
						MyToast.showToast(QuickSwipAct.this, getResources().getString(R.string.eCli5005));


					}
				});
	}

}
