/*
 * Checks the signed-in home screen: its two-page pager with matching dots, the bottom bar, the
 * exit prompt, the account centre and the location label. It also checks that a signed-out home
 * only prompts for sign-in. Location is fed through location.* system properties, and the report a
 * finished trade sends is read from the server's devReports list.
 */
package com.albeza.bpaybox;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.albeza.bpaybox.fragment.MainHomeFragment1;
import com.albeza.bpaybox.fragment.MainHomeFragment2;
import com.albeza.bpaybox.home.MainHomeAct;
import com.albeza.bpaybox.home.zft.R;
import com.albeza.bpaybox.login.LoginAct;
import com.albeza.bpaybox.more.info.MoreAct;
import com.albeza.bpaybox.pub.Session;
import com.albeza.bpaybox.receive.debt.SwipTradeFinishAct;
import com.albeza.bpaybox.traderecord.mgr.TradeMgrAct;
import com.albeza.bpaybox.user.center.UserCenterAct;

import org.junit.Test;

import java.util.Map;

public class HomeTest extends AppTestBase {
	/**
	 * Sets the properties in the order of keys, so at most six values fit; fewer values leave the
	 * later keys unset.
	 */
	private static void place(String... v) {
		String[] keys = { "province", "city", "district", "street", "latitude", "longitude" };
		for (int i = 0; i < v.length; i++)
			System.setProperty("location." + keys[i], v[i]);
	}

	/**
	 * Gives the drawable resource the i-th dot image was created from, so the test can tell
	 * point_show from point_normal.
	 */
	private static int dot(LinearLayout dots, int i) {
		return shadowOf(((ImageView) dots.getChildAt(i)).getDrawable()).getCreatedFromResId();
	}

	/** Presses and releases Back as the window hands it to the screen. */
	private static void back(MainHomeAct home) {
		// Sending down and then up mirrors a real key press whichever event the screen handles,
		// and idle lets the resulting dialog appear.
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		idle();
	}

	private static void waitForLabel(final MainHomeAct home, final String label) throws Exception {
		waitFor(() -> text(home, R.id.main_home_txt_location).equals(label));
	}

	@Test
	public void homeShowsTwoPagesDotsBottomBarAndAsksBeforeExit() throws Exception {
		MainHomeAct home = merchant();
		ViewPager pager = (ViewPager) home.findViewById(R.id.viewpager);
		assertEquals(2, pager.getAdapter().getCount());
		assertTrue(((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(0) instanceof MainHomeFragment1);
		LinearLayout dots = (LinearLayout) home.findViewById(R.id.main_pagenum);
		assertEquals(2, dots.getChildCount());
		// Page 0 is current at start, so only its dot shows point_show; after moving to page 1 the
		// two dots swap.
		assertEquals(R.drawable.point_show, dot(dots, 0));
		assertEquals(R.drawable.point_normal, dot(dots, 1));
		pager.setCurrentItem(1);
		idle();
		assertEquals(R.drawable.point_normal, dot(dots, 0));
		assertEquals(R.drawable.point_show, dot(dots, 1));
		assertTrue(((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(1) instanceof MainHomeFragment2);
		assertEquals(View.VISIBLE, home.findViewById(R.id.main_btn_water).getVisibility());

		int[] bar = { R.id.main_btn_trade, R.id.main_btn_account, R.id.main_btn_more };
		Class<?>[] opens = { TradeMgrAct.class, UserCenterAct.class, MoreAct.class };
		// Each bottom-bar button must start its own screen, and nextIntent consumes that intent,
		// so every click is checked on its own.
		for (int i = 0; i < bar.length; i++) {
			click(home, bar[i]);
			nextIntent(home, opens[i]);
		}
		back(home);
		assertEquals("确定要退出吗？", message());
		press(AlertDialog.BUTTON_NEGATIVE);
		assertFalse(home.isFinishing());
		back(home);
		press(AlertDialog.BUTTON_POSITIVE);
		assertTrue(home.isFinishing());
	}

	@Test
	public void accountCentreShowsSignedInMerchant() throws Exception {
		MainHomeAct home = merchant();
		UserCenterAct uc = clickTo(home, R.id.main_btn_account, UserCenterAct.class);
		assertEquals(SHOP, text(uc, R.id.user_center_txt_posname));
		assertEquals(MERCHANT_NO, text(uc, R.id.user_center_txt_merchantno));
		assertEquals(TERMINAL_NO, text(uc, R.id.user_center_txt_terminalno));
		assertEquals("张伟", text(uc, R.id.user_center_txt_accountname));
		assertEquals(MOBILE, text(uc, R.id.user_center_txt_mobile));
		// The account number keeps its first six and last four digits, with six stars between
		// them.
		assertEquals("622202******4562", text(uc, R.id.user_center_txt_accountno));
	}

	@Test
	public void homeLocatesRelocatesOnTapAndReportsPlaceAfterTrade() throws Exception {
		MainHomeAct home = merchant();
		// No location properties are set yet, so the first locate fails and the label invites a
		// tap; once they are set, the tap relocates and the label joins province, city, district
		// and street.
		waitForLabel(home, "定位失败，点击重新定位");
		place("北京市", "北京市", "西城区", "西单北大街1号", "39.91", "116.37");
		click(home, R.id.main_home_txt_location);
		waitForLabel(home, "北京市北京市西城区西单北大街1号");

		// The trade fields go straight into the session's act map, so the result screen can be
		// opened without paying.
		Map<String, Object> act = Session.getSession().getAct().getMap();
		act.put("transType", "消费");
		act.put("orderId", "20261217000000000042");
		act.put("transTime", "2026-12-17 10:00:00");
		act.put("amount", "12.50");
		act.put("cardNo", CARD);
		act.put("terminalNo", TERMINAL_NO);
		SwipTradeFinishAct fin = start(SwipTradeFinishAct.class, new Intent());
		// devReports is counted before the slip is sent, so the wait and the lookup address only
		// the report this trade adds.
		final int before = server.devReports().size();
		sendSlip(fin, "13912345678");
		waitFor(() -> server.devReports().size() > before);
		Map<String, String> r = server.devReports().get(before);
		assertEquals("20261217000000000042", r.get("orderId"));
		// The report gives 消费 as PURCHASE and carries the district under the key stree.
		assertEquals("PURCHASE", r.get("transType"));
		assertEquals("北京市", r.get("province"));
		assertEquals("北京市", r.get("city"));
		assertEquals("西城区", r.get("stree"));
		assertEquals(MOBILE, r.get("mobile"));
	}

	@Test
	public void signedOutTapsOnlyPromptForSignIn() throws Exception {
		MainHomeAct home = start(MainHomeAct.class, new Intent());
		// Each protected entry shows the same sign-in prompt and starts nothing, and Cancel
		// dismisses it.
		for (int id : new int[] { R.id.main_btn_receive, R.id.main_btn_water, R.id.main_btn_trade, R.id.main_home_txt_location }) {
			click(home, id);
			assertEquals("您还没有登录，请先登录", message());
			assertNull(shadowOf(home).getNextStartedActivity());
			press(AlertDialog.BUTTON_NEGATIVE);
		}
		click(home, R.id.main_btn_balance);
		press(AlertDialog.BUTTON_POSITIVE);
		nextIntent(home, LoginAct.class);
		assertTrue(home.isFinishing());
	}
}
