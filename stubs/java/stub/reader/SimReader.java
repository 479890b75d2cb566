// Stand-in helper: the one simulated card reader shared by the Itron, Newland and CSwiper SDK stand-ins.
// Its card and serial come from system properties (reader.card, reader.pin, reader.expiry, reader.ksn,
// reader.service, reader.seq, reader.mackey, reader.bt.address); printed slips go to reader.printed.
package stub.reader;

import android.os.Handler;
import android.os.Looper;

import java.math.BigDecimal;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class SimReader {
	private SimReader() {
	}

	public static String prop(String key) {
		return System.getProperty(key, "").trim();
	}

	public static String card() {
		return prop("reader.card");
	}

	public static String ksn() {
		return prop("reader.ksn").toUpperCase();
	}

	public static String expiry() {
		return prop("reader.expiry");
	}

	public static String seq() {
		String s = prop("reader.seq");
		return s.length() == 0 ? "001" : s;
	}

	/** Service code, 101 when unset; a first digit 2 or 6 marks a chip card. */
	public static String service() {
		String s = prop("reader.service");
		return s.length() == 0 ? "101" : s;
	}

	public static boolean isIc() {
		return service().startsWith("2") || service().startsWith("6");
	}

	/** Track 2 as hex digits: card, separator D, expiry YYMM, service code, padded with F to 48 digits. */
	public static String track2() {
		StringBuilder b = new StringBuilder(track2Data());
		while (b.length() < 48) {
			b.append('F');
		}
		return b.toString();
	}

	public static String track2Data() {
		return card() + "D" + expiry() + service();
	}

	/** ISO 9564 format 0 PIN block (clear) of reader.pin and the card number, 16 hex digits. */
	public static String pinBlock() {
		String pin = prop("reader.pin");
		StringBuilder p = new StringBuilder(String.format("0%X", pin.length()) + pin);
		while (p.length() < 16) {
			p.append('F');
		}
		String pan = card().length() > 1 ? card().substring(0, card().length() - 1) : "";
		pan = "0000000000000000" + pan;
		pan = pan.substring(pan.length() - 12);
		byte[] a = unhex(p.toString()), c = unhex("0000" + pan);
		for (int i = 0; i < 8; i++) {
			a[i] ^= c[i];
		}
		return hex(a);
	}

	/** MAC: the first 8 bytes of HMAC-SHA256 over data, keyed with the UTF-8 bytes of key. */
	public static byte[] mac(String key, byte[] data) {
		try {
			Mac m = Mac.getInstance("HmacSHA256");
			m.init(new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA256"));
			byte[] out = new byte[8];
			System.arraycopy(m.doFinal(data == null ? new byte[0] : data), 0, out, 0, 8);
			return out;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** The reader's own MAC key: reader.mackey, or the serial when unset. */
	public static String macKey() {
		String k = prop("reader.mackey");
		return k.length() == 0 ? ksn() : k;
	}

	/** A Bluetooth link opens for a valid address, and only for reader.bt.address when that is set. */
	public static boolean canOpen(String addr) {
		String only = prop("reader.bt.address");
		return addr != null && addr.toUpperCase().matches("[0-9A-F]{2}(:[0-9A-F]{2}){5}")
				&& (only.length() == 0 || only.equalsIgnoreCase(addr));
	}

	/** Yuan text to 12 fen digits (n12). */
	public static String amountN12(String yuan) {
		long fen = yuan == null || yuan.length() == 0 ? 0 : new BigDecimal(yuan).movePointRight(2).longValue();
		return String.format("%012d", fen);
	}

	public static void printed(String[] lines) {
		StringBuilder b = new StringBuilder();
		for (String l : lines) {
			b.append(l).append('\n');
		}
		System.setProperty("reader.printed", b.toString());
	}

	public static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}

	public static String hex(byte[] b) {
		return hex(b, 0, b.length);
	}

	public static String hex(byte[] b, int off, int len) {
		StringBuilder s = new StringBuilder();
		for (int i = off; i < off + len; i++) {
			s.append(String.format("%02X", b[i] & 0xFF));
		}
		return s.toString();
	}

	public static byte[] unhex(String s) {
		if (s.length() % 2 != 0) {
			s = s + "F";
		}
		byte[] b = new byte[s.length() / 2];
		for (int i = 0; i < b.length; i++) {
			b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
		}
		return b;
	}
}
