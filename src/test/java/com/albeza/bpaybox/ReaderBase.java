package com.albeza.bpaybox;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.albeza.bpaybox.catchexception.BaseApplication;
import com.albeza.bpaybox.electronic.signature.ElectronicSignatureAct;
import com.albeza.bpaybox.home.MainHomeAct;
import com.albeza.bpaybox.home.zft.R;
import com.albeza.bpaybox.http.Http;
import com.albeza.bpaybox.pub.Session;
import com.albeza.bpaybox.pub.action.Action;
import com.albeza.bpaybox.pub.map.AreaContext;
import com.albeza.bpaybox.receive.debt.SwipAct;
import com.albeza.bpaybox.receive.debt.TradeFinishAct;
import com.albeza.bpaybox.utils.SharedPreStorageMgr;

import java.util.HashMap;
import java.util.Map;

/** Card-reader and order steps shared by the top-up, trade, QR and web-order tests. */
public abstract class ReaderBase extends AppTestBase {
	protected static final String CARD = "6222020200001234562";

	protected MainHomeAct merchant() throws Exception {
		return signIn("13800138000", "abc12345");
	}

	/** Chooses the reader as the app stores it, plugs it in and puts the card in it. */
	protected static void reader(Activity a, String device, String card, String pin) {
		SharedPreStorageMgr.getIntance().saveStringValue("device_file", a, "device_name", device);
		((BaseApplication) a.getApplication()).setHaveDevice(true);
		System.setProperty("reader.card", card);
		System.setProperty("reader.pin", pin);
		System.setProperty("reader.expiry", "2912");
		System.setProperty("reader.ksn", "1122334455667788");
	}

	/** Draws one stroke on the signature pad. */
	protected static void sign(ElectronicSignatureAct s) {
		View pad = ((ViewGroup) s.findViewById(R.id.write_user_name_space)).getChildAt(0);
		long t = SystemClock.uptimeMillis();
		pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 60, 40, 0));
		pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 90, 50, 0));
	}

	/** Asks billNo.do for a new order through the app's own Http, as a web page's backend would. */
	protected static String billNo(Activity a, String amount, String transType) throws Exception {
		final String[] no = new String[1];
		Map<String, String> p = new HashMap<String, String>();
		p.put("amount", amount);
		p.put("transType", transType);
		Http.send("/mer/billNo.do", p, a, false, new Action() {
			@Override
			public void execute(AreaContext ctx) {
				no[0] = ctx.getOut().get("orderId");
			}

			@Override
			public void errHandle(Exception e) {
				no[0] = "";
			}
		});
		waitFor(() -> no[0] != null);
		return no[0];
	}

	/** A paid card order made through SwipAct (posPay.do); gives its order number. */
	protected static String paidOrder(Activity a, String amount) throws Exception {
		String no = billNo(a, amount, "消费");
		Session.getSession().getAct().set("orderNo", no);
		Session.getSession().getAct().set("transAmount", amount);
		Session.getSession().getAct().set("transType", "消费");
		SwipAct s = start(SwipAct.class, new android.content.Intent());
		click(s, R.id.swip_btn_confirm);
		next(s, TradeFinishAct.class);
		return no;
	}

	/** The text a list row shows in the given view. */
	protected static String row(ListView l, int pos, int id) {
		return ((TextView) l.getAdapter().getView(pos, null, l).findViewById(id)).getText().toString();
	}
}
