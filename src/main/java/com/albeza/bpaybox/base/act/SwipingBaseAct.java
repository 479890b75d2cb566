/*
 * Base for card-swipe screens. onCreate reads the amount and source-screen extras; setParentView
 * then inflates the swipe panel into the subclass's own layout and wires the swipe button and the
 * password field. Swiping hands the shared handler to the device controller, which sends the card
 * number back as message 1. Tapping the password field opens the numeric keyboard, which writes
 * into that field. setParentView must run after setContentView, and the widget fields stay null
 * until it does.
 */
package com.albeza.bpaybox.base.act;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.albeza.bpaybox.device.util.SmallDeviceController;
import com.albeza.bpaybox.home.zft.R;
import com.albeza.bpaybox.keyboard.KeyBoard;

/**
 * 小刷卡器刷卡界面的基类：金额、卡号（刷卡）、密码（数字键盘）、下一步。
 * 金额取自启动意图的 amountK，来源界面取自 intentK。
 */
public class SwipingBaseAct extends BaseAct {

	protected Button mBtnStepNext;
	protected TextView mEdPassword;
	protected TextView mTxtvewBankAccount;
	protected String tradeMoney;
	protected String intentFlag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tradeMoney = getIntent().getStringExtra("amountK");
		intentFlag = getIntent().getStringExtra("intentK");
		// Set to an empty string so subclasses can compare it without null checks.
		if (intentFlag == null) {
			intentFlag = "";
		}
	}

	public void setParentView(final Activity act, String label) {
		ViewGroup content = (ViewGroup) act.findViewById(android.R.id.content);
		// Adds the panel to the layout's root view group when there is one, otherwise to the
		// content frame itself.
		ViewGroup parent = content.getChildAt(0) instanceof ViewGroup ? (ViewGroup) content.getChildAt(0) : content;
		View v = act.getLayoutInflater().inflate(R.layout.swiping_base_view, parent, false);
		parent.addView(v);
		((TextView) v.findViewById(R.id.swiping_money)).setText(label + tradeMoney + "元");
		mTxtvewBankAccount = (TextView) v.findViewById(R.id.swiping_card_no);
		mEdPassword = (TextView) v.findViewById(R.id.swiping_password);
		mBtnStepNext = (Button) v.findViewById(R.id.swiping_next);
		v.findViewById(R.id.swiping_swipe).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				SmallDeviceController.getInstance().swippingCard(act, handler);
			}
		});
		mEdPassword.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				KeyBoard.createKeyBoard(act, mEdPassword, "");
			}
		});
	}

	protected Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// what=1 carries the card number as a String in obj; other codes are ignored here.
			case 1:// 卡号
				mTxtvewBankAccount.setText((String) msg.obj);
				break;
			}
		}
	};
}
