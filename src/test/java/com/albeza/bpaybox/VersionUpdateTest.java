/*
 * Tests the update check against a server whose offered version and download flag the test sets
 * through the stub.version and stub.downFlag system properties. loadPublicData starts WelcomAct
 * and waits until the flag appears in Session's env map. The tests show three cases: with "1", an
 * update is offered at start and downloaded; with "0", sign-in stays silent and the More screen
 * reports the current version; with "2", the offer is shown as a dialog that cannot be dismissed.
 */
package com.albeza.bpaybox;

import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;

import com.albeza.bpaybox.home.zft.R;
import com.albeza.bpaybox.login.LoginAct;
import com.albeza.bpaybox.more.info.MoreAct;
import com.albeza.bpaybox.pub.Session;
import com.albeza.bpaybox.utils.Constants;
import com.albeza.bpaybox.utils.SharedPreStorageMgr;
import com.albeza.bpaybox.welcome.WelcomAct;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

public class VersionUpdateTest extends AppTestBase {

	@After
	public void clearVersion() {
		// System properties last for the whole JVM, so clearing them after each test keeps an old
		// version or flag from reaching later tests.
		System.clearProperty("stub.version");
		System.clearProperty("stub.downFlag");
	}

	private static WelcomAct loadPublicData(String flag) throws Exception {
		System.setProperty("stub.downFlag", flag);
		WelcomAct w = start(WelcomAct.class, new Intent());
		// Returns only once ver_downFlag in the session equals the requested flag, so the public
		// data is stored before the test goes on.
		waitFor(() -> flag.equals(Session.getSession().getEnv().getString("ver_downFlag")));
		return w;
	}

	@Test
	public void newVersionOfferedAtStartIsDownloaded() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		SharedPreStorageMgr.getIntance().saveBooleanValue("new_guide", app, "newguide_flag", true);
		SharedPreStorageMgr.getIntance().saveBooleanValue("albezaLogin", app, "isLogin", true);
		System.setProperty("stub.version", "2.1.0");
		WelcomAct w = loadPublicData("1");
		// Runs posts delayed up to three seconds on the main looper before the test expects
		// LoginAct to start.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		LoginAct l = next(w, LoginAct.class);
		assertEquals("修复已知问题，提升稳定性,版本2.1.0", message());
		press(AlertDialog.BUTTON_POSITIVE);
		waitFor(() -> !SharedPreStorageMgr.getIntance().getBooleanValue("new_guide", app, "newguide_flag"));
		Intent i = nextIntent(l);
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		File apk = new File(i.getData().getPath());
		assertEquals(new File(Constants.APP_APK, "移动收款.apk").getAbsolutePath(), apk.getAbsolutePath());
		// The saved APK must match the served fixture byte for byte.
		assertArrayEquals(Files.readAllBytes(new File("stubs/data/download/update.apk").toPath()), Files.readAllBytes(apk.toPath()));
	}

	@Test
	public void noUpdateIsSilentAtSignInAndToldInMoreAndAForcedOneCannotBeDismissed() throws Exception {
		loadPublicData("0");
		start(LoginAct.class, new Intent());
		assertNull(dialog());
		MoreAct m = start(MoreAct.class, new Intent());
		click(m, R.id.more_txt_version);
		assertEquals("当前已是最新版本", message());
		loadPublicData("2");
		click(m, R.id.more_txt_version);
		assertEquals("修复已知问题，提升稳定性,版本1.0.0", message());
		// The forced offer cannot be cancelled, and its negative button is not shown.
		assertFalse(shadowOf(dialog()).isCancelable());
		assertFalse(dialog().getButton(AlertDialog.BUTTON_NEGATIVE).isShown());
	}
}
