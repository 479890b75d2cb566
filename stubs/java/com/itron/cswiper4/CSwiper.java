// Stand-in for the Itron small-box (audio swiper) SDK's com.itron.cswiper4.CSwiper, driven by SimReader.
// startCSwiper answers asynchronously: every listener call is posted to the main looper. The card number
// is reported unmasked (the app sends it as cardNo).
package com.itron.cswiper4;

import android.content.Context;

import java.security.SecureRandom;

import stub.reader.SimReader;

public class CSwiper {
	private static CSwiper instance;
	private CSwiperStateChangedListener listener;

	public static CSwiper GetInstance(Context ctx, CSwiperStateChangedListener l) {
		if (instance == null) {
			instance = new CSwiper();
		}
		instance.listener = l;
		return instance;
	}

	public String getKSN() {
		if (SimReader.ksn().length() == 0) {
			throw new IllegalStateException("no device");
		}
		return SimReader.ksn();
	}

	public void startCSwiper() {
		final CSwiperStateChangedListener l = listener;
		SimReader.post(new Runnable() {
			public void run() {
				String ksn = SimReader.ksn(), card = SimReader.card();
				if (ksn.length() == 0) {
					l.onNoDeviceDetected();
					return;
				}
				l.onWaitingForCardSwipe();
				if (card.length() == 0) {
					l.onTimeout();
					return;
				}
				l.onCardSwipeDetected();
				l.onDecodingStart();
				byte[] rnd = new byte[4];
				new SecureRandom().nextBytes(rnd);
				String tracks = SimReader.track2();
				String mac = SimReader.hex(SimReader.mac(SimReader.macKey(), SimReader.unhex(tracks)));
				l.onDecodeCompleted("", ksn, tracks, 0, SimReader.track2Data().length(), 0,
						SimReader.hex(rnd), card, SimReader.expiry(), "", mac);
			}
		});
	}

	public void stopCSwiper() {
	}

	public void deleteCSwiper() {
	}
}
