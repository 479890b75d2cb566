package com.albeza.bpaybox;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.albeza.bpaybox.utils.SharedPreStorageMgr;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.util.Arrays;

/** Dialog, broadcast and Bluetooth helpers shared by the registration, device and home tests. */
public abstract class FlowTestBase extends AppTestBase {

	protected static AlertDialog dialog() {
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Taps a button (AlertDialog.BUTTON_POSITIVE / _NEGATIVE) of the latest dialog. */
	protected static void press(int button) {
		dialog().getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps the list item with this text in the latest list dialog. */
	protected static void pick(String item) {
		CharSequence[] items = shadowOf(dialog()).getItems();
		int i = Arrays.asList(items).indexOf(item);
		org.junit.Assert.assertTrue(item + " not in " + Arrays.toString(items), i >= 0);
		shadowOf(dialog()).clickOnItem(i);
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void broadcast(Intent i) {
		RuntimeEnvironment.getApplication().sendBroadcast(i);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The reader is plugged into the headset jack; Android hands the receiver the activity that registered it. */
	protected static void plugReader(Activity registeredBy) {
		Intent i = new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1);
		for (BroadcastReceiver r : shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(i))
			r.onReceive(registeredBy, i);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The radio reports a reader found by the running scan. */
	protected static void findReader(String name, String address) {
		BluetoothDevice d = ShadowBluetoothDevice.newInstance(address);
		shadowOf(d).setName(name);
		broadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, d));
	}

	protected static void scanEnds() {
		broadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
	}

	protected static void tapRow(ListView list, int position) {
		shadowOf(list).performItemClick(position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static String pref(Context c, String file, String key) {
		return SharedPreStorageMgr.getIntance().getStringValue(file, c, key);
	}
}
