/*
 * Covers the two ways a password changes. A first sign-in with an initial password is routed
 * through the terms to the change screen, and a forgotten password is reset by answering the
 * security question. Each case then shows the old password refused and the new one accepted.
 */
package com.albeza.bpaybox;

import static org.junit.Assert.*;

import android.content.Intent;

import com.albeza.bpaybox.agreement.AgreementAct;
import com.albeza.bpaybox.home.zft.R;
import com.albeza.bpaybox.login.LoginAct;
import com.albeza.bpaybox.user.center.ForgetPwdAct;
import com.albeza.bpaybox.user.center.UpdateUserPwdAct;

import org.junit.Test;

public class PasswordTest extends AppTestBase {

	@Test
	public void initialPasswordMustBeChangedThenTheNewOneSignsIn() throws Exception {
		// Signing in with 888888 must open the terms screen rather than home, and accepting the
		// terms opens the password change.
		AgreementAct a = clickTo(login(start(LoginAct.class, new Intent()), "13912345678", "888888"), R.id.login_bt, AgreementAct.class);
		UpdateUserPwdAct u = clickTo(a, R.id.agreement_btn_accept, UpdateUserPwdAct.class);
		changePassword(u, "888888", "abc654321", "abc654321");
		LoginAct l = next(u, LoginAct.class);
		assertEquals("密码修改成功，请重新登录", toast());
		assertTrue(u.isFinishing());
		click(login(l, "13912345678", "888888"), R.id.login_bt);
		waitFor(() -> "登录密码错误".equals(toast()));
		signIn("13912345678", "abc654321");
	}

	@Test
	public void forgottenPasswordIsResetByTheSecurityAnswer() throws Exception {
		// no public key in the session, as after MyDialog's LoginAct outlives the destroyed home screen
		LoginAct l = start(LoginAct.class, new Intent());
		final ForgetPwdAct f = clickTo(l, R.id.find_pwd_text, ForgetPwdAct.class);
		type(f, R.id.forget_pwd_edtxt_mobile, "15011112222");
		// Tapping the question field opens a list dialog, and the picked question becomes the
		// field's text.
		click(f, R.id.forget_pwd_txt_question);
		pick("您就读的小学？");
		assertEquals("您就读的小学？", text(f, R.id.forget_pwd_txt_question));
		type(f, R.id.forget_pwd_edtxt_answer, "实验小学");
		type(f, R.id.forget_pwd_edtxt_new, "new654321");
		type(f, R.id.forget_pwd_edtxt_new_again, "new654321");
		click(f, R.id.forget_pwd_btn_sure);
		// A wrong answer only toasts and keeps the screen open for another try.
		waitFor(() -> "密保问题或答案错误".equals(toast()));
		assertFalse(f.isFinishing());
		type(f, R.id.forget_pwd_edtxt_answer, "育才小学");
		click(f, R.id.forget_pwd_btn_sure);
		waitFor(() -> f.isFinishing());
		assertEquals("密码重置成功，请重新登录", toast());
		click(login(l, "15011112222", "qwe123456"), R.id.login_bt);
		waitFor(() -> "登录密码错误".equals(toast()));
		signIn("15011112222", "new654321");
	}
}
