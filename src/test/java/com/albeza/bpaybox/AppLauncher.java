/*
 * Boots the welcome screen against the test platform server and waits for the public login keys.
 * It then starts whichever screen the welcome screen launched and prints the visible text of both
 * screens.
 */
package com.albeza.bpaybox;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.albeza.bpaybox.pub.Session;
import com.albeza.bpaybox.welcome.WelcomAct;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** The host's part for the README's start command (not in the default test run): starts the app's launcher. */
public class AppLauncher extends AppTestBase {

	@Test
	public void run() throws Exception {
		System.out.println("platform replacement at " + server.baseUrl());
		WelcomAct w = start(WelcomAct.class, new Intent());
		show(w);
		waitFor(() -> !Session.getSession().getEnv().getString("loginPubkeys").isEmpty());
		// Runs up to three seconds of main-looper time so that messages posted with a delay fire
		// before the started intent is read.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		Intent i = nextIntent(w);
		show(start(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i));
	}

	private static void show(Activity a) {
		System.out.println("== " + a.getClass().getSimpleName());
		print(a.getWindow().getDecorView());
	}

	private static void print(View v) {
		// A hidden or gone view is skipped together with its whole subtree, and only non-empty
		// TextViews are printed, in tree order.
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			System.out.println("  " + ((TextView) v).getText());
		if (v instanceof ViewGroup)
			for (int k = 0; k < ((ViewGroup) v).getChildCount(); k++) print(((ViewGroup) v).getChildAt(k));
	}
}
