/*
 * Registers a new merchant through RegAct and signs in with the new account. The test first reads
 * the reader serial through BluetoothKSNAct, then fills the form, taking the SMS code from the
 * stub server's outbox. It then takes ten photos through a simulated camera and uploads them, and
 * the upload first fails because one photo file is missing. photo() plays the camera by writing a
 * PNG to the path in the EXTRA_OUTPUT URI and returning RESULT_OK. The second test walks the
 * form's checks in order: ID number, mobile, code match, code still tied to the mobile, and bank
 * lookup.
 */
package com.albeza.bpaybox;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.albeza.bpaybox.device.bluetooth.BluetoothKSNAct;
import com.albeza.bpaybox.home.MainHomeAct;
import com.albeza.bpaybox.home.zft.R;
import com.albeza.bpaybox.login.LoginAct;
import com.albeza.bpaybox.pub.Session;
import com.albeza.bpaybox.register.RegAct;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.PlatformServer;

public class RegisterTest extends AppTestBase {
	/**
	 * The ten photo slots, tapped in this order. The last one is the slot left without a file at
	 * first.
	 */
	private static final int[] PHOTOS = { R.id.imageView1, R.id.imageView2, R.id.imageView3, R.id.imageView4, R.id.imageView5,
			R.id.imageView6, R.id.imageView7, R.id.imageView8, R.id.imageView9, R.id.imageView10 };

	private static String freshMobile() {
		// Builds an 11-digit mobile from 137 and eight zero-padded random digits. For example,
		// 4521 gives 13700004521.
		return "137" + String.format("%08d", new Random().nextInt(100000000));
	}

	/** Taps 获取验证码 and reads the code from the SMS the platform sent to the mobile. */
	private static String smsCode(RegAct reg, final String mobile) throws Exception {
		// Counting the outbox before the tap lets waitFor tell a newly sent SMS from older ones.
		final int before = server.outbox().size();
		click(reg, R.id.reg_btn_authcode);
		waitFor(() -> server.outbox().size() > before && last().mobile.equals(mobile));
		// The code is the six digits after 验证码为:. If they are missing, the assertion message shows
		// the whole SMS text.
		Matcher m = Pattern.compile("验证码为:(\\d{6})").matcher(last().text);
		assertTrue(last().text, m.find());
		return m.group(1);
	}

	private static PlatformServer.Sms last() {
		List<PlatformServer.Sms> o = server.outbox();
		// Returns the most recent SMS. It fails on an empty outbox, so callers use it only after
		// waitFor has seen the outbox grow.
		return o.get(o.size() - 1);
	}

	/** Taps a photo slot and takes 照相; the camera writes a small picture to the file asked for, or nothing. */
	private static void photo(RegAct reg, int id, boolean written) throws Exception {
		click(reg, id);
		pick("照相");
		Intent cam = shadowOf(reg).getNextStartedActivity();
		if (written) {
			// Writes an 8x8 PNG to the file the app asked the camera to fill, so the app finds a
			// real image there.
			FileOutputStream f = new FileOutputStream(((Uri) cam.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, f);
			f.close();
		}
		// The result carries no data intent, so the app has to read the picture from its own
		// output path.
		shadowOf(reg).receiveResult(cam, Activity.RESULT_OK, null);
	}

	private static String refusal(RegAct reg) {
		click(reg, R.id.reg_btn_reg);
		return toast();
	}

	@Test
	public void newMerchantRegistersWithReaderAndPhotosThenSignsIn() throws Exception {
		String mobile = freshMobile(), ksn = "8800000012345678";
		// The simulated reader reports this serial, and it is expected later in the device-number
		// field.
		System.setProperty("reader.ksn", ksn);
		LoginAct login = start(LoginAct.class, new Intent());
		click(login, R.id.login_text_register);
		// The activity is built through a controller so it can be paused, stopped and restarted
		// around the KSN screen, as on a real return.
		ActivityController<RegAct> rc = Robolectric.buildActivity(RegAct.class, nextIntent(login)).setup();
		final RegAct reg = rc.get();

		click(reg, R.id.reg_edtxt_device_no);
		Intent ki = nextIntent(reg);
		// intentK names the caller, which is how BluetoothKSNAct is told it was opened from
		// registration.
		assertEquals("RegAct", ki.getStringExtra("intentK"));
		ActivityController<BluetoothKSNAct> kc = Robolectric.buildActivity(BluetoothKSNAct.class, ki).setup();
		final BluetoothKSNAct ksnAct = kc.get();
		plugReader(ksnAct);
		click(ksnAct, R.id.device_layout_audio_no_bluetooth);
		waitFor(ksnAct::isFinishing);
		scanEnds();
		kc.pause().stop().destroy();
		// The serial is checked only after this restart-and-resume cycle, which stands for coming
		// back from the KSN screen.
		rc.pause().stop().restart().resume();
		assertEquals(ksn, text(reg, R.id.reg_edtxt_device_no));

		type(reg, R.id.reg_edtxt_merchant_name, "望京便利店");
		type(reg, R.id.reg_edtxt_icard_num, "440301199001011234");
		type(reg, R.id.reg_edtxt_phone_num, mobile);
		type(reg, R.id.reg_edtxt_authcode, smsCode(reg, mobile));
		type(reg, R.id.reg_edtxt_pwd, "reg12345");
		type(reg, R.id.reg_edtxt_pwd_again, "reg12345");
		click(reg, R.id.reg_edtxt_mibao_question);
		pick("您母亲的姓名？");
		type(reg, R.id.reg_edtxt_mibao_answer, "王芳");
		type(reg, R.id.reg_edtxt_account_name, "赵六");
		type(reg, R.id.reg_edtxt_bankcardno, CARD);
		click(reg, R.id.reg_edtxt_provice);
		pick("北京市");
		click(reg, R.id.reg_edtxt_city);
		pick("北京市");
		// Waits for the city dialog to close before tapping the branch picker.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		click(reg, R.id.reg_btn_choice_kaihu);
		pick("中国工商银行北京西单支行");
		assertEquals("中国工商银行北京西单支行", text(reg, R.id.reg_edtxt_bankname));

		// External storage is marked mounted before any photo is taken.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		for (int id : PHOTOS)
			photo(reg, id, id != R.id.imageView10);
		// tapping a photo slot keeps the form for the camera's return, but not the password
		assertFalse(reg.getSharedPreferences("reg_user", 0).getAll().containsValue("reg12345"));
		// With the agreement box unticked, registration is refused with a message naming the app.
		assertEquals("请同意《" + reg.getString(R.string.app_name_zh) + "使用协议》", refusal(reg));
		click(reg, R.id.reg_cbox_agreement);
		// the camera wrote no file for the last photo: the upload stops there and nothing is sent
		click(reg, R.id.reg_btn_reg);
		// The button label switching to the failure text marks the end of the failed upload.
		waitFor(() -> text(reg, R.id.reg_btn_reg).equals("上传数据失败，请重试"));
		assertEquals("获取图片异常，请重新获取图片", toast());
		photo(reg, R.id.imageView10, true);
		click(reg, R.id.reg_btn_reg);
		waitFor(() -> !text(reg, R.id.reg_btn_reg).equals("上传数据失败，请重试"));
		// The toast is passed only as the failure message; the button label is what must read as
		// success.
		assertEquals(toast(), "上传数据成功，请等待审核", text(reg, R.id.reg_btn_reg));
		assertFalse(ShadowToast.showedToast("请上传完整的证件照片"));

		MainHomeAct home = signIn(mobile, "reg12345");
		assertTrue(home.getIntent().getBooleanExtra("isLogin", false));
		assertEquals("望京便利店", Session.getSession().getUser().getString("posName"));
		// The merchant number is 8980 followed by the mobile. For example, 13700004521 gives
		// 898013700004521.
		assertEquals("8980" + mobile, Session.getSession().getUser().getString("merchantNo"));
	}

	@Test
	public void registrationRefusesBadIdNumbersCodesThatDoNotMatchAndAccountsOfUnknownBanks() throws Exception {
		RegAct reg = start(RegAct.class, new Intent());
		type(reg, R.id.reg_edtxt_device_no, "8800000012345678");
		type(reg, R.id.reg_edtxt_merchant_name, "望京便利店");
		// Each value is refused: a changed last check digit, 17 digits, 19 digits, and a letter A
		// at the end.
		for (String bad : new String[] { "440301199001011235", "44030119900101123", "4403011990010112345", "44030119900101123A" }) {
			type(reg, R.id.reg_edtxt_icard_num, bad);
			assertEquals(bad, "请输入合法身份证号", refusal(reg));
		}
		// Accepted IDs: 18 digits ending in a lower- or upper-case X, and the 15-digit form.
		// Passing the ID check moves the refusal on to the empty mobile.
		for (String good : new String[] { "11010519491231002x", "11010519491231002X", "110105491231002" }) {
			type(reg, R.id.reg_edtxt_icard_num, good);
			assertEquals(good, "请输入合法手机号", refusal(reg));
		}
		String mobile = freshMobile();
		type(reg, R.id.reg_edtxt_phone_num, mobile);
		String code = smsCode(reg, mobile);
		// The code plus one, modulo a million, padded to six digits, is always a different code.
		// For example, 999999 gives 000000.
		type(reg, R.id.reg_edtxt_authcode, String.format("%06d", (Integer.parseInt(code) + 1) % 1000000));
		assertEquals("验证码输入错误", refusal(reg));
		type(reg, R.id.reg_edtxt_authcode, code);
		// Changing the mobile after the code was sent makes the code void, and the code field is
		// cleared.
		type(reg, R.id.reg_edtxt_phone_num, freshMobile());
		assertEquals("请重新获取验证码", refusal(reg));
		assertEquals("", text(reg, R.id.reg_edtxt_authcode));
		// The platform cannot place this card number with a bank. After the city is picked a toast
		// says so and the bank name stays empty.
		type(reg, R.id.reg_edtxt_bankcardno, "6999990000000001");
		click(reg, R.id.reg_edtxt_provice);
		pick("北京市");
		click(reg, R.id.reg_edtxt_city);
		pick("北京市");
		waitFor(() -> "无法识别该账号的开户银行".equals(toast()));
		assertEquals("", text(reg, R.id.reg_edtxt_bankname));
	}
}
