package com.albeza.bpaybox;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.albeza.bpaybox.agreement.AgreementAct;
import com.albeza.bpaybox.home.MainHomeAct;
import com.albeza.bpaybox.home.zft.R;
import com.albeza.bpaybox.http.AbstractHttp;
import com.albeza.bpaybox.login.LoginAct;
import com.albeza.bpaybox.utils.RandomView;
import com.albeza.bpaybox.pub.Session;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import stubserver.PlatformServer;

/** Starts the platform replacement on a free loopback port, points the app at it and runs the looper. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected static PlatformServer server;

	@Before
	public void pointAppAtServer() throws Exception {
		if (server == null) server = PlatformServer.start(0);
		AbstractHttp.setBaseUrl(server.baseUrl());
		AbstractHttp.BASE_URL2 = server.baseUrl();
		Session.getSession().clearAll();
		for (String k : new String[] {"reader.card", "reader.pin", "reader.expiry", "reader.ksn", "location.city"})
			System.clearProperty(k);
	}

	/** Runs the main looper (and waits for the HTTP threads) until the condition holds. */
	protected static void waitFor(Callable<Boolean> cond) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.call()) return;
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
			Thread.sleep(20);
		}
	}

	protected static <T extends Activity> T start(Class<T> cls, Intent i) {
		return Robolectric.buildActivity(cls, i).setup().get();
	}

	/** Waits until the activity starts another one and gives its intent. */
	protected static Intent nextIntent(final Activity from) throws Exception {
		final Intent[] got = new Intent[1];
		waitFor(() -> (got[0] = shadowOf(from).getNextStartedActivity()) != null);
		return got[0];
	}

	/** Waits until the activity starts another one, checks its class and starts it as the app would. */
	protected static <T extends Activity> T next(Activity from, Class<T> expected) throws Exception {
		Intent i = nextIntent(from);
		org.junit.Assert.assertEquals(expected.getName(), i.getComponent().getClassName());
		return start(expected, i);
	}

	/** Signs in through LoginAct (captcha read off RandomView), accepting the terms if asked. */
	protected static MainHomeAct signIn(String account, String password) throws Exception {
		LoginAct l = start(LoginAct.class, new Intent());
		type(l, R.id.login_account, account);
		type(l, R.id.login_pwd, password);
		type(l, R.id.login_edtxt_random, RandomView.getInstance().getCode());
		click(l, R.id.login_bt);
		Intent i = nextIntent(l);
		if (i.getComponent().getClassName().equals(AgreementAct.class.getName())) {
			AgreementAct a = start(AgreementAct.class, i);
			click(a, R.id.agreement_btn_accept);
			i = nextIntent(a);
		}
		org.junit.Assert.assertEquals(MainHomeAct.class.getName(), i.getComponent().getClassName());
		return start(MainHomeAct.class, i);
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	protected static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	protected static String text(Activity a, int id) {
		View v = a.findViewById(id);
		return ((TextView) v).getText().toString();
	}
}
