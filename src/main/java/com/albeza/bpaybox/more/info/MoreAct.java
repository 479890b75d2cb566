/*
 * "More" screen with three entries that share one click handler: device choice, device binding and
 * version check. Binding passes intentK=MoreAct so the binding screen knows where it was opened
 * from.
 */
package com.albeza.bpaybox.more.info;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.albeza.bpaybox.base.act.BaseAct;
import com.albeza.bpaybox.device.bluetooth.BluetoothKSNAct;
import com.albeza.bpaybox.device.bluetooth.DeviceChoiceAct;
import com.albeza.bpaybox.home.zft.R;
import com.albeza.bpaybox.version.update.VersionUpdate;

/**
 * 更多：刷卡器选择与绑定、版本检测
 */
public class MoreAct extends BaseAct implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_act);
		onViewStrToBackAndHome(this, "更多", false);
		findViewById(R.id.more_txt_device_choice).setOnClickListener(this);
		findViewById(R.id.more_txt_device_bind).setOnClickListener(this);
		findViewById(R.id.more_txt_version).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.more_txt_device_choice:// 选择刷卡器
			mIntent = new Intent(this, DeviceChoiceAct.class);
			startActivity(mIntent);
			break;
		case R.id.more_txt_device_bind:// 绑定刷卡器
			mIntent = new Intent(this, BluetoothKSNAct.class);
			mIntent.putExtra("intentK", "MoreAct");
			startActivity(mIntent);
			break;
		case R.id.more_txt_version:// 版本检测
			// Runs the check with this activity as context; no screen is started here.
			VersionUpdate.isUpdateVersion(this);
			break;
		default:
			break;
		}
	}
}
