package com.albeza.bpaybox;

import static org.junit.Assert.*;

import android.content.Intent;

import com.albeza.bpaybox.home.MainHomeAct;
import com.albeza.bpaybox.more.info.NewGuideAct;
import com.albeza.bpaybox.pub.Session;
import com.albeza.bpaybox.welcome.WelcomAct;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

public class StartUpTest extends AppTestBase {

	@Test
	public void welcomeLoadsPublicDataThenOpensTheGuide() throws Exception {
		WelcomAct w = start(WelcomAct.class, new Intent());
		waitFor(() -> !Session.getSession().getEnv().getString("loginPubkeys").isEmpty());
		assertFalse(Session.getSession().getEnv().getString("hsmMerKeyGroup").isEmpty());
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		next(w, NewGuideAct.class);
		assertTrue(w.isFinishing());
	}
}
