/*
 * Shows the error message of a failed card payment, read from the session under errMsgK, with one
 * button that returns to the home screen. The back key is consumed, so that button is the only way
 * out.
 */
package com.albeza.bpaybox.receive.debt;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.albeza.bpaybox.base.act.BaseAct;
import com.albeza.bpaybox.home.MainHomeAct;
import com.albeza.bpaybox.home.zft.R;
import com.albeza.bpaybox.pub.Session;

/**交易失败页面*/
public class TradeFailureFinishAct extends BaseAct{
	private TextView txtErrMsg;
	private Button mSure;
	private Intent mIntent;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.swip_trade_failure_finish_act);
		initView();
		setInitView();
	}

	private void initView() {
		txtErrMsg=(TextView) findViewById(R.id.swip_failure_errmsg);
		mSure=(Button) findViewById(R.id.swip_finish_sure);
		// The text is set once during onCreate; a later change to errMsgK does not update it.
		txtErrMsg.setText(Session.getSession().getAct().getString("errMsgK"));
	}

	private void setInitView() {
		mSure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(TradeFailureFinishAct.this, MainHomeAct.class);
				// If MainHomeAct is already in the task, CLEAR_TOP closes the activities above it,
				// including this one.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isIntercept;
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK: // 表示按返回键时的操作
				// Consuming the back key keeps the user on this page until the button is pressed.
				isIntercept=true;
				break;
			default:
				isIntercept=super.onKeyDown(keyCode, event);
				break;
		}
		return isIntercept;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
