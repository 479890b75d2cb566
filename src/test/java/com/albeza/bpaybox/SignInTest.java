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
import org.robolectric.shadows.ShadowAlertDialog;

public class SignInTest extends AppTestBase {

	private static LoginAct fill(String acc, String pwd) {
		LoginAct l = start(LoginAct.class, new Intent());
		type(l, R.id.login_account, acc);
		type(l, R.id.login_pwd, pwd);
		type(l, R.id.login_edtxt_random, RandomView.getInstance().getCode());
		return l;
	}

	@Test
	public void tileAsksToSignInThenSignsInThroughTheTerms() throws Exception {
		MainHomeAct home = start(MainHomeAct.class, new Intent());
		click(home, R.id.main_btn_receive);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您还没有登录，请先登录", shadowOf(d).getMessage().toString());
		assertNull(shadowOf(home).getNextStartedActivity());
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		LoginAct l = next(home, LoginAct.class);
		assertTrue(home.isFinishing());
		type(l, R.id.login_account, "13800138000");
		type(l, R.id.login_pwd, "abc12345");
		type(l, R.id.login_edtxt_random, RandomView.getInstance().getCode().toUpperCase());
		click(l, R.id.login_bt);
		AgreementAct a = next(l, AgreementAct.class);
		assertEquals("西单便利店", Session.getSession().getUser().getString("posName"));
		assertEquals("898100058120001", Session.getSession().getUser().getString("merchantNo"));
		assertEquals("10000001", Session.getSession().getUser().getString("terminalNo"));
		click(a, R.id.agreement_btn_accept);
		Intent i = nextIntent(a);
		assertTrue(i.getBooleanExtra("isLogin", false));
		home = start(MainHomeAct.class, i);
		click(home, R.id.main_btn_more);
		assertEquals(MoreAct.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void termsAreAskedOnceAndShownReadOnlyFromRegistration() throws Exception {
		signIn("13800138000", "abc12345");
		LoginAct l = fill("13800138000", "abc12345");
		click(l, R.id.login_bt);
		assertEquals(MainHomeAct.class.getName(), nextIntent(l).getComponent().getClassName());
		RegAct r = start(RegAct.class, new Intent());
		click(r, R.id.reg_text_agreement);
		AgreementAct a = next(r, AgreementAct.class);
		click(a, R.id.agreement_btn_accept);
		assertTrue(a.isFinishing());
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void wrongPasswordOrCaptchaShowsTheErrorAndOpensNothing() throws Exception {
		LoginAct l = fill("13800138000", "abc99999");
		String code = RandomView.getInstance().getCode();
		click(l, R.id.login_bt);
		waitFor(() -> "登录密码错误".equals(toast()));
		assertNull(shadowOf(l).getNextStartedActivity());
		assertNotEquals(code, RandomView.getInstance().getCode());
		type(l, R.id.login_pwd, "abc12345");
		type(l, R.id.login_edtxt_random, code);
		click(l, R.id.login_bt);
		assertEquals("请输入正确的附加码", toast());
		assertNull(shadowOf(l).getNextStartedActivity());
	}

	@Test
	public void inputChecksStopSignInAndPasswordChange() throws Exception {
		String[][] login = { { "", "abc12345", "请输入账号(手机号)" }, { "12800138000", "abc12345", "请输入正确的手机号" },
				{ "13800138000", "", "请输入密码" }, { "13800138000", "abc12", "密码为6-20位字母和数字组合" } };
		LoginAct l = start(LoginAct.class, new Intent());
		for (String[] c : login) {
			type(l, R.id.login_account, c[0]);
			type(l, R.id.login_pwd, c[1]);
			type(l, R.id.login_edtxt_random, RandomView.getInstance().getCode());
			click(l, R.id.login_bt);
			assertEquals(c[2], toast());
		}
		String[][] change = { { "", "abc123456", "abc123456", "请输入原密码" }, { "88888", "abc123456", "abc123456", "密码为6-20位字母和数字组合" },
				{ "888888", "", "", "请输入新密码" }, { "888888", "12345678", "12345678", "密码为6-20位字母和数字组合" },
				{ "888888", "abc123456", "abc123457", "两次输入的新密码不一致" } };
		UpdateUserPwdAct u = start(UpdateUserPwdAct.class, new Intent());
		for (String[] c : change) {
			type(u, R.id.update_pwd_edtxt_old, c[0]);
			type(u, R.id.update_pwd_edtxt_new, c[1]);
			type(u, R.id.update_pwd_edtxt_new_again, c[2]);
			click(u, R.id.update_pwd_btn_sure);
			assertEquals(c[3], toast());
		}
		assertNull(shadowOf(l).getNextStartedActivity());
		assertNull(shadowOf(u).getNextStartedActivity());
	}

	@Test
	public void hiddenPanelPointsTheAppAtAServer() throws Exception {
		AbstractHttp.setBaseUrl("http://127.0.0.1:1");
		LoginAct l = start(LoginAct.class, new Intent());
		View panel = l.findViewById(R.id.ip_parent);
		type(l, R.id.login_pwd, "11011912");
		assertNotEquals(View.VISIBLE, panel.getVisibility());
		type(l, R.id.login_pwd, "110119120");
		assertEquals(View.VISIBLE, panel.getVisibility());
		type(l, R.id.ip, server.baseUrl());
		type(l, R.id.ip2, server.baseUrl());
		click(l, R.id.ip_sure);
		assertEquals(server.baseUrl(), AbstractHttp.BASE_URL);
		assertEquals(server.baseUrl(), AbstractHttp.BASE_URL2);
		assertNotEquals(View.VISIBLE, panel.getVisibility());
		type(l, R.id.login_account, "13800138000");
		type(l, R.id.login_pwd, "abc12345");
		type(l, R.id.login_edtxt_random, RandomView.getInstance().getCode());
		click(l, R.id.login_bt);
		assertEquals(AgreementAct.class.getName(), nextIntent(l).getComponent().getClassName());
	}
}
