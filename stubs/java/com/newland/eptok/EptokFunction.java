// Stand-in for the Newland ME30/ME31 Bluetooth reader SDK's com.newland.eptok.EptokFunction, driven by
// SimReader. Each request that answers does so through the ICallBackPosInteface, posted to the main looper.
package com.newland.eptok;

import android.content.Context;

import stub.reader.SimReader;

public class EptokFunction {
	private ICallBackPosInteface cb;
	private boolean open;
	private String workKey = "";
	private byte[] random;

	public EptokFunction(Context ctx) {
	}

	public void setCallBackFunction(ICallBackPosInteface callBack) {
		cb = callBack;
	}

	private void post(Runnable r) {
		SimReader.post(r);
	}

	/** False (after an error callback) when the link is closed or the reader has no serial. */
	private boolean ready(final int tradeType) {
		if (open && SimReader.ksn().length() > 0) {
			return true;
		}
		post(new Runnable() {
			public void run() {
				cb.onReceiveError("05", tradeType, "设备未连接");
			}
		});
		return false;
	}

	private boolean hasCard(final int tradeType) {
		if (SimReader.card().length() > 0) {
			return true;
		}
		post(new Runnable() {
			public void run() {
				cb.onReceiveError("03", tradeType, "刷卡超时");
			}
		});
		return false;
	}

	public void openDevice(final int mode, final String addr, int timeout) {
		open = mode != 1 || SimReader.canOpen(addr);
		post(new Runnable() {
			public void run() {
				cb.onReceiveOpenDevice(open);
			}
		});
	}

	public void destroyDeviceController() {
		open = false;
	}

	public void getMEDeviceInfo() {
		if (ready(1)) {
			post(new Runnable() {
				public void run() {
					cb.onReceiveDeviceInfo(SimReader.ksn(), SimReader.ksn());
				}
			});
		}
	}

	public void loadWorkKey(int keyIndex, final String keyContent) {
		if (ready(2)) {
			workKey = keyContent == null ? "" : keyContent;
			post(new Runnable() {
				public void run() {
					cb.onReceiveSignUp(workKey.length() > 0);
				}
			});
		}
	}

	/** Magnetic card: formatID "" and track 2; chip card (service code 2xx/6xx): formatID "IC", then emvStart. */
	public void getSwipCard(final byte[] rnd, String amount, int timeout) {
		if (ready(4) && hasCard(4)) {
			random = rnd;
			post(new Runnable() {
				public void run() {
					cb.onReceiveCardInfo(SimReader.isIc() ? "IC" : "", SimReader.ksn(), SimReader.ksn(), "", SimReader.track2(), "",
							SimReader.pinBlock(), SimReader.hex(rnd), SimReader.card(), SimReader.expiry(), "");
				}
			});
		}
	}

	/** Field 55: 9F02 amount (n12), 5A card number, 5F34 card sequence number. */
	public void emvStart(int posType, int transType, final String amount, String other, String date, String time,
			boolean std, int timeout) {
		if (ready(4) && hasCard(4)) {
			post(new Runnable() {
				public void run() {
					String pan = SimReader.hex(SimReader.unhex(SimReader.card()));
					String seq = "00" + SimReader.seq();
					String f55 = "9F0206" + SimReader.amountN12(amount) + "5A" + String.format("%02X", pan.length() / 2) + pan
							+ "5F3401" + seq.substring(seq.length() - 2);
					cb.onReceiveEMVStartResult(SimReader.ksn(), SimReader.ksn(), SimReader.track2(), SimReader.pinBlock(),
							SimReader.hex(random), SimReader.card(), SimReader.seq(), f55);
				}
			});
		}
	}

	/** MAC over data, keyed with the work key loaded by loadWorkKey (the reader's own key before that). */
	public void doMacDataEnc(final byte[] rnd, final byte[] data) {
		if (ready(5)) {
			post(new Runnable() {
				public void run() {
					String key = workKey.length() > 0 ? workKey : SimReader.macKey();
					cb.onReceiveMacDataEnc(SimReader.hex(SimReader.mac(key, data)), rnd == null ? "" : SimReader.hex(rnd));
				}
			});
		}
	}

	public void printStrdata(final String[] lines) {
		if (ready(6)) {
			SimReader.printed(lines);
			post(new Runnable() {
				public void run() {
					cb.onReceivePrintOver(true);
				}
			});
		}
	}

	public void getPlainCard(int timeout) {
		if (ready(3) && hasCard(3)) {
			post(new Runnable() {
				public void run() {
					cb.onReceiveCardCode(SimReader.card());
				}
			});
		}
	}

	public void updateParam(int type, byte[] param) {
	}

	public void emvOnlineDataProcess(int posType, String field55, int timeout) {
	}

	public void emvStop() {
	}
}
