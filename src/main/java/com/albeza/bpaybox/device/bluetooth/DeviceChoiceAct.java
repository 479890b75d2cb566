/*
 * Shows a menu of card-reader types and routes each tap by device. The non-Bluetooth Itron entry
 * saves its device name and returns home at once, and the Itron entry opens
 * DeviceChoiceFunctionAct to pick a connection type. The two Newland entries open BluetoothAct
 * directly, and the Landi entry only shows a notice. Each onward screen receives the device kind
 * in the "deviceSortK" extra.
 */
package com.albeza.bpaybox.device.bluetooth;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.albeza.bpaybox.base.act.BaseAct;
import com.albeza.bpaybox.custom.view.MyToast;
import com.albeza.bpaybox.device.util.ConstantsDevice;
import com.albeza.bpaybox.home.MainHomeAct;
import com.albeza.bpaybox.home.zft.R;
import com.albeza.bpaybox.utils.SharedPreStorageMgr;

/**
 * 
 * 功能描述：选择刷卡器
 *
 */
public class DeviceChoiceAct extends BaseAct implements View.OnClickListener {

	private RelativeLayout mDFBLayoutNOBlue,mNewLandLayoutPrint;
	private RelativeLayout mDFBLayout;
	private RelativeLayout mLandiLayout,mNewLandLayout;
	/**
	 * Reused for each launch of BluetoothAct or DeviceChoiceFunctionAct, so it holds only the most
	 * recent Intent.
	 */
	private Intent intent;
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.dev_choice_sort_act);
		initHeadLeftAndRight(this, "请选择刷卡器", true);
		mContext = DeviceChoiceAct.this;
		// bindWidget must run after setContentView so findViewById can find the views. It must
		// also run before setWidget, which attaches listeners to the fields it fills.
		bindWidget();
		setWidget();
	}

	@Override
	public void bindWidget() {

		super.bindWidget();
		mDFBLayoutNOBlue = (RelativeLayout) findViewById(R.id.idea_advance_layout_dfb_no_bluetooth);
		mDFBLayout = (RelativeLayout) findViewById(R.id.idea_advance_layout_dfb);
		mLandiLayout = (RelativeLayout) findViewById(R.id.idea_advance_layout_landi);
		mNewLandLayout = (RelativeLayout) findViewById(R.id.help_center_layout_newland);
		mNewLandLayoutPrint = (RelativeLayout) findViewById(R.id.help_center_layout_newland_print);
	}

	@Override
	public void setWidget() {

		super.setWidget();
		mDFBLayoutNOBlue.setOnClickListener(this);
		mDFBLayout.setOnClickListener(this);
		mLandiLayout.setOnClickListener(this);
		mNewLandLayout.setOnClickListener(this);
		mNewLandLayoutPrint.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {

		switch (view.getId()) {

			case R.id.idea_advance_layout_dfb_no_bluetooth: // 丹拓非蓝牙
				// Saves ITRON_DEVICE_OLD as the chosen device, passing file "device_file" and key
				// "device_name" to SharedPreStorageMgr. This is the only entry that finishes
				// without a connection step.
				SharedPreStorageMgr.getIntance().saveStringValue("device_file", this, "device_name", ConstantsDevice.ITRON_DEVICE_OLD);
				MyToast.showToast(this, "打开设备成功");
				mIntent = new Intent(this, MainHomeAct.class);
				// With CLEAR_TOP, an existing MainHomeAct in the task is brought forward and the
				// selection screens above it are finished.
				mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(mIntent);
				break;

			case R.id.idea_advance_layout_dfb: // 丹拓刷卡器
				intentAct(ConstantsDevice.ITRON_DEVICE);
				break;

			case R.id.idea_advance_layout_landi: // landi刷卡器
				MyToast.showToast(this, "敬请期待");
				break;
			case R.id.help_center_layout_newland:
				intent = new Intent(this, BluetoothAct.class);
				// The literal equals ConstantsDevice.NEWLAND_DEVICE, so BluetoothAct gets the same
				// key the constant would give.
				intent.putExtra("deviceSortK", "NEWLAND_DEVICE");
				startActivity(intent);

				break;
			case R.id.help_center_layout_newland_print:
				intent = new Intent(this, BluetoothAct.class);
				intent.putExtra("deviceSortK", "NEWLAND_ME31_DEVICE");
				startActivity(intent);

			break;
			default:
				break;
		}
	}

	private void intentAct(String deviceSortK) {

		intent = new Intent(this, DeviceChoiceFunctionAct.class);
		intent.putExtra("deviceSortK", deviceSortK);
		startActivity(intent);
	}
}
