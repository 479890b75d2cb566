// Stand-in for the Landi communication SDK's com.landicorp.robert.comm.api.CommunicationManagerBase.
// No Landi reader is simulated (no screen stores a Landi device): opening fails, so MPosReader reports
// onReceiveOpenDevice(false).
package com.landicorp.robert.comm.api;

import android.content.Context;

import java.util.List;

public abstract class CommunicationManagerBase {
	public enum DeviceCommunicationChannel {
		AUDIOJACK, BLUETOOTH
	}

	public static CommunicationManagerBase getInstance(DeviceCommunicationChannel channel, Context ctx) {
		return new CommunicationManagerBase() {
		};
	}

	public int openDevice(String identifier) {
		return -1;
	}

	public int exchangeData(List<Byte> apdu, int timeout, CommunicationCallBack cb) {
		return -1;
	}

	public void closeDevice() {
	}

	public void closeResource() {
	}
}
