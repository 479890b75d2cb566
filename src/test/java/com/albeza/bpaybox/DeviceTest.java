package com.albeza.bpaybox;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.albeza.bpaybox.device.bluetooth.BluetoothAct;
import com.albeza.bpaybox.device.bluetooth.BluetoothKSNAct;
import com.albeza.bpaybox.device.bluetooth.DeviceChoiceAct;
import com.albeza.bpaybox.device.bluetooth.DeviceChoiceFunctionAct;
import com.albeza.bpaybox.home.MainHomeAct;
import com.albeza.bpaybox.home.zft.R;
import com.albeza.bpaybox.more.info.MoreAct;

import org.junit.Test;

public class DeviceTest extends FlowTestBase {

	private static MoreAct more() throws Exception {
		MainHomeAct home = signIn("13800138000", "abc12345");
		click(home, R.id.main_btn_more);
		return next(home, MoreAct.class);
	}

	/** Lists the readers the scan found, taps the only one and waits until the screen goes home. */
	private static void pairFoundReader(Activity scan, String name, String address) throws Exception {
		findReader("Car Kit", "00:1B:DC:0F:00:09");
		findReader(name, address);
		scanEnds();
		ListView list = (ListView) scan.findViewById(R.id.terminal_buy_listview);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(name, list.getAdapter().getItem(0));
		tapRow(list, 0);
		Intent home = nextIntent(scan);
		assertEquals(MainHomeAct.class.getName(), home.getComponent().getClassName());
		assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertEquals("配置设备成功", toast());
	}

	@Test
	public void moreReadsNewlandSerialAndLoadsItsWorkKey() throws Exception {
		System.setProperty("reader.ksn", "A1B2C3D4E5F60001");
		MoreAct more = more();
		click(more, R.id.more_txt_device_bind);
		Intent i = nextIntent(more);
		assertEquals("MoreAct", i.getStringExtra("intentK"));
		BluetoothKSNAct k = start(BluetoothKSNAct.class, i);
		pairFoundReader(k, "YPOS_8_0001", "00:1B:DC:0F:AA:01");
		assertEquals("NEWLAND_DEVICE", pref(k, "device_file", "device_name"));
	}

	@Test
	public void choosesAudioThenNewlandReaderPairedOverBluetooth() throws Exception {
		System.setProperty("reader.ksn", "A1B2C3D4E5F60002");
		MoreAct more = more();
		click(more, R.id.more_txt_device_choice);
		DeviceChoiceAct choice = next(more, DeviceChoiceAct.class);
		click(choice, R.id.idea_advance_layout_dfb);
		DeviceChoiceFunctionAct fn = next(choice, DeviceChoiceFunctionAct.class);
		click(fn, R.id.idea_advance_layout_audio);
		assertEquals(MainHomeAct.class.getName(), nextIntent(fn).getComponent().getClassName());
		assertEquals("ITRON_DEVICE_AUDIO", pref(fn, "device_file", "device_name"));

		click(choice, R.id.help_center_layout_newland);
		BluetoothAct bt = next(choice, BluetoothAct.class);
		pairFoundReader(bt, "YPOS_8_0002", "00:1B:DC:0F:AA:02");
		assertEquals("NEWLAND_DEVICE_BLUETOOTH", pref(bt, "device_file", "device_name"));
	}
}
