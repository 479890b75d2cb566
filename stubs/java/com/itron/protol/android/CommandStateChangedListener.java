// Stand-in for the Itron reader SDK's com.itron.protol.android.CommandStateChangedListener.
package com.itron.protol.android;

public interface CommandStateChangedListener {
	void OnWaitingOper();

	void OnWaitingPin();

	void OnTimeout();

	void OnPrinting();

	void onGetKsn(String ksn);
}
