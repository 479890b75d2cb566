package com.albeza.bpaybox;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.albeza.bpaybox.agreement.AgreementAct;
import com.albeza.bpaybox.home.zft.R;
import com.albeza.bpaybox.login.LoginAct;
import com.albeza.bpaybox.pub.Session;
import com.albeza.bpaybox.user.center.ForgetPwdAct;
import com.albeza.bpaybox.user.center.UpdateUserPwdAct;
import com.albeza.bpaybox.utils.RandomView;
import com.albeza.bpaybox.welcome.WelcomAct;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class PasswordTest extends AppTestBase {

	@Test
	public void initialPasswordMustBeChangedThenTheNewOneSignsIn() throws Exception {
		LoginAct l = start(LoginAct.class, new Intent());
		type(l, R.id.login_account, "13912345678");
		type(l, R.id.login_pwd, "888888");
		type(l, R.id.login_edtxt_random, RandomView.getInstance().getCode());
		click(l, R.id.login_bt);
		AgreementAct a = next(l, AgreementAct.class);
		click(a, R.id.agreement_btn_accept);
		UpdateUserPwdAct u = next(a, UpdateUserPwdAct.class);
		type(u, R.id.update_pwd_edtxt_old, "888888");
		type(u, R.id.update_pwd_edtxt_new, "abc654321");
		type(u, R.id.update_pwd_edtxt_new_again, "abc654321");
		click(u, R.id.update_pwd_btn_sure);
		l = next(u, LoginAct.class);
		assertEquals("密码修改成功，请重新登录", toast());
		assertTrue(u.isFinishing());
		type(l, R.id.login_account, "13912345678");
		type(l, R.id.login_pwd, "888888");
		type(l, R.id.login_edtxt_random, RandomView.getInstance().getCode());
		click(l, R.id.login_bt);
		waitFor(() -> "登录密码错误".equals(toast()));
		signIn("13912345678", "abc654321");
	}

	@Test
	public void forgottenPasswordIsResetByTheSecurityAnswer() throws Exception {
		start(WelcomAct.class, new Intent());
		waitFor(() -> !Session.getSession().getEnv().getString("loginPubkeys").isEmpty());
		LoginAct l = start(LoginAct.class, new Intent());
		click(l, R.id.find_pwd_text);
		final ForgetPwdAct f = next(l, ForgetPwdAct.class);
		type(f, R.id.forget_pwd_edtxt_mobile, "15011112222");
		click(f, R.id.forget_pwd_txt_question);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		assertEquals("您就读的小学？", text(f, R.id.forget_pwd_txt_question));
		type(f, R.id.forget_pwd_edtxt_answer, "实验小学");
		type(f, R.id.forget_pwd_edtxt_new, "new654321");
		type(f, R.id.forget_pwd_edtxt_new_again, "new654321");
		click(f, R.id.forget_pwd_btn_sure);
		waitFor(() -> "密保问题或答案错误".equals(toast()));
		assertFalse(f.isFinishing());
		type(f, R.id.forget_pwd_edtxt_answer, "育才小学");
		click(f, R.id.forget_pwd_btn_sure);
		waitFor(() -> f.isFinishing());
		assertEquals("密码重置成功，请重新登录", toast());
		signIn("15011112222", "new654321");
	}
}
