/*
 * Lets the user pick audio or Bluetooth for the device kind passed in the "deviceSortK" extra. The
 * Bluetooth choice forwards that kind unchanged to BluetoothAct. The audio choice saves a matching
 * audio device name and returns to MainHomeAct.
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
 * 功能描述：刷卡器选择连接方式
 *
 */
public class DeviceChoiceFunctionAct extends BaseAct implements View.OnClickListener {
	
	private RelativeLayout mAudioLayout;
	private RelativeLayout mBtoothLayout;
	/**
	 * Device kind read from the incoming extra in setWidget; onClick depends on it being set
	 * first.
	 */
	private String strDeviceName;

	@Override
	public void onCreate(Bundle savedInstanceState) {
	
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dev_choice_function_act);
		initHeadLeftAndRight(this, "请选择连接方式", true);
		mContext = DeviceChoiceFunctionAct.this;
		bindWidget();
		setWidget();
	}

	@Override
	public void bindWidget() {
		
		super.bindWidget();
		mAudioLayout = (RelativeLayout) findViewById(R.id.idea_advance_layout_audio);
		mBtoothLayout = (RelativeLayout) findViewById(R.id.idea_advance_layout_btooth);
	}

	@Override
	public void setWidget() {
		
		super.setWidget();
		// Assumes the launching Intent carries extras with "deviceSortK". Without extras,
		// getExtras() returns null and this line throws.
		strDeviceName = getIntent().getExtras().getString("deviceSortK");
		// Any Newland kind, such as NEWLAND_DEVICE or NEWLAND_ME31_DEVICE, hides the audio option,
		// which leaves Bluetooth as the only choice.
		if(strDeviceName.contains("NEWLAND")) {
			mAudioLayout.setVisibility(View.GONE);
		}
		mAudioLayout.setOnClickListener(this);
		mBtoothLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {

		switch (view.getId()) {
		
			case R.id.idea_advance_layout_btooth: // 蓝牙版
				mIntent = new Intent(this, BluetoothAct.class);
				mIntent.putExtra("deviceSortK", strDeviceName);
				startActivity(mIntent);
				break;
				
			case R.id.idea_advance_layout_audio: // 音频版
				// Maps the kind to its audio name, e.g. ITRON_DEVICE stores ITRON_DEVICE_AUDIO. A
				// kind matching neither branch stores nothing but still shows success and goes
				// home.
				if(strDeviceName.equals(ConstantsDevice.ITRON_DEVICE)) {
					SharedPreStorageMgr.getIntance().saveStringValue("device_file", this, "device_name", ConstantsDevice.ITRON_DEVICE_AUDIO);
				} else if(strDeviceName.equals(ConstantsDevice.NEWLAND_DEVICE)) {
					SharedPreStorageMgr.getIntance().saveStringValue("device_file", this, "device_name", ConstantsDevice.NEWLAND_DEVICE_AUDIO);
				}
				MyToast.showToast(this, "打开设备成功");
				mIntent = new Intent(this, MainHomeAct.class);
				mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(mIntent);
				break;

			default:
				break;
		}
	}
}
