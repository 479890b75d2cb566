/*
 * Checks the launch sequence. WelcomAct loads the public environment data into the session, then
 * after about three seconds opens the guide on first run and home on later runs. Time is advanced
 * by idling the Robolectric main looper.
 */
package com.albeza.bpaybox;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;

import com.albeza.bpaybox.home.MainHomeAct;
import com.albeza.bpaybox.home.zft.R;
import com.albeza.bpaybox.more.info.NewGuideAct;
import com.albeza.bpaybox.pub.Session;
import com.albeza.bpaybox.welcome.WelcomAct;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class StartUpTest extends AppTestBase {

	@Test
	public void welcomeLoadsPublicDataThenOpensTheGuide() throws Exception {
		// The clock is read before launch, so the wait is measured from when welcome started.
		long t0 = SystemClock.uptimeMillis();
		WelcomAct w = welcome();
		assertEquals("1", Session.getSession().getEnv().getString("hsmMerKeyGroup"));
		assertEquals(server.baseUrl() + "/download/update.apk", Session.getSession().getEnv().getString("ver_downloadUrl"));
		List<Map<String, String>> amounts = Session.getSession().getEnv().get("mobileChargeAmounts");
		// The environment holds five top-up amounts, the fifth being 300.
		assertEquals(5, amounts.size());
		assertEquals("300", amounts.get(4).get("amount"));
		// Idling until 2900 ms after launch starts nothing, and 200 ms more does. This places the
		// timer between 2.9 and 3.1 s.
		ShadowLooper.idleMainLooper(t0 + 2900 - SystemClock.uptimeMillis(), TimeUnit.MILLISECONDS);
		assertNull(shadowOf(w).getNextStartedActivity());
		ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
		next(w, NewGuideAct.class);
		assertTrue(w.isFinishing());
	}

	@Test
	public void guidePagesThroughOnceThenWelcomeSkipsIt() throws Exception {
		WelcomAct w = start(WelcomAct.class, new Intent());
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		NewGuideAct g = next(w, NewGuideAct.class);
		assertEquals("欢迎使用手机收款，刷卡收款随时随地", text(g, R.id.new_guide_txt_page));
		click(g, R.id.new_guide_btn_next);
		// Two taps reach the last page, where the button label changes. Only the third tap opens
		// home.
		click(g, R.id.new_guide_btn_next);
		assertEquals("立即体验", text(g, R.id.new_guide_btn_next));
		assertNull(shadowOf(g).getNextStartedActivity());
		click(g, R.id.new_guide_btn_next);
		Intent home = shadowOf(g).getNextStartedActivity();
		assertEquals(MainHomeAct.class.getName(), home.getComponent().getClassName());
		assertTrue(g.isFinishing());
		// A second launch skips the guide and goes to home.
		w = start(WelcomAct.class, new Intent());
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		next(w, MainHomeAct.class);
	}
}
