/*
 * Drives the phone top-up flow screen by screen against the stub platform. open() signs a merchant
 * in with the given card and PIN and taps the recharge tile. charge() fills in the number and
 * amount and submits, reaching the confirm screen. Each test then confirms and checks the finish
 * or failure screen it lands on. The region, carrier and amounts on the confirm screen are checked
 * per number, so the assertions pin what the server answers for each one. The last test changes
 * the static base URL through AbstractHttp.setBaseUrl, which redirects every later request.
 */
package com.albeza.bpaybox;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.albeza.bpaybox.home.zft.R;
import com.albeza.bpaybox.http.AbstractHttp;
import com.albeza.bpaybox.phonecharge.PhoneChargeAct;
import com.albeza.bpaybox.phonecharge.PhoneChargeComAct;
import com.albeza.bpaybox.receive.debt.TradeFailureFinishAct;
import com.albeza.bpaybox.receive.debt.TradeFinishAct;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Date;

public class PhoneChargeTest extends AppTestBase {

	/** Types the number, picks the amount and asks getMobPrc; gives the confirm screen. */
	private PhoneChargeComAct charge(PhoneChargeAct p, String mobile, String amount) throws Exception {
		type(p, R.id.phone_charge_edtxt_phoneno, mobile);
		RadioGroup g = (RadioGroup) p.findViewById(R.id.phone_charge_rgroup_amount);
		// Clicks the radio button whose label is the amount followed by 元. If no label matches,
		// nothing is clicked and any earlier choice stays selected.
		for (int i = 0; i < g.getChildCount(); i++)
			if (((RadioButton) g.getChildAt(i)).getText().toString().equals(amount + "元")) g.getChildAt(i).performClick();
		// clickTo taps submit and returns the confirm activity that the tap starts.
		return clickTo(p, R.id.phone_charge_btn_submit, PhoneChargeComAct.class);
	}

	private PhoneChargeAct open(String card, String pin) throws Exception {
		// The device name and the card and PIN are handed to merchant(). The tests then pay by
		// swipe with that card.
		return clickTo(merchant("ITRON_DEVICE_OLD", card, pin), R.id.main_btn_recharge, PhoneChargeAct.class);
	}

	@Test
	public void topUpBySwipeShowsTheServersTrade() throws Exception {
		PhoneChargeComAct c = charge(open(CARD, PIN), "13800138000", "50");
		assertEquals("13800138000", text(c, R.id.phone_phoneno_txt_phoneno));
		assertEquals("北京", text(c, R.id.phone_phoneno_txt_addr));
		assertEquals("中国移动", text(c, R.id.phone_phoneno_txt_type));
		assertEquals("￥50.00", text(c, R.id.phone_phoneno_txt_chargeamount));
		// The paid amount is 99.6% of the charge in both tests: 50 gives 49.80 here, and 100 gives
		// 99.60 in the history test.
		assertEquals("￥49.80", text(c, R.id.phone_phoneno_txt_payamount));
		// The order number is taken from the confirm screen's intent before moving on, so the
		// finish screen can be matched against it.
		String order = c.getIntent().getStringExtra("orderNoK");
		TradeFinishAct f = clickTo(c, R.id.phone_charge_btn_next, TradeFinishAct.class);
		assertFinished(f, "手机充值", order, "49.80");
		assertEquals(SHOP, text(f, R.id.swip_commercial_tenant_address));
	}

	@Test
	public void savedNumberAndHistoryListTheTopUp() throws Exception {
		final PhoneChargeAct p = open(CARD, PIN);
		PhoneChargeComAct c = charge(p, "13912345678", "100");
		clickTo(c, R.id.phone_charge_btn_next, TradeFinishAct.class);
		// The manage button is tapped again on each retry until the saved-numbers list has a row,
		// because the list may still be empty right after the trade finishes.
		waitFor(() -> {
			click(p, R.id.phone_charge_btn_phoneno_manage);
			ListView l = (ListView) p.findViewById(R.id.phone_manage_listview);
			return l.getAdapter().getCount() > 0;
		});
		ListView l = (ListView) p.findViewById(R.id.phone_manage_listview);
		assertEquals("13912345678", row(l, 0, android.R.id.text1));
		// The second line of the row joins the number's region and carrier with no separator.
		assertEquals("上海中国移动", row(l, 0, android.R.id.text2));
		tapRow(l, 0);
		// Choosing this dialog item puts the saved number back into the phone field, which the
		// next assertion reads.
		pick("为此号码充值");
		assertEquals("13912345678", text(p, R.id.phone_charge_edtxt_phoneno));
		click(p, R.id.phone_charge_btn_history);
		final ListView h = (ListView) p.findViewById(R.id.phone_history_listview);
		waitFor(() -> h.getAdapter() != null);
		// The history header shows today's date in yyyy-MM-dd form, so it opens on the current
		// day's records.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), text(p, R.id.phone_history_txt_date));
		// A history row joins the number, the charged amount and the paid amount, each separated
		// by three spaces.
		assertEquals("13912345678   充值100.00元   支付99.60元", row(h, 0, android.R.id.text1));
		assertTrue(row(h, 0, android.R.id.text2).endsWith("充值成功"));
	}

	@Test
	public void refusedOrUnsentTopUpsShowWhy() throws Exception {
		// This card's balance is too low, which is why the confirm step below ends in a failure
		// screen.
		PhoneChargeAct p = open(EMPTY_CARD, EMPTY_PIN);
		type(p, R.id.phone_charge_edtxt_phoneno, "17012345678");
		// Submitting before any amount is picked is refused at once with a toast, so no waiting is
		// needed.
		click(p, R.id.phone_charge_btn_submit);
		assertEquals("请选择充值金额", toast());
		PhoneChargeComAct c = charge(p, "18600001111", "30");
		assertEquals("中国联通", text(c, R.id.phone_phoneno_txt_type));
		assertEquals("余额不足", text(clickTo(c, R.id.phone_charge_btn_next, TradeFailureFinishAct.class), R.id.swip_failure_errmsg));
		// The amount from the previous charge is still selected. This time the number's prefix is
		// refused after a server round trip, hence the waitFor, and no screen opens.
		type(p, R.id.phone_charge_edtxt_phoneno, "17012345678");
		click(p, R.id.phone_charge_btn_submit);
		waitFor(() -> "暂不支持该号段".equals(toast()));
		assertNull(shadowOf(p).getNextStartedActivity());
		// Points requests at a closed local port. Confirming on the earlier confirm screen then
		// fails with the network-error message instead of a server reply.
		AbstractHttp.setBaseUrl("http://127.0.0.1:1");
		assertEquals("网络请求失败，请重试", text(clickTo(c, R.id.phone_charge_btn_next, TradeFailureFinishAct.class), R.id.swip_failure_errmsg));
	}
}
