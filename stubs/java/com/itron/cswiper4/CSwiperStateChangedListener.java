// Stand-in for the Itron small-box SDK's com.itron.cswiper4.CSwiperStateChangedListener.
package com.itron.cswiper4;

public interface CSwiperStateChangedListener {
	void onWaitingForCardSwipe();

	void onCardSwipeDetected();

	void onDecodingStart();

	void onDecodeCompleted(String formatID, String ksn, String encTracks, int track1Length, int track2Length,
			int track3Length, String randomNumber, String maskedPAN, String expiryDate, String cardHolderName, String mac);

	void onTimeout();

	void onNoDeviceDetected();
}
