/*
 * Collects a card number and PIN for a balance query on the small card device, then hands over to
 * BalanceQueryAct. A swipe is started only by the retry button and goes through
 * SmallDeviceController, which is given this screen's handler. Message 1 on that handler puts the
 * card number on screen, and message 2 opens BalanceQueryAct. The next-step button RSA-encrypts
 * the PIN, points the controller at the balance URL and adds the trade id and PIN to the
 * controller's own parameter map before the request.
 */
package com.albeza.bpaybox.checkbalance;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.albeza.bpaybox.base.act.BaseAct;
import com.albeza.bpaybox.device.util.SmallDeviceController;
import com.albeza.bpaybox.home.zft.R;
import com.albeza.bpaybox.keyboard.KeyBoard;
import com.albeza.bpaybox.newrsa.EncRSA;
import com.albeza.bpaybox.pub.Session;
import com.albeza.bpaybox.utils.AllInputJudge;

import java.util.HashMap;
import java.util.Map;

public class BalanceQuerySmallAct extends BaseAct {

	private Button mBtnTryAgainSwipping, mBtnStepNext;
	private LinearLayout mBalancaQueryLayout;
	private TextView mTxtvewBankAccount, mEdPassword;
	private Map<String, String> paramMap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.balance_query_small_act);
		onViewToBackAndHome(this, R.string.balance_check, false);
		initView();
		setInitView();
		setListener();
	}

	private void initView() {
		mTxtvewBankAccount = (TextView) findViewById(R.id.balance_please_card);
		mEdPassword = (TextView) findViewById(R.id.balance_password);
		mBtnTryAgainSwipping = (Button) findViewById(R.id.balance_retry_img);
		mBtnStepNext = (Button) findViewById(R.id.check_next_step);
	}

	private void setInitView() {
	}

	private void setListener() {
		mBtnTryAgainSwipping.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				swippiingCard(BalanceQuerySmallAct.this, handler);
			}
		});

		mEdPassword.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The PIN is typed on the app's own keyboard bound to this field, not the system
				// one.
				KeyBoard.createKeyBoard(BalanceQuerySmallAct.this, mEdPassword, "");
			}
		});

		mBtnStepNext.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String pass = mEdPassword.getText().toString();
				String encAfterPass = null;
				// The request goes ahead only when swipCardJudge returns false for the shown card
				// number and PIN.
				if (!AllInputJudge.getInstance().swipCardJudge(BalanceQuerySmallAct.this,
						mTxtvewBankAccount.getText().toString(), pass)) {
					try {
						// 对密码进行RSA加密
						encAfterPass = EncRSA.EncPass(pass);
					} catch (Exception e) {
						e.printStackTrace();
						// If encryption throws, nothing is sent and no message is shown.
						return;
					}
					SmallDeviceController.getInstance().setHttpUrl("/mer/merQueryBalnce.do", BalanceQuerySmallAct.class);
					// This is the controller's map, so both entries are added to whatever it
					// already holds; the encrypted PIN is passed again as an argument below.
					HashMap<String, String> params = SmallDeviceController.getInstance().getParamMap();
					params.put("tradeId", "merQueryBalnce");
					params.put("cardPwd", encAfterPass);
					SmallDeviceController.getInstance().requestHttp(BalanceQuerySmallAct.this, handler, encAfterPass);
				}
			}
		});
	}

	public void swippiingCard(Context ctx, Handler handler) {
		SmallDeviceController.getInstance().swippingCard(ctx, handler);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Returning to this screen, for example from BalanceQueryAct, clears the card number and
		// PIN so a new swipe and entry are needed.
		mTxtvewBankAccount.setText("");
		mEdPassword.setText("");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Same act map that BalanceQueryAct reads its result from.
		Session.getSession().getAct().clear();
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
				case 1 :
					// obj must be a String holding the card number to show.
					mTxtvewBankAccount.setText((String)msg.obj);
					break;
				case 2:
					// The query result reaches BalanceQueryAct through the session, not the
					// intent, which carries no extras.
					Intent intent = new Intent(BalanceQuerySmallAct.this, BalanceQueryAct.class);
					startActivity(intent);
					break;
			}
		};
	};
}
