/*
 * Shows the usage agreement. When the screen is opened with an account extra, pressing accept
 * records acceptance and moves on to the next screen; without an account it only closes. onCreate
 * reads the account and password extras that accept() checks later.
 */
package com.albeza.bpaybox.agreement;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.albeza.bpaybox.base.act.BaseAct;
import com.albeza.bpaybox.home.MainHomeAct;
import com.albeza.bpaybox.home.zft.R;
import com.albeza.bpaybox.pub.Session;
import com.albeza.bpaybox.user.center.UpdateUserPwdAct;
import com.albeza.bpaybox.utils.SharedPreStorageMgr;

/**
 * 使用协议：登录进入时同意后继续登录流程，注册进入时只显示
 */
public class AgreementAct extends BaseAct {

	/**
	 * Account from the accK extra. Null or empty means the screen was opened only to show the
	 * agreement.
	 */
	private String acc;
	private String pwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.agreement_act);
		onViewStrToBackAndHome(this, "使用协议", false);
		acc = getIntent().getStringExtra("accK");
		pwd = getIntent().getStringExtra("pwdK");
		Button btnAccept = (Button) findViewById(R.id.agreement_btn_accept);
		btnAccept.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				accept();
			}
		});
	}

	private void accept() {
		if (!TextUtils.isEmpty(acc)) {
			SharedPreStorageMgr.getIntance().saveBooleanValue("agreement", this, Session.getSession().getUser().getString("posName"), true);
			// A fixed password value on any account except one excluded account opens the
			// password-change screen instead of home.
			if ("888888".equals(pwd) && !acc.equals("15888888888")) {
				mIntent = new Intent(this, UpdateUserPwdAct.class);
			} else {
				mIntent = new Intent(this, MainHomeAct.class);
				// CLEAR_TOP reuses an existing home screen and drops the screens above it. isLogin
				// tells the home fragments that the user is logged in.
				mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				mIntent.putExtra("isLogin", true);
			}
			startActivity(mIntent);
		}
		// Runs in both branches, so the agreement never stays on the back stack.
		finish();
	}
}
