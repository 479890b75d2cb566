/*
 * Lets a user reset the login password with a mobile number and the answer to a chosen security
 * question. onCreate binds the inputs and routes both the question label and the confirm button to
 * onClick. Tapping the label opens a list dialog that writes the picked question back into the
 * label. The confirm button validates the inputs and then calls forgetPwd. forgetPwd makes sure
 * loginPubkeys is present in the session, fetching public data first if needed. It then encrypts
 * the new password with EncRSA.EncPass, posts the reset, and closes the screen on success.
 */
package com.albeza.bpaybox.user.center;

import android.app.AlertDialog;
import android.content.DialogInterface;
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
import com.albeza.bpaybox.newrsa.EncRSA;
import com.albeza.bpaybox.pub.Session;
import com.albeza.bpaybox.pub.action.Action;
import com.albeza.bpaybox.pub.map.AreaContext;
import com.albeza.bpaybox.utils.AccountPwdTools;
import com.albeza.bpaybox.utils.Constants;
import com.albeza.bpaybox.utils.StringIsLawful;

import java.util.HashMap;

/**
 * 忘记密码：手机号 + 密保问题答案重设登录密码
 */
public class ForgetPwdAct extends BaseAct implements View.OnClickListener {

	private EditText mEdtxtMobile;
	private TextView mTxtQuestion;
	private EditText mEdtxtAnswer;
	private EditText mEdtxtNewPwd;
	private EditText mEdtxtNewPwdAgain;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forget_pwd_act);
		onViewStrToBackAndHome(this, "找回密码", false);
		mEdtxtMobile = (EditText) findViewById(R.id.forget_pwd_edtxt_mobile);
		mTxtQuestion = (TextView) findViewById(R.id.forget_pwd_txt_question);
		mEdtxtAnswer = (EditText) findViewById(R.id.forget_pwd_edtxt_answer);
		mEdtxtNewPwd = (EditText) findViewById(R.id.forget_pwd_edtxt_new);
		mEdtxtNewPwdAgain = (EditText) findViewById(R.id.forget_pwd_edtxt_new_again);
		mTxtQuestion.setOnClickListener(this);
		((Button) findViewById(R.id.forget_pwd_btn_sure)).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.forget_pwd_txt_question:
			// Declared final so the anonymous listener can index it; which is the position of the
			// tapped row, so the label gets exactly the text shown in the list.
			final CharSequence[] items = getResources().getStringArray(R.array.mibao_questions);
			new AlertDialog.Builder(this).setItems(items, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					mTxtQuestion.setText(items[which]);
				}
			}).show();
			break;
		case R.id.forget_pwd_btn_sure:
			String mobile = mEdtxtMobile.getText().toString().trim();
			// The question is read back from the label that the dialog fills, so it stays empty
			// until a question is chosen or the layout gives the label text.
			String question = mTxtQuestion.getText().toString().trim();
			String answer = mEdtxtAnswer.getText().toString().trim();
			String newPwd = mEdtxtNewPwd.getText().toString().trim();
			String newPwdAgain = mEdtxtNewPwdAgain.getText().toString().trim();
			// Checks run top to bottom and only the first failing one shows a toast, so the user
			// sees one error per tap.
			if (TextUtils.isEmpty(mobile)) {
				MyToast.showToast(this, getString(R.string.eCli0001));
			} else if (!new StringIsLawful().isMobile(mobile)) {
				MyToast.showToast(this, getString(R.string.eCli3001));
			} else if (TextUtils.isEmpty(question)) {
				MyToast.showToast(this, "请选择密保问题");
			} else if (AccountPwdTools.isRes(this, answer)) {
				if (!AccountPwdTools.isRegiestPWD(newPwd)) {
					MyToast.showToast(this, getString(R.string.eCli2004));
				} else if (!newPwd.equals(newPwdAgain)) {
					MyToast.showToast(this, getString(R.string.eCli4003));
				} else {
					forgetPwd(mobile, question, answer, newPwd);
				}
			}
			break;
		default:
			break;
		}
	}

	private void forgetPwd(final String mobile, final String question, final String answer, final String newPwd) {
		// 没有登录公钥时(首页销毁会清空会话)，先获取公共数据，如 LoginAct
		if (Session.getSession().getEnv().get("loginPubkeys") == null) {
			HashMap<String, String> paramMap = new HashMap<String, String>();
			paramMap.put("tradeId", "merPubData");
			paramMap.put("diviDevice", "dot");
			// The public-data request is the first half of a two-step flow; the reset is sent only
			// from this callback, and only when succeed is "true".
			Http.send(Constants.PUBLIC_DATA_URL, paramMap, this, true, new Action() {
				@Override
				public void execute(AreaContext ctx) {
					if ("true".equals(ctx.getOut().getHeader("succeed"))) {
						// Stores the returned loginPubkey under loginPubkeys in the context
						// environment, then calls forgetPwd again with the same arguments to
						// continue to the reset request.
						ctx.getEnv().add("loginPubkeys", ctx.getOut().get("loginPubkey"));
						forgetPwd(mobile, question, answer, newPwd);
					}
				}

				@Override
				public void errHandle(Exception e) {
					e.printStackTrace();
				}
			});
			// Returning here keeps the reset from being sent before the key request has answered;
			// if that request fails, nothing in this method retries it.
			return;
		}
		String encNewPwd = null;
		try {
			encNewPwd = EncRSA.EncPass(newPwd);
		} catch (Exception e) {
			e.printStackTrace();
		}
		HashMap<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("tradeId", "forgetPwd");
		paramMap.put("mobile", mobile);
		paramMap.put("question", question);
		paramMap.put("answer", answer);
		paramMap.put("newPwd", encNewPwd);
		Http.send(Constants.FORGET_URL, paramMap, this, true, new Action() {
			@Override
			public void execute(AreaContext ctx) {
				// succeed is compared as a string, so any value other than "true" or "false",
				// including a missing header, leads to no reaction at all.
				if ("true".equals(ctx.getOut().getHeader("succeed"))) {
					MyToast.showToast(ForgetPwdAct.this, "密码重置成功，请重新登录");
					// Closing returns the user to the screen that opened this one, where they sign
					// in with the new password.
					finish();
				} else if ("false".equals(ctx.getOut().getHeader("succeed"))) {
					MyToast.showNetToast(ForgetPwdAct.this, ctx.getOut().getHeader("errMsg"), false);
				}
			}

			@Override
			public void errHandle(Exception e) {
				e.printStackTrace();
			}
		});
	}
}
