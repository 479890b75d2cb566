/*
 * Changes the signed-in user's login password. The confirm button reads the old, new and repeated
 * passwords. It passes them, with the user's stored codeWord, to AllInputJudge.updatePsswdJudge
 * and calls updatePwd only when that returns true. updatePwd encrypts both passwords with
 * EncRSA.EncPass and posts merUpdateLoginPwd. On success it opens LoginAct and closes this screen,
 * so the user must sign in again.
 */
package com.albeza.bpaybox.user.center;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.albeza.bpaybox.base.act.BaseAct;
import com.albeza.bpaybox.custom.view.MyToast;
import com.albeza.bpaybox.home.zft.R;
import com.albeza.bpaybox.http.Http;
import com.albeza.bpaybox.login.LoginAct;
import com.albeza.bpaybox.newrsa.EncRSA;
import com.albeza.bpaybox.pub.Session;
import com.albeza.bpaybox.pub.action.Action;
import com.albeza.bpaybox.pub.map.AreaContext;
import com.albeza.bpaybox.utils.AllInputJudge;
import com.albeza.bpaybox.utils.Constants;

import java.util.HashMap;

/**
 * 修改登录密码，成功后重新登录
 */
public class UpdateUserPwdAct extends BaseAct {

	private EditText mEdtxtOldPwd;
	private EditText mEdtxtNewPwd;
	private EditText mEdtxtNewPwdAgain;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update_user_pwd_act);
		onViewStrToBackAndHome(this, "修改密码", false);
		mEdtxtOldPwd = (EditText) findViewById(R.id.update_pwd_edtxt_old);
		mEdtxtNewPwd = (EditText) findViewById(R.id.update_pwd_edtxt_new);
		mEdtxtNewPwdAgain = (EditText) findViewById(R.id.update_pwd_edtxt_new_again);
		Button btnSure = (Button) findViewById(R.id.update_pwd_btn_sure);
		btnSure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String oldPwd = mEdtxtOldPwd.getText().toString().trim();
				String newPwd = mEdtxtNewPwd.getText().toString().trim();
				String newPwdAgain = mEdtxtNewPwdAgain.getText().toString().trim();
				// Every input rule lives in updatePsswdJudge; codeWord is read from the session
				// user at the moment of the tap, not cached in onCreate.
				if (AllInputJudge.getInstance().updatePsswdJudge(UpdateUserPwdAct.this, Session.getSession().getUser().getString("codeWord"), oldPwd, newPwd, newPwdAgain)) {
					updatePwd(oldPwd, newPwd);
				}
			}
		});
	}

	private void updatePwd(String oldPwd, String newPwd) {
		String encOldPwd = null;
		String encNewPwd = null;
		try {
			encOldPwd = EncRSA.EncPass(oldPwd);
			encNewPwd = EncRSA.EncPass(newPwd);
		} catch (Exception e) {
			e.printStackTrace();
		}
		HashMap<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("tradeId", "merUpdateLoginPwd");
		paramMap.put("oldPwd", encOldPwd);
		paramMap.put("newPwd", encNewPwd);
		// The server decides whether the old password is correct; its answer arrives in the
		// succeed and errMsg headers handled below.
		Http.send(Constants.UPDATE_PWD_URL, paramMap, this, true, new Action() {
			@Override
			public void execute(AreaContext ctx) {
				if ("true".equals(ctx.getOut().getHeader("succeed"))) {
					MyToast.showToast(UpdateUserPwdAct.this, "密码修改成功，请重新登录");
					Intent intent = new Intent(UpdateUserPwdAct.this, LoginAct.class);
					// With FLAG_ACTIVITY_CLEAR_TOP, if LoginAct is already in the back stack,
					// every activity above it is closed and the existing LoginAct is brought to
					// the front.
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					finish();
				} else if ("false".equals(ctx.getOut().getHeader("succeed"))) {
					MyToast.showNetToast(UpdateUserPwdAct.this, ctx.getOut().getHeader("errMsg"), false);
				}
			}

			@Override
			public void errHandle(Exception e) {
				e.printStackTrace();
			}
		});
	}
}
