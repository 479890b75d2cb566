// Stand-in for the Landi communication SDK's com.landicorp.robert.comm.api.CommunicationCallBack.
package com.landicorp.robert.comm.api;

public interface CommunicationCallBack {
	void onError(int code, String msg);

	void onProgress(byte[] data);

	void onReceive(byte[] data);

	void onSendOK();

	void onTimeout();
}
