package com.albeza.bpaybox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.albeza.bpaybox.agreement.AgreementAct;
import com.albeza.bpaybox.device.util.DeviceControl;
import com.albeza.bpaybox.device.util.NewlandDevice;
import com.albeza.bpaybox.electronic.signature.ElectronicSignatureAct;
import com.albeza.bpaybox.home.MainHomeAct;
import com.albeza.bpaybox.home.zft.R;
import com.albeza.bpaybox.http.AbstractHttp;
import com.albeza.bpaybox.http.Http;
import com.albeza.bpaybox.iaction.IActionListener;
import com.albeza.bpaybox.login.LoginAct;
import com.albeza.bpaybox.pub.action.Action;
import com.albeza.bpaybox.pub.map.AreaContext;
import com.albeza.bpaybox.receive.debt.SwipTradeFinishAct;
import com.albeza.bpaybox.receive.debt.TradeFinishAct;
import com.albeza.bpaybox.user.center.UpdateUserPwdAct;
import com.albeza.bpaybox.utils.RandomView;
import com.albeza.bpaybox.utils.SharedPreStorageMgr;
import com.albeza.bpaybox.welcome.WelcomAct;
import com.albeza.bpaybox.pub.Session;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

import stubserver.PlatformServer;

/** Starts the platform replacement on a free loopback port, points the app at it and runs the looper. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	/** Seed data (stubs/data): the merchant, its shop, and the cards with their PINs. */
	protected static final String MOBILE = "13800138000", PASSWORD = "abc12345", SHOP = "西单便利店", MERCHANT_NO = "898100058120001",
			TERMINAL_NO = "10000001", CARD = "6222020200001234562", PIN = "123456", EMPTY_CARD = "6217000010003456780",
			EMPTY_PIN = "111111", CREDIT_CARD = "4367420010004561", CREDIT_PIN = "222222";
	protected static PlatformServer server;

	@Before
	public void pointAppAtServer() throws Exception {
		if (server == null) server = PlatformServer.start(0);
		AbstractHttp.setBaseUrl(server.baseUrl());
		AbstractHttp.BASE_URL2 = server.baseUrl();
		Session.getSession().clearAll();
		// the reader singletons outlive each test's application; start them afresh as a new process would
		DeviceControl.mDeviceControl = null;
		NewlandDevice.mNewlandDevice = null;
		for (String k : System.getProperties().stringPropertyNames())
			if (k.startsWith("reader.") || k.startsWith("location.")) System.clearProperty(k);
	}

	/** Runs the main looper (and waits for the HTTP threads) until the condition holds. */
	protected static void waitFor(Callable<Boolean> cond) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			idle();
			if (cond.call()) return;
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
			Thread.sleep(20);
		}
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static <T extends Activity> T start(Class<T> cls, Intent i) {
		return Robolectric.buildActivity(cls, i).setup().get();
	}

	/** Waits until the activity starts another one and gives its intent. */
	protected static Intent nextIntent(final Activity from) throws Exception {
		final Intent[] got = new Intent[1];
		waitFor(() -> (got[0] = shadowOf(from).getNextStartedActivity()) != null);
		return got[0];
	}

	/** Waits until the activity starts another one, checks its class and gives its intent. */
	protected static Intent nextIntent(Activity from, Class<?> expected) throws Exception {
		Intent i = nextIntent(from);
		assertEquals(expected.getName(), i.getComponent().getClassName());
		return i;
	}

	/** Waits until the activity starts another one, checks its class and starts it as the app would. */
	protected static <T extends Activity> T next(Activity from, Class<T> expected) throws Exception {
		return start(expected, nextIntent(from, expected));
	}

	/** Clicks the view and gives the screen it opens. */
	protected static <T extends Activity> T clickTo(Activity a, int id, Class<T> expected) throws Exception {
		click(a, id);
		return next(a, expected);
	}

	/** Starts the app's first screen and waits until it has loaded the public data. */
	protected static WelcomAct welcome() throws Exception {
		WelcomAct w = start(WelcomAct.class, new Intent());
		waitFor(() -> !Session.getSession().getEnv().getString("loginPubkeys").isEmpty());
		return w;
	}

	/** Types the account, the password and the captcha read off RandomView. */
	protected static LoginAct login(LoginAct l, String account, String password) {
		type(l, R.id.login_account, account);
		type(l, R.id.login_pwd, password);
		type(l, R.id.login_edtxt_random, RandomView.getInstance().getCode());
		return l;
	}

	/** Signs in through LoginAct, accepting the terms if asked. */
	protected static MainHomeAct signIn(String account, String password) throws Exception {
		LoginAct l = login(start(LoginAct.class, new Intent()), account, password);
		click(l, R.id.login_bt);
		Intent i = nextIntent(l);
		if (i.getComponent().getClassName().equals(AgreementAct.class.getName())) {
			AgreementAct a = start(AgreementAct.class, i);
			click(a, R.id.agreement_btn_accept);
			i = nextIntent(a);
		}
		assertEquals(MainHomeAct.class.getName(), i.getComponent().getClassName());
		return start(MainHomeAct.class, i);
	}

	/** Types the old password and the new one twice and presses OK. */
	protected static void changePassword(UpdateUserPwdAct u, String old, String pwd, String again) {
		type(u, R.id.update_pwd_edtxt_old, old);
		type(u, R.id.update_pwd_edtxt_new, pwd);
		type(u, R.id.update_pwd_edtxt_new_again, again);
		click(u, R.id.update_pwd_btn_sure);
	}

	protected static MainHomeAct merchant() throws Exception {
		return signIn(MOBILE, PASSWORD);
	}

	/** Signs the seeded merchant in with this reader plugged in and this card (null: none) in it. */
	protected static MainHomeAct merchant(String device, String card, String pin) throws Exception {
		MainHomeAct home = merchant();
		SharedPreStorageMgr.getIntance().saveStringValue("device_file", home, "device_name", device);
		System.setProperty("reader.ksn", "1122334455667788");
		insertCard(card, pin);
		plugReader(home);
		return home;
	}

	protected static void insertCard(String card, String pin) {
		if (card != null) System.setProperty("reader.card", card);
		System.setProperty("reader.pin", pin);
		System.setProperty("reader.expiry", "2912");
	}

	/** The reader is plugged into the headset jack; Android hands the receiver the activity that registered it. */
	protected static void plugReader(Activity registeredBy) {
		Intent i = new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1);
		for (BroadcastReceiver r : shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(i))
			r.onReceive(registeredBy, i);
		idle();
	}

	/** Opens the ME31 over Bluetooth as BluetoothAct does when its row is tapped. */
	protected static void connectMe31(Activity a) {
		DeviceControl.getInstance().initDevControl("NEWLAND_ME31_DEVICE", "", a, null);
		NewlandDevice.getInstance().openDevice(NewlandDevice.COMM_MODE_BLUETOOTH, "00:11:22:33:44:55", new IActionListener() {
			public void callBack(Object obj) {
			}

			public void callback(int flag, Object result) {
				DeviceControl.getInstance().disMissDialog();
			}
		});
	}

	/** Draws one stroke on the signature pad. */
	protected static void sign(ElectronicSignatureAct s) {
		View pad = ((ViewGroup) s.findViewById(R.id.write_user_name_space)).getChildAt(0);
		long t = SystemClock.uptimeMillis();
		pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 60, 40, 0));
		pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 90, 50, 0));
	}

	/** Signs and presses the header's confirm button. */
	protected static void signAndConfirm(ElectronicSignatureAct s) throws Exception {
		sign(s);
		click(s, R.id.home_head_home);
		// the screen saves the signature on a thread of its own; the next screen reads the file
		waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getClass().getName().endsWith("SavePicThread")));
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

	/** Types the cardholder's mobile and taps 确定 twice (the first tap only shows the hint that the slip is taller
	 * than the screen); the app sends the slip by SMS and goes home. */
	protected static void sendSlip(SwipTradeFinishAct f, String mobile) throws Exception {
		type(f, R.id.swip_trade_success_edtxt_phoneNo, mobile);
		click(f, R.id.swip_trade_success_btn_sure);
		assertTrue(dialog().isShowing());
		press(AlertDialog.BUTTON_POSITIVE);
		click(f, R.id.swip_trade_success_btn_sure);
		nextIntent(f, MainHomeAct.class);
	}

	protected static void assertFinished(TradeFinishAct f, String transType, String order, String amount) {
		assertEquals("交易类型:" + transType, text(f, R.id.swip_trade_type));
		assertEquals("交易查询号:" + order, text(f, R.id.swip_trade_query_num));
		assertEquals(amount, text(f, R.id.swip_price_num));
	}

	protected static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	protected static String message() {
		return shadowOf(dialog()).getMessage().toString();
	}

	/** Taps a button (AlertDialog.BUTTON_POSITIVE / _NEGATIVE) of the latest dialog. */
	protected static void press(int button) {
		dialog().getButton(button).performClick();
		idle();
	}

	/** Taps the list item with this text in the latest list dialog. */
	protected static void pick(String item) {
		CharSequence[] items = shadowOf(dialog()).getItems();
		int i = Arrays.asList(items).indexOf(item);
		assertTrue(item + " not in " + Arrays.toString(items), i >= 0);
		shadowOf(dialog()).clickOnItem(i);
		idle();
	}

	/** The first view of this class under root that passes the test, or null. */
	protected static <T extends View> T find(View root, Class<T> cls, Predicate<T> test) {
		if (cls.isInstance(root) && test.test(cls.cast(root))) return cls.cast(root);
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			T t = find(((ViewGroup) root).getChildAt(i), cls, test);
			if (t != null) return t;
		}
		return null;
	}

	protected static void tapRow(ListView list, int position) {
		shadowOf(list).performItemClick(position);
		idle();
	}

	/** The text a list row shows in the given view. */
	protected static String row(ListView l, int pos, int id) {
		return ((TextView) l.getAdapter().getView(pos, null, l).findViewById(id)).getText().toString();
	}

	protected static void broadcast(Intent i) {
		RuntimeEnvironment.getApplication().sendBroadcast(i);
		idle();
	}

	protected static void scanEnds() {
		broadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	protected static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		idle();
	}

	protected static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	protected static String text(Activity a, int id) {
		View v = a.findViewById(id);
		return ((TextView) v).getText().toString();
	}
}
