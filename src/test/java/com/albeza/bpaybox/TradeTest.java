/*
 * Tests the trade record screens end to end: a card payment is made through SwipAct, then the
 * trade list (TradeMgrAct) and order detail (TradeDetailAct) are checked against it, and
 * cancelling (撤销) is driven through the supervisor-password dialog and the electronic signature.
 * The helpers chain together: list opens the list from the home screen and waits for it to settle,
 * detail taps its first row, and password and cancel work the detail's cancel button. Values reach
 * screens started with an empty Intent through Session's act map. Printed slips are read back from
 * the "reader.printed" system property.
 */
package com.albeza.bpaybox;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.albeza.bpaybox.electronic.signature.ElectronicSignatureAct;
import com.albeza.bpaybox.home.MainHomeAct;
import com.albeza.bpaybox.home.zft.R;
import com.albeza.bpaybox.http.AbstractHttp;
import com.albeza.bpaybox.pub.Session;
import com.albeza.bpaybox.receive.debt.SwipAct;
import com.albeza.bpaybox.receive.debt.SwipTradeFinishAct;
import com.albeza.bpaybox.receive.debt.TradeFailureFinishAct;
import com.albeza.bpaybox.receive.debt.TradeFinishAct;
import com.albeza.bpaybox.traderecord.mgr.TradeDetailAct;
import com.albeza.bpaybox.traderecord.mgr.TradeMgrAct;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.math.BigDecimal;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TradeTest extends AppTestBase {

	private static TradeMgrAct list(MainHomeAct home) throws Exception {
		final TradeMgrAct m = clickTo(home, R.id.main_btn_trade, TradeMgrAct.class);
		// The wait accepts either outcome of the query, a filled total line or the visible empty
		// notice, so callers read a settled screen whether or not any orders exist.
		waitFor(() -> !text(m, R.id.trade_mgr_txt_total).isEmpty() || m.findViewById(R.id.trade_mgr_txt_empty).getVisibility() == View.VISIBLE);
		return m;
	}

	private static ListView rows(TradeMgrAct m) {
		return (ListView) m.findViewById(R.id.trade_mgr_listview);
	}

	private static TradeDetailAct detail(TradeMgrAct m) throws Exception {
		// Row 0 is used as the newest order; the first test asserts that the order it has just
		// paid sits there.
		tapRow(rows(m), 0);
		return next(m, TradeDetailAct.class);
	}

	/** Amount, count and successes from the list's total line (zeros when it is empty). */
	private static BigDecimal[] totals(TradeMgrAct m) {
		// The two spaces between fields must match exactly. For example, "交易总额:12.34元  总笔数:3
		// 成功:2" gives [12.34, 3, 2]. Text that does not match, such as an empty line, gives three
		// zeros, but a non-numeric amount in group 1 makes BigDecimal throw NumberFormatException.
		Matcher t = Pattern.compile("交易总额:(\\S+)元  总笔数:(\\d+)  成功:(\\d+)").matcher(text(m, R.id.trade_mgr_txt_total));
		if (!t.find()) return new BigDecimal[] { BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO };
		return new BigDecimal[] { new BigDecimal(t.group(1)), new BigDecimal(t.group(2)), new BigDecimal(t.group(3)) };
	}

	/** A paid card order made through SwipAct (posPay.do); gives its order number. */
	private static String paidOrder(Activity a, String amount) throws Exception {
		String no = billNo(a, amount, "消费");
		// SwipAct is started with an empty Intent, so the order number, amount and type go into
		// the session first.
		Session.getSession().getAct().set("orderNo", no);
		Session.getSession().getAct().set("transAmount", amount);
		Session.getSession().getAct().set("transType", "消费");
		SwipAct s = start(SwipAct.class, new Intent());
		click(s, R.id.swip_btn_confirm);
		// Returning only after the finish screen opens lets callers query the list knowing the
		// payment has completed.
		next(s, TradeFinishAct.class);
		return no;
	}

	/** 撤销, the supervisor password and OK. */
	private static void password(TradeDetailAct d, String pwd) {
		click(d, R.id.trade_mgr_order_btn_trade_chexiao);
		// The first EditText found in the dialog receives the password.
		find(dialog().getWindow().getDecorView(), EditText.class, e -> true).setText(pwd);
		press(AlertDialog.BUTTON_POSITIVE);
	}

	/** Cancels with the sign-in codeWord, the swipe and a signature; gives the screen that opens. */
	private static Intent cancel(TradeDetailAct d) throws Exception {
		// "123456" is the accepted password here; the last test shows that "000000" gets a toast
		// and opens nothing.
		password(d, "123456");
		signAndConfirm(next(d, ElectronicSignatureAct.class));
		// Gives the Intent without starting it, so tests can check the target class before
		// starting the screen themselves.
		return nextIntent(d);
	}

	private static void date(TradeMgrAct m, int id, int day) {
		click(m, id);
		DatePickerDialog p = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Months count from 0, so a day of 1 picks 2001-01-01, which the list shows as "20010101".
		p.updateDate(2001, 0, day);
		p.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** The 凭证号 line of the slip the reader printed. */
	private static String voucherLine() {
		String slip = System.getProperty("reader.printed", "");
		int at = slip.indexOf("00凭证号:");
		// If the property is unset, or the marker or a following newline is absent, indexOf gives
		// -1 and substring throws, which fails the test.
		return slip.substring(at, slip.indexOf('\n', at));
	}

	/** The slip the reader printed for the 8.80 order. */
	private static void assertSlip(String no) {
		String slip = System.getProperty("reader.printed", "");
		// Each part must end in a newline, so a longer shop name or amount does not match. Passing
		// the slip as the message shows the whole slip on failure.
		assertTrue(slip, slip.contains("00商户名称:" + SHOP + "\n") && slip.contains(no + "\n") && slip.contains("RMB 8.80\n"));
	}

	@Test
	public void tradeListShowsTotalsAndOpensTheOrder() throws Exception {
		MainHomeAct home = merchant("ITRON_DEVICE_OLD", CARD, PIN);
		// t0 is taken before paying, so the checks hold whatever orders earlier tests left. For
		// example, t0 = [10.00, 2, 2] must become [22.34, 3, 3].
		BigDecimal[] t0 = totals(list(home));
		String no = paidOrder(home, "12.34");
		TradeMgrAct m = list(home);
		assertEquals(no, row(rows(m), 0, R.id.trade_mgr_item_txt_orderid));
		assertEquals("12.34", row(rows(m), 0, R.id.trade_mgr_item_txt_amount));
		assertEquals("交易成功", row(rows(m), 0, R.id.trade_mgr_item_txt_status));
		BigDecimal[] t = totals(m);
		assertEquals(t0[0].add(new BigDecimal("12.34")), t[0]);
		assertEquals(t0[1].add(BigDecimal.ONE), t[1]);
		assertEquals(t0[2].add(BigDecimal.ONE), t[2]);
		TradeDetailAct d = detail(m);
		assertEquals(no, text(d, R.id.trade_mgr_order_txt_order_id));
		assertEquals("12.34", text(d, R.id.trade_mgr_order_txt_trade_money));
		assertEquals("交易成功", text(d, R.id.trade_mgr_order_txt_order_state));
		assertEquals(SHOP, text(d, R.id.trade_mgr_order_txt_shanghuname));
		assertEquals(MERCHANT_NO, text(d, R.id.trade_mgr_order_txt_shanghu_order_id));
		assertEquals(TERMINAL_NO, text(d, R.id.trade_mgr_order_txt_device_id));
		// The card number is masked: the first six and last four digits are kept, with stars
		// between them.
		assertTrue(text(d, R.id.trade_mgr_order_txt_cardnum).matches("622202\\*+4562"));
		assertEquals(View.VISIBLE, d.findViewById(R.id.trade_mgr_order_btn_trade_chexiao).getVisibility());
	}

	@Test
	public void cancelReversesTheTrade() throws Exception {
		MainHomeAct home = merchant("ITRON_DEVICE_OLD", CARD, PIN);
		String no = paidOrder(home, "6.60");
		Intent i = cancel(detail(list(home)));
		assertEquals(SwipTradeFinishAct.class.getName(), i.getComponent().getClassName());
		SwipTradeFinishAct f = start(SwipTradeFinishAct.class, i);
		assertEquals("消费撤销", text(f, R.id.swip_trade_success_txt_transtype));
		assertEquals(no, text(f, R.id.swip_trade_success_txt_orderid));
		assertEquals("6.60元", text(f, R.id.swip_trade_success_txt_trade_money));
		assertEquals(SHOP, text(f, R.id.swip_trade_success_txt_merchantname));
		// Reopening the list shows the same order's status changed to cancelled.
		assertEquals("已撤销", row(rows(list(home)), 0, R.id.trade_mgr_item_txt_status));
	}

	@Test
	public void me31PrintsTheSlipAndReprintsItFromTheDetail() throws Exception {
		MainHomeAct home = merchant("NEWLAND_ME31_DEVICE_BLUETOOTH", CARD, PIN);
		connectMe31(home);
		String no = paidOrder(home, "8.80");
		assertSlip(no);
		String voucher = voucherLine();
		// Clearing the property lets the wait below detect the reprint; otherwise the earlier slip
		// would satisfy it at once.
		System.clearProperty("reader.printed");
		TradeDetailAct d = detail(list(home));
		assertEquals(View.VISIBLE, d.findViewById(R.id.trade_mgr_order_btn_print_order_again).getVisibility());
		click(d, R.id.trade_mgr_order_btn_print_order_again);
		waitFor(() -> System.getProperty("reader.printed") != null);
		assertSlip(no);
		// The reprint must carry the same voucher line as the original print.
		assertEquals(voucher, voucherLine());
	}

	@Test
	public void emptyOrUnreachableTradeListSaysSo() throws Exception {
		final TradeMgrAct m = list(merchant());
		// A range in January 2001, which this test expects to hold no orders.
		date(m, R.id.trade_mgr_txt_start_date, 1);
		date(m, R.id.trade_mgr_txt_end_date, 31);
		assertEquals("20010101", text(m, R.id.trade_mgr_txt_start_date));
		click(m, R.id.trade_mgr_btn_query);
		waitFor(() -> m.findViewById(R.id.trade_mgr_txt_empty).getVisibility() == View.VISIBLE);
		assertEquals("暂无交易记录", text(m, R.id.trade_mgr_txt_empty));
		assertEquals("", text(m, R.id.trade_mgr_txt_total));
		assertEquals(0, rows(m).getAdapter().getCount());
		// Nothing normally listens on port 1 of localhost, so the next query fails to connect.
		AbstractHttp.setBaseUrl("http://127.0.0.1:1");
		click(m, R.id.trade_mgr_btn_query);
		waitFor(() -> text(m, R.id.trade_mgr_txt_empty).equals("查询失败，请重试"));
	}

	@Test
	public void cancelRefusesWrongPasswordUnknownAndCancelledOrders() throws Exception {
		MainHomeAct home = merchant("ITRON_DEVICE_OLD", CARD, PIN);
		paidOrder(home, "3.30");
		TradeDetailAct d = detail(list(home));
		password(d, "000000");
		assertEquals("密码错误，请重新输入", toast());
		// A wrong password must not open any screen.
		assertNull(shadowOf(d).getNextStartedActivity());
		assertEquals(SwipTradeFinishAct.class.getName(), cancel(d).getComponent().getClassName());
		// Cancelling the same order a second time must lead to the failure screen.
		Intent again = cancel(d);
		assertEquals("该交易已撤销", text(start(TradeFailureFinishAct.class, again), R.id.swip_failure_errmsg));
		Session.getSession().getAct().set("orderId", "209901010000000001");
		Session.getSession().getAct().set("amount", "1.00");
		// A detail screen built only from session values, for an order number the server is not
		// expected to know; allowCancel makes the cancel path available.
		Session.getSession().getAct().set("allowCancel", "true");
		TradeDetailAct u = start(TradeDetailAct.class, new Intent());
		assertEquals("原交易不存在", text(start(TradeFailureFinishAct.class, cancel(u)), R.id.swip_failure_errmsg));
	}
}
