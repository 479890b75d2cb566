/*
 * Covers signing in: a tile tapped without a session asks to sign in, and the first sign-in passes
 * through the terms screen. The tests also check that the terms are asked only once and are
 * read-only from registration, that a wrong password or captcha is refused, and that input checks
 * stop both sign-in and password change. The last test opens the hidden panel, reached by typing
 * into the password field, which rewrites both static base URLs in AbstractHttp.
 * Session.getSession() is read to confirm the signed-in user's fields.
 */
package com.albeza.bpaybox;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import com.albeza.bpaybox.agreement.AgreementAct;
import com.albeza.bpaybox.home.MainHomeAct;
import com.albeza.bpaybox.home.zft.R;
import com.albeza.bpaybox.http.AbstractHttp;
import com.albeza.bpaybox.login.LoginAct;
import com.albeza.bpaybox.more.info.MoreAct;
import com.albeza.bpaybox.pub.Session;
import com.albeza.bpaybox.register.RegAct;
import com.albeza.bpaybox.user.center.UpdateUserPwdAct;
import com.albeza.bpaybox.utils.RandomView;

import org.junit.Test;

public class SignInTest extends AppTestBase {

	@Test
	public void tileAsksToSignInThenSignsInThroughTheTerms() throws Exception {
		MainHomeAct home = start(MainHomeAct.class, new Intent());
		click(home, R.id.main_btn_receive);
		// The prompt appears as a dialog and no screen opens until its positive button is pressed.
		assertEquals("您还没有登录，请先登录", message());
		assertNull(shadowOf(home).getNextStartedActivity());
		press(AlertDialog.BUTTON_POSITIVE);
		LoginAct l = next(home, LoginAct.class);
		// Home finishes itself once it has opened the sign-in screen.
		assertTrue(home.isFinishing());
		login(l, MOBILE, PASSWORD);
		// The captcha is read from the RandomView singleton, and its upper-case form is accepted.
		type(l, R.id.login_edtxt_random, RandomView.getInstance().getCode().toUpperCase());
		AgreementAct a = clickTo(l, R.id.login_bt, AgreementAct.class);
		// The session user is already filled in while the terms screen is shown, before the terms
		// are accepted.
		assertEquals(SHOP, Session.getSession().getUser().getString("posName"));
		assertEquals(MERCHANT_NO, Session.getSession().getUser().getString("merchantNo"));
		assertEquals(TERMINAL_NO, Session.getSession().getUser().getString("terminalNo"));
		click(a, R.id.agreement_btn_accept);
		Intent i = nextIntent(a);
		assertTrue(i.getBooleanExtra("isLogin", false));
		home = start(MainHomeAct.class, i);
		click(home, R.id.main_btn_more);
		assertEquals(MoreAct.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void termsAreAskedOnceAndShownReadOnlyFromRegistration() throws Exception {
		// merchant() has already signed in and accepted the terms, so this sign-in goes straight
		// to home.
		merchant();
		LoginAct l = login(start(LoginAct.class, new Intent()), MOBILE, PASSWORD);
		click(l, R.id.login_bt);
		nextIntent(l, MainHomeAct.class);
		RegAct r = start(RegAct.class, new Intent());
		AgreementAct a = clickTo(r, R.id.reg_text_agreement, AgreementAct.class);
		click(a, R.id.agreement_btn_accept);
		// Opened from registration, accepting only closes the terms screen and starts nothing.
		assertTrue(a.isFinishing());
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void wrongPasswordOrCaptchaShowsTheErrorAndOpensNothing() throws Exception {
		LoginAct l = login(start(LoginAct.class, new Intent()), MOBILE, "abc99999");
		// The captcha is read before the failed attempt. It must change afterwards, and reusing
		// the old one is refused.
		String code = RandomView.getInstance().getCode();
		click(l, R.id.login_bt);
		waitFor(() -> "登录密码错误".equals(toast()));
		assertNull(shadowOf(l).getNextStartedActivity());
		assertNotEquals(code, RandomView.getInstance().getCode());
		type(l, R.id.login_pwd, PASSWORD);
		type(l, R.id.login_edtxt_random, code);
		click(l, R.id.login_bt);
		assertEquals("请输入正确的附加码", toast());
		assertNull(shadowOf(l).getNextStartedActivity());
	}

	@Test
	public void inputChecksStopSignInAndPasswordChange() throws Exception {
		// Each row holds the mobile, the password and the expected toast. For example, a 128
		// prefix fails the mobile check, and abc12, at five characters, fails the length check.
		String[][] signIns = { { "", "abc12345", "请输入账号(手机号)" }, { "12800138000", "abc12345", "请输入正确的手机号" },
				{ "13800138000", "", "请输入密码" }, { "13800138000", "abc12", "密码为6-20位字母和数字组合" } };
		LoginAct l = start(LoginAct.class, new Intent());
		for (String[] c : signIns) {
			click(login(l, c[0], c[1]), R.id.login_bt);
			assertEquals(c[2], toast());
		}
		// Each row holds the old password, the new one, the repeat and the expected toast. For
		// example, the digits-only 12345678 is refused for lacking letters.
		String[][] change = { { "", "abc123456", "abc123456", "请输入原密码" }, { "88888", "abc123456", "abc123456", "密码为6-20位字母和数字组合" },
				{ "888888", "", "", "请输入新密码" }, { "888888", "12345678", "12345678", "密码为6-20位字母和数字组合" },
				{ "888888", "abc123456", "abc123457", "两次输入的新密码不一致" } };
		UpdateUserPwdAct u = start(UpdateUserPwdAct.class, new Intent());
		for (String[] c : change) {
			changePassword(u, c[0], c[1], c[2]);
			assertEquals(c[3], toast());
		}
		assertNull(shadowOf(l).getNextStartedActivity());
		assertNull(shadowOf(u).getNextStartedActivity());
	}

	@Test
	public void hiddenPanelPointsTheAppAtAServer() throws Exception {
		// The unreachable address means the sign-in at the end can reach the server only through
		// the URLs set in the panel.
		AbstractHttp.setBaseUrl("http://127.0.0.1:1");
		LoginAct l = start(LoginAct.class, new Intent());
		View panel = l.findViewById(R.id.ip_parent);
		// A value one character short of the trigger leaves the panel hidden; only the full value
		// opens it.
		type(l, R.id.login_pwd, "11011912");
		assertNotEquals(View.VISIBLE, panel.getVisibility());
		type(l, R.id.login_pwd, "110119120");
		assertEquals(View.VISIBLE, panel.getVisibility());
		type(l, R.id.ip, server.baseUrl());
		type(l, R.id.ip2, server.baseUrl());
		click(l, R.id.ip_sure);
		// Both base URLs take the typed server, and confirming hides the panel again.
		assertEquals(server.baseUrl(), AbstractHttp.BASE_URL);
		assertEquals(server.baseUrl(), AbstractHttp.BASE_URL2);
		assertNotEquals(View.VISIBLE, panel.getVisibility());
		click(login(l, MOBILE, PASSWORD), R.id.login_bt);
		nextIntent(l, AgreementAct.class);
	}
}
