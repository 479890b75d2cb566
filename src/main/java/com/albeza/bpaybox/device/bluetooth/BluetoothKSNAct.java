/*
 * Lets the user pick a card reader, either a wired audio reader through two fixed buttons or a
 * Bluetooth reader found by discovery, then opens it, reads its KSN and stores the result. The
 * "intentK" extra picks the flow. For "RegAct" the screen registers with DeviceControl, saves the
 * KSN under device_ksn and closes. For "MoreAct" it first releases the saved device, then either
 * fetches and injects a work key for Newland models or saves the device name and returns home for
 * Itron. Each step runs in device callbacks that post numbered messages to handler, whose cases
 * start the next step, so open, KSN read, key request and key injection happen in that order.
 */
package com.albeza.bpaybox.device.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.albeza.bpaybox.base.act.BaseAct;
import com.albeza.bpaybox.catchexception.BaseApplication;
import com.albeza.bpaybox.custom.view.MyToast;
import com.albeza.bpaybox.device.util.ConstantsDevice;
import com.albeza.bpaybox.device.util.DeviceControl;
import com.albeza.bpaybox.device.util.ItronDevice;
import com.albeza.bpaybox.device.util.NewlandDevice;
import com.albeza.bpaybox.home.MainHomeAct;
import com.albeza.bpaybox.home.zft.R;
import com.albeza.bpaybox.http.Http;
import com.albeza.bpaybox.iaction.IActionListener;
import com.albeza.bpaybox.pub.action.Action;
import com.albeza.bpaybox.pub.map.AreaContext;
import com.albeza.bpaybox.utils.MyLogger;
import com.albeza.bpaybox.utils.SharedPreStorageMgr;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 蓝牙设备
 *
 */
public class BluetoothKSNAct extends BaseAct implements View.OnClickListener, AdapterView.OnItemClickListener, IActionListener {

	private LinearLayout mLayoutAudioNoBlueTooth, mLayoutAudio;

	private TextView mTxtNoBlueT, mTxtBlueT;

	private Context mContext;
	private Intent mIntent;

	private static final int REQUEST_ENABLE = 1;
	private static final int REQUEST_DISCOVERABLE = 2;

	private BluetoothAdapter _bluetooth;
	/**
	 * Ends the polling loop in _discoveryWorkder; it is set by the discovery-finished receiver and
	 * by the dialog's dismiss listener, and is volatile so the loop sees those writes.
	 */
	private volatile boolean _discoveryFinished;
	private Handler _handler = new Handler();
	/**
	 * Every device reported by discovery in arrival order, repeats and unnamed ones included; list
	 * holds only the filtered names that are shown.
	 */
	private List<BluetoothDevice> _devices = new ArrayList<BluetoothDevice>();
	private DeviceBluetooConnhAdapter deviceAdapter;
	ListView listView;
	/**
	 * Filtered device names passed to deviceAdapter; ListView positions index this list, not
	 * _devices.
	 */
	private List<String> list;
	/**
	 * Value of the intentK extra; it decides what happens after the KSN is read and whether
	 * onDestroy releases the reader.
	 */
	private String actName = "";

	/**
	 * Internal device type, such as NEWLAND_DEVICE or ITRON_DEVICE_BLUETOOTH, that picks the SDK
	 * branch in openDevice, getKsn, signUpWk, closeDevice and callback.
	 */
	private String deviceName = "";
	/**
	 * KSN read from the reader; it is sent in the work-key request and passed again when the key
	 * is injected.
	 */
	private String deviceSn = "";
	/**
	 * Only set for the two Newland models; it is sent as deviceName in the work-key request.
	 */
	private String deviceNameTwo = "";  //请求工作密钥设备名称   NEW_LAND_ME30	NEW_LAND_ME31

	private BaseApplication mBApp;

	/** 标题及标题栏设置 */
	private TextView titleTv;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.device_choose_bluetooth_audio_conn_act);

		initHeadLeftAndRight(this, "选择设备", true);

		this.mContext = this;

		// initData must run before getView, because getView builds deviceAdapter over list and
		// initData creates it.
		initData();

		getView();

		searchBluetDev();
	}

	private void initData() {
		actName = this.getIntent().getExtras().getString("intentK");
		_bluetooth = BluetoothAdapter.getDefaultAdapter();
		// enable() turns the adapter on asynchronously, so isEnabled can still be false in
		// searchBluetDev, and then the system enable request is shown.
		_bluetooth.enable();
		list = new ArrayList<String>();
		if (actName.equals("MoreAct")) {
			deviceName = SharedPreStorageMgr.getIntance().getStringValue("device_file", BluetoothKSNAct.this, "device_name");
			// Releases the reader from an earlier setup, using the stored name, before a new one
			// is chosen; an empty or unknown name matches no branch in closeDevice and nothing is
			// released.
			closeDevice();

		} else if (actName.equals("RegAct")) {
			// Registers this screen for device events; only this flow removes the listener again
			// in onDestroy.
			DeviceControl.getInstance().registerDeviceListener(this);
		}
	}

	/*
	 * 蓝牙操作
	 */
	private void searchBluetDev() {
		// When Bluetooth is off, the search is put off until onActivityResult receives
		// REQUEST_ENABLE.
		if (!_bluetooth.isEnabled()) {
			mIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(mIntent, REQUEST_ENABLE);
		} else {
			searchBluetoothList();
		}
	}

	private void getView() {
		mHomeRight.setVisibility(View.INVISIBLE);

		mTxtNoBlueT = (TextView) findViewById(R.id.device_no_bluetooth_tv);
		mTxtBlueT = (TextView) findViewById(R.id.device_bluetooth_tv);

		mLayoutAudio = (LinearLayout) findViewById(R.id.device_layout_audio);
		mLayoutAudio.setOnClickListener(this);

		mLayoutAudioNoBlueTooth = (LinearLayout) findViewById(R.id.device_layout_audio_no_bluetooth);
		mLayoutAudioNoBlueTooth.setOnClickListener(this);

		listView = (ListView) findViewById(R.id.terminal_buy_listview);
		listView.setOnItemClickListener(this);
		deviceAdapter = new DeviceBluetooConnhAdapter(mContext, list);
		listView.setAdapter(deviceAdapter);

		// The label texts depend on the app_name resource; cftx, cfst and any other name keep the
		// texts from the layout.
		String app_name = getResources().getString(R.string.app_name);
		if (app_name.equals("zsb")) {
			mTxtNoBlueT.setText("中刷宝音频设备");
			mTxtBlueT.setText("中刷宝蓝牙音频设备");
		} else if (app_name.equals("xzf")) {
			mTxtNoBlueT.setText("新支付音频设备");
			mTxtBlueT.setText("新支付蓝牙音频设备");
		} else if (app_name.equals("cftx")) {
		} else if (app_name.equals("cfst")) {
		} else if (app_name.equals("wsyst")) {
			mTxtNoBlueT.setText("手机刷卡器音频设备");
			mTxtBlueT.setText("商务版蓝牙音频设备");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.device_layout_audio_no_bluetooth:
				// 音频设备（无蓝牙）
				mBApp = (BaseApplication) getApplication();
				// Both audio buttons require isHaveDevice(); the choice is saved to device_file
				// before the KSN read starts, so it stays saved even if the read fails.
				if (mBApp.isHaveDevice()) {
					SharedPreStorageMgr.getIntance().saveStringValue("device_file", BluetoothKSNAct.this, "device_name", "ITRON_DEVICE_OLD");
					deviceName = "ITRON_DEVICE_OLD";
					DeviceControl.getInstance().initDevControl(deviceName, "正在获取设备号...", BluetoothKSNAct.this, BluetoothKSNAct.this);
					ItronDevice.getInstance().operaterDevice(ConstantsDevice.GET_KSN_THREE, null, null, null, 0, this);
				} else {
					MyToast.showDevToast(mContext, "请插入设备", false);
				}
				break;
			case R.id.device_layout_audio:
				// 蓝牙音频设备
				mBApp = (BaseApplication) getApplication();
				if (mBApp.isHaveDevice()) {
					SharedPreStorageMgr.getIntance().saveStringValue("device_file", BluetoothKSNAct.this, "device_name", "ITRON_DEVICE_AUDIO");
					deviceName = "ITRON_DEVICE_AUDIO";
					DeviceControl.getInstance().initDevControl(deviceName, "正在获取设备号...", BluetoothKSNAct.this, BluetoothKSNAct.this);
					ItronDevice.getInstance().operaterDevice(ConstantsDevice.GET_KSN_THREE, null, null, null, 0, this);
				} else {
					MyToast.showDevToast(mContext, "请插入设备", false);
				}
				break;
			// The header home button works as a rescan: clearing both lists and the flag lets
			// searchBluetDev register the receivers and start discovery again.
			case R.id.home_head_home:
				//搜索蓝牙设备
				this._devices.clear();
				list.clear();
				deviceAdapter.notifyDataSetChanged();
				_discoveryFinished = false;
				searchBluetDev();
				break;
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// finish() is called and the key event still reaches super.
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only the RegAct flow releases the reader and drops the listener here; in the MoreAct
		// flow the reader is not released on exit.
		if (actName.equals("RegAct")) {
			closeDevice();
			DeviceControl.getInstance().unRegDeviceListener(this);
		}
		try { // 搜索未结束时注销广播
			// If _discoveryReceiver has already removed both receivers, unregisterReceiver throws
			// IllegalArgumentException, which is caught and ignored here.
			unregisterReceiver(_foundReceiver);
			unregisterReceiver(_discoveryReceiver);
		} catch (IllegalArgumentException e) {
		}
		this._devices.clear();
		list.clear();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		System.out.println(" 蓝牙打开后--- " + requestCode);
		System.out.println(" resultCode " + resultCode);
		if (REQUEST_ENABLE == requestCode) {
			// Declining the enable request closes the screen, because no device list can be built
			// without Bluetooth.
			if (resultCode == Activity.RESULT_OK) {
				searchBluetoothList();
			} else {
				finish();
			}
		}
	}

	/**
	 * 搜索、显示正在使用的蓝牙设备
	 */
	private Runnable _discoveryWorkder = new Runnable() {

		@Override
		public void run() {
			// Starts discovery, then checks the flag every 100 ms until a receiver or the dialog
			// dismissal sets it; interrupts are ignored and the loop keeps waiting.
			_bluetooth.startDiscovery();
			while (!_discoveryFinished) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
				}
			}
		}
	};

	@SuppressWarnings("deprecation")
	private void searchBluetoothList() {
		IntentFilter discoveryFilter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		// Receivers are registered on each call and removed by _discoveryReceiver when discovery
		// ends, so every rescan registers them once more.
		registerReceiver(_discoveryReceiver, discoveryFilter);

		IntentFilter foundFilter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
		registerReceiver(_foundReceiver, foundFilter);

		// SamplesUtils.indeterminate is given the worker and a dismiss listener; dismissing
		// cancels any running discovery and sets the flag, which ends the worker's loop.
		SamplesUtils.indeterminate(mContext, _handler, "正在搜索...", _discoveryWorkder, new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {

				if (_bluetooth.isDiscovering()) {
					_bluetooth.cancelDiscovery();
				}
				_discoveryFinished = true;
			}
		}, true);
	}

	private BroadcastReceiver _foundReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Every found device is appended, even a repeat, and showDevices then rebuilds the
			// whole visible list from _devices.
			BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

			System.out.println("  搜索设备得到设备名称 -------  > " + device.getName());
			_devices.add(device);
			System.out.println("  设备列表大小------  " + _devices.size());
			showDevices();// 显示在使用的蓝牙设备列表

		}
	};

	private BroadcastReceiver _discoveryReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			// Both receivers are removed once discovery ends, so the later unregister calls in
			// onDestroy throw and are caught.
			unregisterReceiver(_foundReceiver);
			unregisterReceiver(this);

			_discoveryFinished = true;

			// The check uses list, not _devices, so the message also appears when devices were
			// found but none had a matching name.
			if (list.size() == 0) {
				Toast.makeText(mContext, "未搜索到可用的蓝牙设备", Toast.LENGTH_LONG).show();
			}
		}
	};

	public void onDisableButtonClicked(View view) {

		_bluetooth.disable();
	}

	protected void showDevices() {

		// Rebuilds the names from scratch on every found device. For example, names "YPOS_8A",
		// "YPOS_8A", "Phone" and null give ["YPOS_8A"]: the inner loop skips the repeat, "Phone"
		// contains none of YPOS, YFB or AC, and null becomes the string "null" through
		// concatenation and is dropped.
		List<String> tempList = new ArrayList<>();

		next:
		for (int i = 0; i < _devices.size(); i++) {

			BluetoothDevice d = _devices.get(i);
			String s = "" + d.getName();
			MyLogger.aLog().i("   " + "设备地址:  " + d.getAddress() + "\n" + " 设备名称name " + d.getName());
			// 名称重复时不再列出
			for (String bluename : tempList) {
				if (bluename.equals(s)) {
					continue next;
				}
			}
			if (!s.equals("null")) {
				// The match is a case-sensitive substring test, so any name that merely contains
				// one of these markers is listed.
				if (s.contains("YPOS") || s.contains("YFB") || s.contains("AC")) {
					tempList.add(s);
				}
			}
		}

		// Both branches leave list equal to tempList; list is changed in place because it is the
		// object passed to deviceAdapter.
		if (list.size() > 0) {

			list.clear();
			list.addAll(tempList);
		} else {
			list.addAll(tempList);
		}

		// The refresh is posted through _handler, which was created on the main thread, so the
		// ListView is updated on that thread.
		_handler.post(new Runnable() {

			@Override
			public void run() {
				deviceAdapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		MyLogger.aLog().i("您 选择的蓝牙设备----------  " + _devices.get(position).getName() + "\n设备地址：" + _devices.get(position).getAddress());
		// position indexes list, the filtered names. "YPOS_8" is tested before "YPOS_9", and a
		// name such as "YPOS_1" passes the showDevices filter but is rejected here.
		String tempDeviceName = list.get(position).toString();
		if (tempDeviceName.contains("YPOS_8")) {
			deviceName = "NEWLAND_DEVICE";
			deviceNameTwo = "NEW_LAND_ME30";
		} else if (tempDeviceName.contains("YPOS_9")) {
			deviceName = "NEWLAND_ME31_DEVICE";
			deviceNameTwo = "NEW_LAND_ME31";
		} else if (tempDeviceName.contains("AC") || tempDeviceName.contains("YFB")) {
			deviceName = "ITRON_DEVICE_BLUETOOTH";
		} else {
			MyToast.showToast(this, "你选择的蓝牙设备无效");
			return;
		}
		// The address comes from the first discovered device whose name equals the chosen entry,
		// so several readers sharing one name all map to that first device.
		for (BluetoothDevice device : _devices) {
			if (tempDeviceName.equals(device.getName())) {
				openDevice(device.getAddress());
				break;
			}
		}
	}

	private void closeDevice() {
		// Picks the teardown from deviceName: both Newland models use closeDevice and every Itron
		// variant uses release.
		if (deviceName.equals("ITRON_DEVICE_BLUETOOTH")) {
			ItronDevice.getInstance().release();
		} else if (deviceName.equals("NEWLAND_ME31_DEVICE")) {
			NewlandDevice.getInstance().closeDevice();
		} else if (deviceName.equals("NEWLAND_DEVICE")) {
			NewlandDevice.getInstance().closeDevice();

		} else if (deviceName.equals("ITRON_DEVICE_OLD") || deviceName.equals("ITRON_DEVICE_AUDIO")) {
			ItronDevice.getInstance().release();
		}
	}

	private void openDevice(String bluetAdd) {
		// DeviceControl is set up with the progress text before the SDK call; callback handles the
		// open result as NEWLAND_OPEN_DEVICE, NEWLAND_DEVICE_ERROR or OPEN_DEVICE.
		DeviceControl.getInstance().initDevControl(deviceName, "开打设备中...请稍等", BluetoothKSNAct.this, BluetoothKSNAct.this);
		if (deviceName.equals("NEWLAND_DEVICE")) {
			NewlandDevice.getInstance().openDevice(NewlandDevice.COMM_MODE_BLUETOOTH, bluetAdd, BluetoothKSNAct.this);
		} else if (deviceName.equals("NEWLAND_ME31_DEVICE")) {
			NewlandDevice.getInstance().openDevice(NewlandDevice.COMM_MODE_BLUETOOTH, bluetAdd, BluetoothKSNAct.this);
		} else if (deviceName.equals("ITRON_DEVICE_BLUETOOTH")) {
			ItronDevice.getInstance().operaterDevice(ConstantsDevice.OPEN_DEVICE, bluetAdd, null, null, 0, BluetoothKSNAct.this);
		}

	}

	private void getKsn() {
		// Called from handler cases 1, 3 and 5 after a successful open; the Itron branch saves the
		// name to preferences before it reads the KSN.
		if (deviceName.equals("NEWLAND_DEVICE")) {
			NewlandDevice.getInstance().operaterDevice(1, "0", null, null, 0, 0, BluetoothKSNAct.this);
		} else if (deviceName.equals("NEWLAND_ME31_DEVICE")) {
			NewlandDevice.getInstance().operaterDevice(1, "0", null, null, 0, 0, BluetoothKSNAct.this);
		} else if (deviceName.equals("ITRON_DEVICE_BLUETOOTH")) {
			SharedPreStorageMgr.getIntance().saveStringValue("device_file", BluetoothKSNAct.this, "device_name", "ITRON_DEVICE_BLUETOOTH");
			ItronDevice.getInstance().operaterDevice(ConstantsDevice.GET_KSN_THREE, null, null, null, 0, this);
		}

	}

	/**
	 * ==================================================================================
	 * <p>
	 * 请求工作密钥
	 * <p>
	 * ==================================================================================
	 */

	private void reqHttpWK() {
		// Sends the KSN and the Newland model name. A succeed header of "true" passes keyContent
		// to signUpWk, "false" shows errMsg, and any other value does nothing.
		HashMap<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("deviceSn", deviceSn); // 刷卡器编号
		paramMap.put("deviceName", deviceNameTwo);  //NEW_LAND_ME31    NEW_LAND_ME30
		Http.send("/mer/workKey.do", paramMap, this, true, new Action() {

			public void execute(AreaContext ctx) {

				if ("true".equals(ctx.getOut().getHeader("succeed"))) {

					String keyContent = ctx.getOut().get("keyContent");

					signUpWk(keyContent);
				}

				if ("false".equals(ctx.getOut().getHeader("succeed"))) {
					MyToast.showToast(BluetoothKSNAct.this, ctx.getOut().getHeader("errMsg"));
				}
			}

			@Override
			public void errHandle(Exception ex) {
				// Exceptions and transport failures both show the eCli6001 string resource.
				MyToast.showToast(BluetoothKSNAct.this, getString(R.string.eCli6001));
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				MyToast.showToast(BluetoothKSNAct.this, getString(R.string.eCli6001));

			}

			@Override
			public void onFinish() {
				super.onFinish();

			}
		});

	}

	/**
	 * 签到注册
	 *
	 * @param wk
	 */
	private void signUpWk(final String wk) {
		MyLogger.aLog().i("》》》》》》》》注入工作密钥中...");
		// Operation 5 passes the KSN and the key to the reader; callback turns NEWLAND_SIGN_POS
		// into message 9. Names other than the two Newland models match no branch.
		DeviceControl.getInstance().initDevControl(deviceName, "配置设备中...请稍等", BluetoothKSNAct.this, BluetoothKSNAct.this);
		// 注入工作密钥
		if (deviceName.equals("NEWLAND_DEVICE")) {
			NewlandDevice.getInstance().operaterDevice(5, deviceSn, null, wk, 0, 0, this);
		} else if (deviceName.equals("NEWLAND_ME31_DEVICE")) {
			NewlandDevice.getInstance().operaterDevice(5, deviceSn, null, wk, 0, 0, this);
		}
	}

	public void callBack(Object obj) {
	}

	@Override
	public void callback(int action, Object obj) {
		// NEWLAND_OPEN_DEVICE and NEWLAND_DEVICE_ERROR both carry a String result. Only "success"
		// moves on to reading the KSN, and the message numbers differ by model so the handler can
		// log ME30 or ME31.
		if (action == ConstantsDevice.NEWLAND_OPEN_DEVICE || action == ConstantsDevice.NEWLAND_DEVICE_ERROR) {
			if (deviceName.equals("NEWLAND_DEVICE")) {
				String data = (String) obj;
				if (data.equals("success")) {
					handler.sendEmptyMessage(1);
				} else {
					handler.sendEmptyMessage(2);
				}
			} else if (deviceName.equals("NEWLAND_ME31_DEVICE")) {
				String data = (String) obj;
				if (data.equals("success")) {
					handler.sendEmptyMessage(5);
				} else {
					handler.sendEmptyMessage(6);
				}
			}

		} else if (action == ConstantsDevice.NEWLAND_GET_KSN) {
			// The KSN is stored before message 7 is posted, so the handler reads the new value.
			this.deviceSn = (String) obj;
			handler.sendEmptyMessage(7);
		} else if (action == ConstantsDevice.GET_KSN) {
			this.deviceSn = (String) obj;
			handler.sendEmptyMessage(8);
		} else if (action == ConstantsDevice.NEWLAND_SIGN_POS) {
			handler.sendEmptyMessage(9);
		} else if (action == ConstantsDevice.OPEN_DEVICE) {
			String data = (String) obj;
			// For OPEN_DEVICE, the result "0" means the device opened.
			if (data.equals("0")) {
				handler.sendEmptyMessage(3);
			} else {
				handler.sendEmptyMessage(4);
			}
		}
	}

	/**
	 * The handler is created on the main thread, so device callbacks, which may arrive on other
	 * threads, run their UI work here; each case is one step of the setup chain.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 1:
					MyLogger.aLog().i("》》》》》》》》获取ME30 ksn");
					getKsn();
					break;
				case 2:
					MyToast.showToast(BluetoothKSNAct.this, "打开设备失败，请重试！");
					break;
				case 3:
					MyLogger.aLog().i("》》》》》》》》itron设备打开成功");
					getKsn();
					break;
				case 4:
					MyToast.showToast(BluetoothKSNAct.this, "打开设备失败，请重试！");
					break;
				case 5:
					MyLogger.aLog().i("》》》》》》》》获取ME31 ksn成功");
					getKsn();
					break;
				case 6:
					MyToast.showToast(BluetoothKSNAct.this, "打开设备失败，请重试！");
					break;
				case 7:
					// In RegAct the KSN is saved and the screen closes; in MoreAct the work key is
					// requested next.
					if (actName.equals("RegAct")) {
						MyLogger.aLog().i("》》》》》》》》获取ksn=" + deviceSn);
						SharedPreStorageMgr.getIntance().saveStringValue("device_file", BluetoothKSNAct.this, "device_ksn", deviceSn);
						finish();
					} else if (actName.equals("MoreAct")) {
						// 请求工作密钥
						reqHttpWK();
					}
					break;
				// The GET_KSN path has no work-key step. For MoreAct it saves the device name and
				// goes straight home.
				case 8:
					if (actName.equals("RegAct")) {
						MyLogger.aLog().i("》》》》》》》》获取ksn=" + deviceSn);
						SharedPreStorageMgr.getIntance().saveStringValue("device_file", BluetoothKSNAct.this, "device_ksn", deviceSn);
						finish();
					} else if (actName.equals("MoreAct")) {
						SharedPreStorageMgr.getIntance().saveStringValue("device_file", BluetoothKSNAct.this, "device_name", deviceName);
						MyToast.showToast(BluetoothKSNAct.this, "配置设备成功");
						mIntent = new Intent(BluetoothKSNAct.this, MainHomeAct.class);
						mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(mIntent);
					}
					break;
				case 9:
					MyLogger.aLog().i("》》》》》》》》签到成功");
					// Case 9 runs after key injection whatever actName is; it saves the device
					// name, and CLEAR_TOP removes the screens above an existing MainHomeAct.
					SharedPreStorageMgr.getIntance().saveStringValue("device_file", BluetoothKSNAct.this, "device_name", deviceName);
					MyToast.showToast(BluetoothKSNAct.this, "配置设备成功");
					mIntent = new Intent(BluetoothKSNAct.this, MainHomeAct.class);
					mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(mIntent);
					break;
			}
		}
	};

}
