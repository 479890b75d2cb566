/*
 * Drives the reader-binding screens reached from 更多: the serial-reading scan, the reader-type
 * choice and the Bluetooth pairing screen. Scan results are faked by broadcasting found devices.
 * The chosen reader type is read back from the device_file preferences, and the reader's serial
 * comes from the reader.ksn property that AppTestBase clears before each test.
 */
package com.albeza.bpaybox;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import com.albeza.bpaybox.device.bluetooth.BluetoothAct;
import com.albeza.bpaybox.device.bluetooth.BluetoothKSNAct;
import com.albeza.bpaybox.device.bluetooth.DeviceChoiceAct;
import com.albeza.bpaybox.device.bluetooth.DeviceChoiceFunctionAct;
import com.albeza.bpaybox.device.util.DeviceControl;
import com.albeza.bpaybox.home.MainHomeAct;
import com.albeza.bpaybox.home.zft.R;
import com.albeza.bpaybox.more.info.MoreAct;
import com.albeza.bpaybox.utils.SharedPreStorageMgr;

import org.junit.Test;
import org.robolectric.shadows.ShadowBluetoothDevice;

public class DeviceTest extends AppTestBase {

	/** Signs in with a reader of this serial at hand and opens 更多. */
	private static MoreAct more(String ksn) throws Exception {
		System.setProperty("reader.ksn", ksn);
		return clickTo(merchant(), R.id.main_btn_more, MoreAct.class);
	}

	/** The radio reports a reader found by the running scan. */
	private static void findReader(String name, String address) {
		// A shadow device with this address and name goes out in an ACTION_FOUND broadcast, which
		// reaches the receiver the scan screen registered.
		BluetoothDevice d = ShadowBluetoothDevice.newInstance(address);
		shadowOf(d).setName(name);
		broadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, d));
	}

	private static String device(Context c) {
		return SharedPreStorageMgr.getIntance().getStringValue("device_file", c, "device_name");
	}

	/** Lists the readers the scan found (the radio reports the first one twice), taps the first and waits until the
	 * screen goes home. */
	private static void pairFoundReader(Activity scan, String name, String address) throws Exception {
		findReader(name, address);
		// The repeat checks that duplicates are dropped and Car Kit checks that a name the screen
		// does not accept is left out, so exactly two rows remain.
		findReader(name, address);
		findReader("Car Kit", "00:1B:DC:0F:00:09");
		findReader("YPOS_8_0099", "00:1B:DC:0F:AA:99");
		scanEnds();
		ListView list = (ListView) scan.findViewById(R.id.terminal_buy_listview);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals(name, list.getAdapter().getItem(0));
		assertEquals("YPOS_8_0099", list.getAdapter().getItem(1));
		tapRow(list, 0);
		Intent home = nextIntent(scan, MainHomeAct.class);
		// Going home must clear the back stack above the home screen, and the toast confirms that
		// the reader was saved.
		assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertEquals("配置设备成功", toast());
	}

	@Test
	public void moreReadsNewlandSerialAndLoadsItsWorkKey() throws Exception {
		MoreAct more = more("A1B2C3D4E5F60001");
		click(more, R.id.more_txt_device_bind);
		Intent i = nextIntent(more);
		// The intent names its caller under intentK, and the test passes the same intent on when
		// it starts the scan screen.
		assertEquals("MoreAct", i.getStringExtra("intentK"));
		BluetoothKSNAct k = start(BluetoothKSNAct.class, i);
		pairFoundReader(k, "YPOS_8_0001", "00:1B:DC:0F:AA:01");
		// Picking the YPOS row from this screen stores the reader type NEWLAND_DEVICE.
		assertEquals("NEWLAND_DEVICE", device(k));
	}

	@Test
	public void itronBluetoothReaderWithoutSerialReportsTheTimeout() throws Exception {
		MoreAct more = more("");
		click(more, R.id.more_txt_device_bind);
		BluetoothKSNAct k = start(BluetoothKSNAct.class, nextIntent(more));
		findReader("AC_0003", "00:1B:DC:0F:AC:03");
		scanEnds();
		// The tap starts opening the reader on its own thread, which must end before the looper
		// asks for the serial.
		shadowOf((ListView) k.findViewById(R.id.terminal_buy_listview)).performItemClick(0);
		// ItronDevice ignores a request while its thread runs: let the open end before the looper asks for the serial
		while (Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getClass().getName().endsWith("OperateDeviceThread")))
			Thread.sleep(10);
		// With no serial to report, the request ends in the reader's command timeout toast, and no
		// progress dialog is left behind.
		waitFor(() -> "命令处理超时".equals(toast()));
		assertNull(DeviceControl.getInstance().mCustomDialogView);
	}

	@Test
	public void choosesAudioThenNewlandReaderPairedOverBluetooth() throws Exception {
		MoreAct more = more("A1B2C3D4E5F60002");
		DeviceChoiceAct choice = clickTo(more, R.id.more_txt_device_choice, DeviceChoiceAct.class);
		DeviceChoiceFunctionAct fn = clickTo(choice, R.id.idea_advance_layout_dfb, DeviceChoiceFunctionAct.class);
		click(fn, R.id.idea_advance_layout_audio);
		nextIntent(fn, MainHomeAct.class);
		// The audio choice is stored at once and returns home without any scan.
		assertEquals("ITRON_DEVICE_AUDIO", device(fn));

		// The choice screen is still alive after fn went home, so it can open the Bluetooth
		// screen; a reader paired there is stored with the _BLUETOOTH suffix.
		BluetoothAct bt = clickTo(choice, R.id.help_center_layout_newland, BluetoothAct.class);
		pairFoundReader(bt, "YPOS_8_0002", "00:1B:DC:0F:AA:02");
		assertEquals("NEWLAND_DEVICE_BLUETOOTH", device(bt));
	}
}
