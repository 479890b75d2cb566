/*
 * Watches headset-jack plug broadcasts to track whether an audio card reader is attached, and
 * shows a progress dialog while the reader chosen by a flag string is started. initDevControl
 * shows the dialog once and passes both mHandle and the dialog's own handler to the matching
 * reader singleton. Readers post DEVICE_OK, DEVICE_ERROR or DEVICE_PRINT_OK to mHandle, which
 * dismisses the dialog. Every dismissal clears mCustomDialogView, which lets the next
 * initDevControl show a new dialog and initialise the reader again. The saved "device_name"
 * preference decides whether a reader was chosen and whether it is an audio one.
 */
package com.albeza.bpaybox.device.util;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.albeza.bpaybox.catchexception.BaseApplication;
import com.albeza.bpaybox.custom.view.CustomDialogView;
import com.albeza.bpaybox.custom.view.MyToast;
import com.albeza.bpaybox.iaction.IActionListener;
import com.albeza.bpaybox.register.RegAct;
import com.albeza.bpaybox.utils.MyLogger;
import com.albeza.bpaybox.utils.SharedPreStorageMgr;

public class DeviceControl extends BroadcastReceiver {
	public static DeviceControl mDeviceControl;

	public Context mReceiverMContext;
	public Context context;
	public boolean isDeviceAct = false;
	public int isDeviceActType = 0;

	public static DeviceControl getInstance() {
		if (mDeviceControl == null) {
			mDeviceControl = new DeviceControl();
		}
		return mDeviceControl;
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public Context getmReceiverMContext() {
		return mReceiverMContext;
	}

	public void setmReceiverMContext(Context mReceiverMContext) {
		this.mReceiverMContext = mReceiverMContext;
	}

	public boolean isDeviceAct() {
		return isDeviceAct;
	}

	public void setDeviceAct(boolean isDeviceAct) {
		this.isDeviceAct = isDeviceAct;
	}

	public int getIsDeviceActType() {
		return isDeviceActType;
	}

	public void setIsDeviceActType(int isDeviceActType) {
		this.isDeviceActType = isDeviceActType;
	}

	/**
	 * initDevControl compares the flag with the first two of these, with literal flags such as
	 * "ITRON_DEVICE_AUDIO", and with any flag containing "NEWLAND".
	 */
	public static final String ITRON_BIG_POS_DEVICE = "big_pos_device";
	public static final String ITRON_YXB_DEVICE = "yxb_device";
	public static final String ITRON_TWO_TO_ONE_DEVICE = "big_two_to_one_device";
	public static final String ITRON_TWO_TO_ONE_DIRECT_AUDIO = "big_two_to_one_direct_audio";
	public static final String ITRON_TWO_TO_ONE_BLUETOOTH_AUDIO = "big_two_to_one_bluetooth_audio";
	public static final String ITRON_TWO_TO_ONE_BLUETOOTH = "big_two_to_one_bluetooth";

	/**
	 * 注册耳机监听器
	 * 
	 * @param ctx
	 */
	public void registerDeviceListener(Context ctx) {
		// ctx must be an Activity, because the next line casts it to reach the BaseApplication.
		this.setContext(ctx);
		mBApp = (BaseApplication) ((Activity) context).getApplication();
		// With the flag cleared, onReceive ignores an unplug (state 0) until a plug (state 1) has
		// been seen. So the sticky headset broadcast delivered right after registration, with
		// nothing attached, shows no removal toast.
		mBApp.setFirstInApp(false);
		IntentFilter filter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
		// The receiver is bound to ctx, so unRegDeviceListener must be given the same context.
		ctx.registerReceiver(this, filter);
	}

	/**
	 * 取消注册耳机监听器
	 * 
	 * @param ctx
	 */
	public void unRegDeviceListener(Context ctx) {
		ctx.unregisterReceiver(this);
	}

	BaseApplication mBApp;
	private Handler mOtherHandler;
	public CustomDialogView mCustomDialogView;
	private Handler mHandlerDialog;
	/**
	 * 判定设备操作
	 */
	public static final int DEVICE_OK = 2;
	public static final int DEVICE_ERROR = 3;
	public static final int DEVICE_PRINT_OK = 4;
	public static final int DEVICE_PRINT_DEVICE = 5;
	/**
	 * Holds the flag from the latest initDevControl and is read by the dismiss listener. It is
	 * null until initDevControl has run.
	 */
	public String strDeviceFlag;

	/**
	 * A Handler built without a Looper binds to the creating thread's looper, so this singleton
	 * has to be created first on a thread that has one.
	 */
	Handler mHandle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Senders put text in obj, for example "success" or an error message.
			String message = (String) msg.obj;
			if (msg.what == 1) {
			} else if (msg.what == DEVICE_OK) {
				disMissDialog();
			} else if (msg.what == DEVICE_ERROR) {
				disMissDialog();
				// The toast uses the context saved by registerDeviceListener, not the ctx given to
				// initDevControl.
				MyToast.showToast(DeviceControl.this.getContext(), message);
			} else if (msg.what == DEVICE_PRINT_OK) {
				MyLogger.aLog().i("handleMessage disMissDialog 对话框销毁");
				disMissDialog();
			} else if (msg.what == DEVICE_PRINT_DEVICE) {
			}
		}
	};

	public void initDevControl(String deviceflag, String deviceHint,
			Context ctx, IActionListener action) {
		// The flag is stored before the check below, so even a call that finds a dialog already
		// open changes which branch the dismiss listener takes later.
		this.strDeviceFlag = deviceflag;
		// If a dialog is still tracked, the call only logs, and no reader is initialised again.
		if (mCustomDialogView == null) {
			MyLogger.aLog().i("mCustomDialogView创建对话框");
			mCustomDialogView = new CustomDialogView(ctx, true, true,
					deviceHint);
			mCustomDialogView.show();

			mHandlerDialog = mCustomDialogView.getMhandler();
			setDialogListener();
			// deviceflag must not be null. A flag that matches no branch still shows the dialog
			// but starts no reader.
			if (deviceflag.equals(ITRON_YXB_DEVICE)) {
				ItronDevice.getInstance().initDevice(deviceflag, ctx, mHandle,
						mHandlerDialog, action);
			} else if (deviceflag.equals(ITRON_BIG_POS_DEVICE)) {
				ItronDevice.getInstance().initDevice(deviceflag, ctx, mHandle,
						mHandlerDialog, action);
			} else if (deviceflag.equals("ITRON_DEVICE_AUDIO")) {
				ItronDevice.getInstance().initDevice(deviceflag, ctx, mHandle,
						mHandlerDialog, action);
			} else if (deviceflag.equals("ITRON_DEVICE_BLUETOOTH")) {
				ItronDevice.getInstance().initDevice(deviceflag, ctx, mHandle,
						mHandlerDialog, action);
			} else if (deviceflag.equals("ITRON_DEVICE_OLD")) {
				ItronDevice.getInstance().initDevice(deviceflag, ctx, mHandle,
						mHandlerDialog, action);
			} else if (deviceflag.contains("NEWLAND")) {
				NewlandDevice.getInstance().initDevice(deviceflag, ctx,
						mHandle, mHandlerDialog, action);
			}
		} else {
			MyLogger.aLog().i("mCustomDialogView创建对话框已经存在");
		}
	}

	private void setDialogListener() {
		mCustomDialogView
				.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						MyLogger.aLog().i("mCustomDialogView onDismiss");
						// The field is cleared here whatever closed the dialog, which keeps the
						// null check in initDevControl accurate. The Bluetooth flag only logs and
						// leaves the reader alive, while the audio and old flags release
						// ItronDevice.
						mCustomDialogView = null;
						if (strDeviceFlag.equals("ITRON_DEVICE_BLUETOOTH")) {
							MyLogger.aLog().i(
									"setDialogListener ITRON_DEVICE_BLUETOOTH");
						} else if (strDeviceFlag
								.equals("ITRON_DEVICE_AUDIO")) {
							MyLogger.aLog()
									.i("setDialogListener ITRON_DEVICE_AUDIO");
							ItronDevice.getInstance().release();
						} else if (strDeviceFlag
								.equals("ITRON_DEVICE_OLD")) {
							MyLogger.aLog()
									.i("setDialogListener ITRON_DEVICE_OLD");
							ItronDevice.getInstance().release();
						}
					}
				});
	}

	public void disMissDialog() {
		if (mCustomDialogView != null && mCustomDialogView.isShowing()) {
			MyLogger.aLog().i("disMissDialog 对话框销毁");
			// Dismissing also runs the listener from setDialogListener, which clears the field and
			// may release the reader.
			mCustomDialogView.dismiss();
		}
		// 对话框已不显示（如其界面已销毁）时也清空，下次 initDevControl 才会重新显示并初始化设备
		mCustomDialogView = null;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals("android.intent.action.HEADSET_PLUG")) {
			mBApp = (BaseApplication) ((Activity) context).getApplication();
			if (intent.hasExtra("state")) {
				// The "state" extra is 0 for unplugged and 1 for plugged. The hasExtra check means
				// the default of 0 is never used.
				if (intent.getIntExtra("state", 0) == 0) {
					if (mBApp.isFirstInApp()) {
						mBApp.setFirstInApp(true);
						mBApp.setHaveDevice(false);
						disMissDialog();
						MyToast.showToast(context, "设备拔出");
					}
				}
				if (intent.getIntExtra("state", 0) == 1) {
					mBApp.setFirstInApp(true);
					mBApp.setHaveDevice(true);
					MyToast.showToast(context, "设备插入");
					// The registration screen is told to read the device number only when the
					// receiving context is RegAct and a handler was set through setmHandler.
					if (context instanceof RegAct) {
						if (mOtherHandler != null) {
							mOtherHandler.sendMessage(mOtherHandler.obtainMessage(
									DeviceControl.DEVICE_PRINT_DEVICE, "启动读取设备号"));
						}
					}

				}

			}
		}
	}

	public Handler getmHandler() {
		return mOtherHandler;
	}

	public void setmHandler(Handler mHandler) {
		this.mOtherHandler = mHandler;
	}

	/**
	 * Returns false, after a toast, when nothing is saved under "device_name" in "device_file".
	 */
	public boolean isChoiceDevice(Context ctx) {
		boolean blnFalg = true;
		String strSettingDevice = SharedPreStorageMgr.getIntance()
				.getStringValue("device_file", ctx,
						"device_name");
		if (TextUtils.isEmpty(strSettingDevice)) {
			MyToast.showToast(ctx, "请在设置中选择刷卡设备");
			blnFalg = false;
		}
		return blnFalg;
	}

	public boolean checkIfAudio(Context ctx) {
		String strSettingDevice = SharedPreStorageMgr.getIntance()
				.getStringValue("device_file", ctx,
						"device_name");
		// Only these four saved names count as audio readers. For example,
		// "ITRON_DEVICE_BLUETOOTH" returns false.
		if (strSettingDevice.equals("NEWLAND_DEVICE_AUDIO")
				|| strSettingDevice.equals("LANDI_DEVICE_AUDIO")
				|| strSettingDevice.equals("ITRON_DEVICE_AUDIO")
				|| strSettingDevice.equals("ITRON_DEVICE_OLD")) {
			return true;
		} else {
			return false;
		}
	}
}
