package com.albeza.bpaybox;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.albeza.bpaybox.home.MainHomeAct;
import com.albeza.bpaybox.home.zft.R;
import com.albeza.bpaybox.phonecharge.PhoneChargeAct;
import com.albeza.bpaybox.phonecharge.PhoneChargeComAct;
import com.albeza.bpaybox.receive.debt.TradeFailureFinishAct;
import com.albeza.bpaybox.receive.debt.TradeFinishAct;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;

public class PhoneChargeTest extends ReaderBase {

	/** Types the number, picks the amount and asks getMobPrc; gives the confirm screen. */
	private PhoneChargeComAct charge(PhoneChargeAct p, String mobile, String amount) throws Exception {
		type(p, R.id.phone_charge_edtxt_phoneno, mobile);
		RadioGroup g = (RadioGroup) p.findViewById(R.id.phone_charge_rgroup_amount);
		for (int i = 0; i < g.getChildCount(); i++)
			if (((RadioButton) g.getChildAt(i)).getText().toString().equals(amount + "元")) g.getChildAt(i).performClick();
		click(p, R.id.phone_charge_btn_submit);
		return next(p, PhoneChargeComAct.class);
	}

	private PhoneChargeAct open(String card, String pin) throws Exception {
		MainHomeAct home = merchant();
		reader(home, "ITRON_DEVICE_OLD", card, pin);
		click(home, R.id.main_btn_recharge);
		return next(home, PhoneChargeAct.class);
	}

	@Test
	public void topUpBySwipeShowsTheServersTrade() throws Exception {
		PhoneChargeComAct c = charge(open(CARD, "123456"), "13800138000", "50");
		assertEquals("13800138000", text(c, R.id.phone_phoneno_txt_phoneno));
		assertEquals("北京", text(c, R.id.phone_phoneno_txt_addr));
		assertEquals("中国移动", text(c, R.id.phone_phoneno_txt_type));
		assertEquals("￥50.00", text(c, R.id.phone_phoneno_txt_chargeamount));
		assertEquals("￥49.80", text(c, R.id.phone_phoneno_txt_payamount));
		String order = c.getIntent().getStringExtra("orderNoK");
		click(c, R.id.phone_charge_btn_next);
		TradeFinishAct f = next(c, TradeFinishAct.class);
		assertEquals("交易类型:手机充值", text(f, R.id.swip_trade_type));
		assertEquals("交易查询号:" + order, text(f, R.id.swip_trade_query_num));
		assertEquals("49.80", text(f, R.id.swip_price_num));
		assertEquals("西单便利店", text(f, R.id.swip_commercial_tenant_address));
	}

	@Test
	public void savedNumberAndHistoryListTheTopUp() throws Exception {
		final PhoneChargeAct p = open(CARD, "123456");
		PhoneChargeComAct c = charge(p, "13912345678", "100");
		click(c, R.id.phone_charge_btn_next);
		next(c, TradeFinishAct.class);
		waitFor(() -> {
			click(p, R.id.phone_charge_btn_phoneno_manage);
			ListView l = (ListView) p.findViewById(R.id.phone_manage_listview);
			return l.getAdapter().getCount() > 0;
		});
		ListView l = (ListView) p.findViewById(R.id.phone_manage_listview);
		assertEquals("13912345678", row(l, 0, android.R.id.text1));
		assertEquals("上海中国移动", row(l, 0, android.R.id.text2));
		l.performItemClick(null, 0, 0);
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("13912345678", text(p, R.id.phone_charge_edtxt_phoneno));
		click(p, R.id.phone_charge_btn_history);
		final ListView h = (ListView) p.findViewById(R.id.phone_history_listview);
		waitFor(() -> h.getAdapter() != null);
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), text(p, R.id.phone_history_txt_date));
		assertEquals("13912345678   充值100.00元   支付99.60元", row(h, 0, android.R.id.text1));
		assertTrue(row(h, 0, android.R.id.text2).endsWith("充值成功"));
	}

	@Test
	public void refusedTopUpsShowTheServersMessage() throws Exception {
		PhoneChargeAct p = open("6217000010003456780", "111111");
		type(p, R.id.phone_charge_edtxt_phoneno, "17012345678");
		click(p, R.id.phone_charge_btn_submit);
		assertEquals("请选择充值金额", toast());
		PhoneChargeComAct c = charge(p, "18600001111", "30");
		assertEquals("中国联通", text(c, R.id.phone_phoneno_txt_type));
		click(c, R.id.phone_charge_btn_next);
		assertEquals("余额不足", text(next(c, TradeFailureFinishAct.class), R.id.swip_failure_errmsg));
		type(p, R.id.phone_charge_edtxt_phoneno, "17012345678");
		click(p, R.id.phone_charge_btn_submit);
		waitFor(() -> "暂不支持该号段".equals(toast()));
		assertNull(shadowOf(p).getNextStartedActivity());
	}
}
