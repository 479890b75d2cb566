// Stand-in for the Itron audio reader SDK's com.itron.protol.android.CommandController (ITRON_DEVICE_OLD).
// Blocking calls, answered by SimCommands from SimReader.
package com.itron.protol.android;

import android.content.Context;

public class CommandController {
	private final CommandStateChangedListener listener;

	public CommandController(Context ctx, CommandStateChangedListener l) {
		listener = l;
	}

	public CommandStateChangedListener getlistener() {
		return listener;
	}

	public CommandReturn Get_PsamNo() {
		return SimCommands.psamNo(listener);
	}

	public CommandReturn Get_ExtCtrlConOperator(int mode, int pinKey, int trackKey, int macKey, byte ctrl, byte[] random,
			byte[] cash, byte[] appData, int timeout) {
		return SimCommands.operate(listener, random, cash);
	}

	public CommandReturn Get_DataEnc(int mode, int keyIndex, byte[] random, byte[] data) {
		return SimCommands.dataEnc(listener, data);
	}

	public void ReleaseDevice() {
	}
}
