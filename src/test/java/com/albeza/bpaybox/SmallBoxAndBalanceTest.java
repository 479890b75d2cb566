/*
 * Tests balance queries and small-box receipts against card balances the platform holds.
 * platformBalance() asks the stub server directly over HTTP, so the app's screens are checked
 * against an independent reading. pin() presses the keys of the latest dialog's keypad by label.
 * The ITRON device reads the card as soon as the query opens, while yxb_device needs an explicit
 * swipe and PIN entry first.
 */
package com.albeza.bpaybox;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.albeza.bpaybox.checkbalance.BalanceQueryAct;
import com.albeza.bpaybox.checkbalance.BalanceQuerySmallAct;
import com.albeza.bpaybox.home.zft.R;
import com.albeza.bpaybox.receive.debt.SmallReceiveDebtAct;
import com.albeza.bpaybox.receive.debt.SwipTradeFinishAct;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

public class SmallBoxAndBalanceTest extends AppTestBase {
	/** The balance the platform holds for a card, read straight from it. */
	private static String platformBalance(String card) throws Exception {
		// A plain GET to the platform, bypassing the app's own HTTP code.
		InputStream in = new URL(server.baseUrl() + "/mer/merQueryBalnce.do?loginMobile=" + MOBILE + "&cardNo=" + card).openStream();
		// The \A delimiter reads the whole body in one token. The regex keeps only the text inside
		// the balance element, or returns the whole body if there is none.
		return new Scanner(in, "UTF-8").useDelimiter("\\A").next().replaceAll("(?s).*<balance>([^<]*)</balance>.*", "$1");
	}

	/** Presses KeyBoard dialog keys ('<' 删除), then 确定. */
	private static void pin(String keys) {
		View d = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		// 确 is appended so that every call ends by confirming. Buttons are found by the start of
		// their label, with < mapped to the 删 key.
		for (char c : (keys + "确").toCharArray()) {
			String label = c == '<' ? "删" : String.valueOf(c);
			find(d, Button.class, b -> b.getText().toString().startsWith(label)).performClick();
		}
	}

	/** BalanceQueryAct shows the credit card's masked number, bank, type and the balance the platform holds. */
	private static void assertShowsCreditCardBalance(BalanceQueryAct b) throws Exception {
		waitFor(() -> b.findViewById(R.id.balance_query_layout).getVisibility() == View.VISIBLE);
		assertEquals(platformBalance(CREDIT_CARD), text(b, R.id.com_balance));
		assertEquals("中国建设银行", text(b, R.id.balance_txtvew_card_name));
		assertEquals("贷记卡", text(b, R.id.balance_txtvew_account_type));
		// The masked number keeps the first six and the last four digits.
		assertEquals("436742******4561", text(b, R.id.com_bank_card));
	}

	@Test
	public void balanceQuerySwipesAtOnceAndShowsTheCardsBalance() throws Exception {
		BalanceQueryAct b = clickTo(merchant("ITRON_DEVICE_OLD", CREDIT_CARD, CREDIT_PIN), R.id.main_btn_balance, BalanceQueryAct.class);
		assertShowsCreditCardBalance(b);
	}

	@Test
	public void smallBoxBalanceQueryTakesTheSwipeAndPin() throws Exception {
		merchant("yxb_device", CREDIT_CARD, CREDIT_PIN);
		BalanceQuerySmallAct s = start(BalanceQuerySmallAct.class, new Intent());
		click(s, R.id.check_next_step);
		// Pressing next before any swipe is refused at once.
		assertEquals("请刷卡", toast());
		click(s, R.id.balance_retry_img);
		waitFor(() -> text(s, R.id.balance_please_card).equals(CREDIT_CARD));
		click(s, R.id.balance_password);
		// A three-digit PIN is refused immediately, with no wait, while the wrong six-character
		// PIN below needs a server reply, hence the waitFor.
		pin("123");
		click(s, R.id.check_next_step);
		assertEquals("请输入正确密码", toast());
		click(s, R.id.balance_password);
		pin("456");
		click(s, R.id.check_next_step);
		waitFor(() -> "密码错误".equals(toast()));
		assertNull(shadowOf(s).getNextStartedActivity());
		click(s, R.id.balance_password);
		// Six deletes clear the field before the real PIN is typed, and the field then shows
		// exactly that PIN.
		pin("<<<<<<" + CREDIT_PIN);
		assertEquals(CREDIT_PIN, text(s, R.id.balance_password));
		BalanceQueryAct b = clickTo(s, R.id.check_next_step, BalanceQueryAct.class);
		assertShowsCreditCardBalance(b);
	}

	@Test
	public void smallBoxReceivePaysWithSwipeAndPin() throws Exception {
		merchant("yxb_device", CREDIT_CARD, CREDIT_PIN);
		String before = platformBalance(CREDIT_CARD);
		SmallReceiveDebtAct a = start(SmallReceiveDebtAct.class,
				new Intent().putExtra("amountK", "8.88").putExtra("intentK", "ElectronicSignatureAct"));
		assertEquals("收款金额:8.88元", text(a, R.id.swiping_money));
		click(a, R.id.swiping_swipe);
		waitFor(() -> text(a, R.id.swiping_card_no).equals(CREDIT_CARD));
		click(a, R.id.swiping_password);
		pin(CREDIT_PIN);
		SwipTradeFinishAct f = clickTo(a, R.id.swiping_next, SwipTradeFinishAct.class);
		assertEquals("8.88元", text(f, R.id.swip_trade_success_txt_trade_money));
		assertEquals("消费", text(f, R.id.swip_trade_success_txt_transtype));
		assertEquals("436742******4561", text(f, R.id.swip_trade_success_txt_cardNo));
		// The platform balance must drop by exactly 8.88. For example, 1000.00 becomes 991.12.
		assertEquals(new java.math.BigDecimal(before).subtract(new java.math.BigDecimal("8.88")).toString(), platformBalance(CREDIT_CARD));
	}
}
