/*
 * Runs the 收款 flow end to end: the keypad builds an amount, 完成 offers card or quick payment, and
 * the test follows the screens to the result. Card payments go through ElectronicSignatureAct,
 * except on the ME31, which goes straight to TradeFinishAct and prints. Failures land on
 * TradeFailureFinishAct. The reader's card and PIN come from the properties merchant() sets, and
 * the server records signatures and SMS.
 */
package com.albeza.bpaybox;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.albeza.bpaybox.electronic.signature.ElectronicSignatureAct;
import com.albeza.bpaybox.home.zft.R;
import com.albeza.bpaybox.http.AbstractHttp;
import com.albeza.bpaybox.pub.Session;
import com.albeza.bpaybox.receive.debt.QuickPaymentAct;
import com.albeza.bpaybox.receive.debt.ReceiveDebtAct;
import com.albeza.bpaybox.receive.debt.SwipTradeFinishAct;
import com.albeza.bpaybox.receive.debt.TradeFailureFinishAct;
import com.albeza.bpaybox.receive.debt.TradeFinishAct;
import com.albeza.bpaybox.utils.SharedPreStorageMgr;

import org.junit.Test;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PaymentTest extends AppTestBase {

	/**
	 * Signs in with this reader type and card inserted, then opens the keypad from the receive
	 * button.
	 */
	private static ReceiveDebtAct openKeypad(String device, String card, String pin) throws Exception {
		return clickTo(merchant(device, card, pin), R.id.main_btn_receive, ReceiveDebtAct.class);
	}

	/** Presses keypad keys: digits, '.', 'Z' for "00", '<' delete, 'C' clear. */
	private static void keys(Activity a, String s) {
		for (char c : s.toCharArray()) {
			// Digits resolve by name to id_keypad_ followed by the digit, and the letters map to
			// the special keys.
			int id = c == '.' ? R.id.id_keypad_point : c == 'Z' ? R.id.id_keypad_00 : c == '<' ? R.id.id_keypad_del
					: c == 'C' ? R.id.id_keypad_del_all : a.getResources().getIdentifier("id_keypad_" + c, "id", a.getPackageName());
			click(a, id);
		}
	}

	/** Presses 完成 and picks the payment method (刷卡支付 or 快捷支付). */
	private static void pay(ReceiveDebtAct r, String method) {
		click(r, R.id.id_keypad_done);
		pick(method);
	}

	private static ElectronicSignatureAct swipe(ReceiveDebtAct r, String amount) throws Exception {
		keys(r, amount);
		pay(r, "刷卡支付");
		return next(r, ElectronicSignatureAct.class);
	}

	@Test
	public void cardPaymentSignsUploadsAndSendsTheReceipt() throws Exception {
		ElectronicSignatureAct s = swipe(openKeypad("ITRON_DEVICE_OLD", CARD, PIN), "12.5");
		assertEquals("12.50", text(s, R.id.signature_price));
		// Confirming before any stroke is refused with 请签名.
		click(s, R.id.home_head_home);
		assertEquals("请签名", toast());
		signAndConfirm(s);
		SwipTradeFinishAct f = next(s, SwipTradeFinishAct.class);
		String order = text(f, R.id.swip_trade_success_txt_orderid);
		assertEquals("12.50元", text(f, R.id.swip_trade_success_txt_trade_money));
		assertEquals("消费", text(f, R.id.swip_trade_success_txt_transtype));
		assertEquals(SHOP, text(f, R.id.swip_trade_success_txt_merchantname));
		assertEquals(TERMINAL_NO, text(f, R.id.swip_trade_success_txt_deviceno));
		assertEquals("622202******4562", text(f, R.id.swip_trade_success_txt_cardNo));
		// The signature upload runs apart from the screen change, so the test waits until the
		// server holds a signature for this order.
		waitFor(() -> server.signature(order) != null);
		int sent = server.outbox().size();
		sendSlip(f, "13611112222");
		assertEquals(sent + 1, server.outbox().size());
		String sms = server.outbox().get(sent).toString();
		// The SMS must begin with the mobile and the card's last four digits and must contain the
		// amount and the order number from its ninth character on.
		assertTrue(sms, sms.startsWith("13611112222: 您尾号4562 银行卡于") && sms.contains("消费12.50元") && sms.contains(order.substring(8)));
	}

	@Test
	public void newlandMe31PaysWithoutSignatureAndPrints() throws Exception {
		ReceiveDebtAct r = openKeypad("NEWLAND_ME31_DEVICE_BLUETOOTH", CARD, PIN);
		connectMe31(r);
		keys(r, "7.3");
		pay(r, "刷卡支付");
		TradeFinishAct f = next(r, TradeFinishAct.class);
		assertEquals("交易类型:消费", text(f, R.id.swip_trade_type));
		assertEquals("7.30", text(f, R.id.swip_price_num));
		String order = text(f, R.id.swip_trade_query_num).replace("交易查询号:", "");
		// Printed slips surface in reader.printed, which must contain this order's query number.
		waitFor(() -> System.getProperty("reader.printed", "").contains(order));
	}

	@Test
	public void emptyCardOrUnreachablePlatformIsRefused() throws Exception {
		ReceiveDebtAct r = openKeypad("ITRON_DEVICE_OLD", EMPTY_CARD, EMPTY_PIN);
		ElectronicSignatureAct s = swipe(r, "3");
		signAndConfirm(s);
		TradeFailureFinishAct f = next(s, TradeFailureFinishAct.class);
		assertEquals("余额不足", text(f, R.id.swip_failure_errmsg));
		// The keypad keeps its amount, so paying again reopens signing; the base URL then points
		// at loopback port 1, where the request fails.
		pay(r, "刷卡支付");
		s = next(r, ElectronicSignatureAct.class);
		AbstractHttp.setBaseUrl("http://127.0.0.1:1");
		signAndConfirm(s);
		assertEquals("网络请求失败，请重试", text(next(s, TradeFailureFinishAct.class), R.id.swip_failure_errmsg));
	}

	@Test
	public void swipeWithoutCardTimesOutOneWithoutPinGoesOnAndAReplyWithAnotherSeqNoIsRefused() throws Exception {
		ReceiveDebtAct r = openKeypad("ITRON_DEVICE_OLD", null, PIN);
		keys(r, "1");
		pay(r, "刷卡支付");
		// With no card the reader times out and no screen opens; after that, an empty PIN lets the
		// trade go on.
		waitFor(() -> "命令执行超时".equals(toast()));
		assertNull(shadowOf(r).getNextStartedActivity());
		insertCard(CARD, "");
		pay(r, "刷卡支付");
		ElectronicSignatureAct s = next(r, ElectronicSignatureAct.class);
		sign(s);
		s.findViewById(R.id.home_head_home).performClick();
		// Changing the session's mbsSeqNo after confirming makes the reply's sequence number
		// differ from the one the app expects, and the app refuses it with 数据校验失败.
		Session.getSession().getUser().add("mbsSeqNo", "1");
		waitFor(() -> "数据校验失败".equals(toast()));
		assertNull(shadowOf(s).getNextStartedActivity());
	}

	@Test
	public void quickPaymentUsesTheSmsCode() throws Exception {
		ReceiveDebtAct r = openKeypad("ITRON_DEVICE_OLD", null, PIN);
		keys(r, "20");
		pay(r, "快捷支付");
		Intent i = nextIntent(r);
		// The amount reaches QuickPaymentAct as typed, without decimals, in the amountK extra.
		assertEquals("20", i.getStringExtra("amountK"));
		QuickPaymentAct q = start(QuickPaymentAct.class, i);
		waitFor(() -> !text(q, R.id.quickpayment_txt_orderno).isEmpty());
		String order = text(q, R.id.quickpayment_txt_orderno);
		assertEquals("20元", text(q, R.id.quickpayment_txt_amount));
		type(q, R.id.quickpayment_edtxt_cardno, CARD);
		type(q, R.id.quickpayment_edtxt_mobile, MOBILE);
		int sent = server.outbox().size();
		click(q, R.id.quickpayment_btn_code);
		waitFor(() -> server.outbox().size() > sent);
		// The six-digit code is read from the SMS that names this order.
		Matcher m = Pattern.compile("订单号" + order + ".*验证码:(\\d{6})").matcher(server.outbox().get(sent).text);
		assertTrue(m.find());
		type(q, R.id.quickpayment_edtxt_code, m.group(1));
		click(q, R.id.quickpayment_btn_pay);
		assertFinished(next(q, TradeFinishAct.class), "消费", order, "20.00");
	}

	@Test
	public void keypadKeepsTheAmountWellFormedAndShowsItInCapitals() throws Exception {
		Session.getSession().getUser().add("payMethod", "10");
		ReceiveDebtAct r = start(ReceiveDebtAct.class, new Intent());
		// Each row is the keys typed after a clear, the expected field text and the expected
		// capital label (null means unchecked). A leading 0 is replaced by the next digit (05 →
		// 5), and a point on an empty field is dropped (.5 → 5). A third decimal overwrites the
		// second (12.345 → 12.35), and 00 that would pass two decimals is dropped (1.5Z → 1.5). A
		// digit past ten integer digits overwrites the last one (12345678905 → 1234567895), and a
		// trailing point reads as whole yuan.
		String[][] cases = { { "05", "5", "伍元整" }, { "00", "0", "零元整" }, { ".5", "5", "伍元整" }, { "0.5", "0.5", "伍角" },
				{ "12.345", "12.35", "壹拾贰元叁角伍分" }, { "12.Z", "12.00", "壹拾贰元整" }, { "0Z", "0", "零元整" }, { "Z", "", "零元整" },
				{ "1.5Z", "1.5", "壹元伍角" }, { "10Z", "1000", "壹仟元整" }, { "100.05", "100.05", "壹佰元零伍分" },
				{ "10001", "10001", "壹万零壹元整" }, { "100010", "100010", "壹拾万零壹拾元整" }, { "1010", "1010", "壹仟零壹拾元整" }, { "12.34<", "12.3", "壹拾贰元叁角" },
				{ "12.34<<", "12.", "壹拾贰元整" }, { "12.3<<.7", "12.7", "壹拾贰元柒角" }, { "1234567.891", "1234567.81", null },
				{ "12345678905", "1234567895", null }, { "12.5C", "", "零元整" } };
		for (String[] c : cases) {
			keys(r, "C" + c[0]);
			assertEquals(c[0], c[1], text(r, R.id.input_number_edit));
			if (c[2] != null) assertEquals(c[0], "金额：" + c[2], text(r, R.id.price));
		}
		// With a reader type saved, 完成 validates the amount: zero is refused, and 9999999 is too
		// large.
		SharedPreStorageMgr.getIntance().saveStringValue("device_file", r, "device_name", "ITRON_DEVICE_OLD");
		keys(r, "C0");
		click(r, R.id.id_keypad_done);
		assertEquals("请输入正确的刷卡金额！", toast());
		keys(r, "C9999999");
		click(r, R.id.id_keypad_done);
		assertEquals("您输入的交易金额过大！", toast());
	}
}
