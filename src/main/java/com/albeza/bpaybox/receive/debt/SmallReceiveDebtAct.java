/*
 * Card-swipe payment screen: the next button checks the card number and password, RSA-encrypts the
 * password and passes the request to SmallDeviceController, choosing the pay path or the gather
 * path from how the screen was opened.
 */
package com.albeza.bpaybox.receive.debt;

import android.os.Bundle;
import android.view.View;

import com.albeza.bpaybox.base.act.SwipingBaseAct;
import com.albeza.bpaybox.device.util.SmallDeviceController;
import com.albeza.bpaybox.home.zft.R;
import com.albeza.bpaybox.newrsa.EncRSA;
import com.albeza.bpaybox.pub.Session;
import com.albeza.bpaybox.utils.AllInputJudge;

import java.util.HashMap;

/**
 * 收款刷卡界面
 */
public class SmallReceiveDebtAct extends SwipingBaseAct {

	/**
	 * RSA-encrypted password, set in the click handler and used by reqHttp.
	 */
	String encAfterPass = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.receive_debt_small_act);
		onViewToBackAndHome(this, R.string.receive_debt, false);
		setParentView(this, "收款金额:");
		setListener();
	}

	private void setListener() {
		mBtnStepNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// 获取银行卡号和密码
				String pass = mEdPassword.getText().toString();
				// 银行卡号、密码校验
				if (!AllInputJudge.getInstance().swipCardJudge(SmallReceiveDebtAct.this, mTxtvewBankAccount.getText().toString(), pass)) {
					try {
						encAfterPass = EncRSA.EncPass(pass);
					} catch (Exception e) {
						e.printStackTrace();
						return;
					}
					reqHttp();
				}
			}
		});
	}

	/***************************** 刷卡、设置密码之后、调接口 ***********************************/
	private void reqHttp(){
		// "SwipAct" posts to posPay with the order number and url from the session,
		// "ElectronicSignatureAct" posts to merGather, and any other value sends nothing; both
		// calls pass the encrypted password followed by the amount as their last argument.
		if(intentFlag.equals("SwipAct")){//刷卡进行立即支付接口
			
			SmallDeviceController.getInstance().setHttpUrl("/mer/module/posPay.do", TradeFinishAct.class);
			HashMap<String, String> params = SmallDeviceController.getInstance().getParamMap();
			params.put("orderNo", Session.getSession().getAct().getString("orderNo"));
			params.put("url", Session.getSession().getAct().getString("mczUrl"));
			params.put("amount", tradeMoney);
			params.put("cardPwd", encAfterPass);
			SmallDeviceController.getInstance().requestPayHttp(SmallReceiveDebtAct.this, handler, encAfterPass+tradeMoney);
			
		}else if(intentFlag.equals("ElectronicSignatureAct")){//电子签名进行立即支付接口
			
			SmallDeviceController.getInstance().setHttpUrl("/mer/merGather.do", SwipTradeFinishAct.class);
			HashMap<String, String> params = SmallDeviceController.getInstance().getParamMap();
			params.put("tradeId", "merGather");
			params.put("amount", tradeMoney);
			params.put("cardPwd", encAfterPass);
			SmallDeviceController.getInstance().requestHttp(SmallReceiveDebtAct.this, handler, encAfterPass+tradeMoney);
		}
		
	}

	@Override
	protected void onRestart() {
		// Clears the card number and password so the screen is empty when the user returns to it.
		super.onRestart();
		mTxtvewBankAccount.setText("");
		mEdPassword.setText("");
	}
}
