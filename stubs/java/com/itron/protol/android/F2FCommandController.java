// Stand-in for the Itron audio reader SDK's com.itron.protol.android.F2FCommandController (ITRON_DEVICE_AUDIO).
// Blocking calls, answered by SimCommands from SimReader.
package com.itron.protol.android;

import android.content.Context;

public class F2FCommandController {
	private static F2FCommandController instance;
	private CommandStateChangedListener listener;

	public static F2FCommandController GetInstance(Context ctx, CommandStateChangedListener l) {
		if (instance == null) {
			instance = new F2FCommandController();
		}
		instance.listener = l;
		return instance;
	}

	public void Init(byte[] checkKey) {
	}

	public CommandStateChangedListener getlistener() {
		return listener;
	}

	public CommandReturn Get_ExtPsamNo() {
		return SimCommands.psamNo(listener);
	}

	public CommandReturn Get_ExtCtrlConOperator(int mode, int pinKey, int trackKey, int macKey, byte ctrl, byte[] random,
			byte[] cash, byte[] appData, int timeout) {
		return SimCommands.operate(listener, random, cash);
	}

	public CommandReturn Get_DataEnc(int mode, int keyIndex, byte[] random, byte[] data) {
		return SimCommands.dataEnc(listener, data);
	}

	public CommandReturn Set_PtrData(int num, String[] lines, int timeout) {
		return SimCommands.print(listener, lines);
	}

	public void ReleaseDevice() {
	}
}
