// Stand-in for the Itron Bluetooth reader SDK's com.itron.protol.android.BLECommandController
// (ITRON_DEVICE_BLUETOOTH). openDevice returns 0 when the link opens, 1 when it does not; commands need
// an open link and are answered by SimCommands from SimReader.
package com.itron.protol.android;

import android.content.Context;

import stub.reader.SimReader;

public class BLECommandController {
	private static BLECommandController instance;
	private CommunicationListener listener;
	private String address;

	public static BLECommandController GetInstance(Context ctx, CommunicationListener l) {
		if (instance == null) {
			instance = new BLECommandController();
		}
		instance.listener = l;
		return instance;
	}

	public int openDevice(String addr) {
		address = SimReader.canOpen(addr) ? addr : null;
		return address != null ? 0 : 1;
	}

	private CommandReturn notOpen() {
		listener.onError(1, "设备未连接");
		CommandReturn r = new CommandReturn();
		r.Return_Result = 1;
		return r;
	}

	public CommandReturn Get_ExtPsamNo() {
		return address == null ? notOpen() : SimCommands.psamNo(listener);
	}

	public CommandReturn Get_ExtCtrlConOperator(int mode, int pinKey, int trackKey, int macKey, byte ctrl, byte[] random,
			byte[] cash, byte[] appData, int timeout) {
		return address == null ? notOpen() : SimCommands.operate(listener, random, cash);
	}

	public CommandReturn Get_DataEnc(int mode, int keyIndex, byte[] random, byte[] data) {
		return address == null ? notOpen() : SimCommands.dataEnc(listener, data);
	}

	public void release() {
	}
}
