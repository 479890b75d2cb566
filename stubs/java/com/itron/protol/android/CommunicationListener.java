// Stand-in for the Itron Bluetooth SDK's com.itron.protol.android.CommunicationListener.
package com.itron.protol.android;

public interface CommunicationListener {
	void onWaitingOper();

	void onWaitingPin();

	void onTimeout();

	void onError(int code, String msg);
}
