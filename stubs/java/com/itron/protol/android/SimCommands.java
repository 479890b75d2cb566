// Stand-in helper shared by the Itron controller stand-ins: answers each blocking command from SimReader,
// calling the listener's waiting callbacks on the caller's thread first.
package com.itron.protol.android;

import stub.reader.SimReader;

final class SimCommands {
	private SimCommands() {
	}

	private static void event(Object l, int what) {
		if (l instanceof CommandStateChangedListener) {
			CommandStateChangedListener c = (CommandStateChangedListener) l;
			if (what == 0) c.OnWaitingOper(); else if (what == 1) c.OnWaitingPin(); else if (what == 2) c.OnTimeout(); else c.OnPrinting();
		} else if (l instanceof CommunicationListener) {
			CommunicationListener c = (CommunicationListener) l;
			if (what == 0) c.onWaitingOper(); else if (what == 1) c.onWaitingPin(); else if (what == 2) c.onTimeout();
		}
	}

	private static CommandReturn timeout(Object l) {
		event(l, 2);
		CommandReturn r = new CommandReturn();
		r.Return_Result = 1;
		return r;
	}

	static CommandReturn psamNo(Object l) {
		if (SimReader.ksn().length() == 0) {
			return timeout(l);
		}
		CommandReturn r = new CommandReturn();
		r.Return_PSAMNo = SimReader.unhex(SimReader.ksn());
		return r;
	}

	/** Swipe plus PIN: card number as ASCII digits, PSAM number, PIN block (none when reader.pin is empty) and track 2
	 * (24 bytes). */
	static CommandReturn operate(Object l, byte[] random, byte[] cash) {
		event(l, 0);
		String card = SimReader.card();
		if (SimReader.ksn().length() == 0 || card.length() == 0) {
			return timeout(l);
		}
		event(l, 1);
		CommandReturn r = new CommandReturn();
		r.Return_CardNo = card.getBytes();
		r.Return_PSAMNo = SimReader.unhex(SimReader.ksn());
		r.Return_PSAMPIN = SimReader.prop("reader.pin").length() == 0 ? null : SimReader.unhex(SimReader.pinBlock());
		r.Return_PSAMTrack = SimReader.unhex(SimReader.track2());
		r.Return_PSAMRandom = random;
		r.Return_Cash = cash;
		return r;
	}

	static CommandReturn dataEnc(Object l, byte[] data) {
		if (SimReader.ksn().length() == 0) {
			return timeout(l);
		}
		CommandReturn r = new CommandReturn();
		r.Return_DataEnc = SimReader.mac(SimReader.macKey(), data);
		return r;
	}

	static CommandReturn print(Object l, String[] lines) {
		if (SimReader.ksn().length() == 0) {
			return timeout(l);
		}
		event(l, 3);
		SimReader.printed(lines);
		return new CommandReturn();
	}
}
