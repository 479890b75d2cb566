// Stands in for the payment platform's HTTP server (the /mer and /kamobile XML calls and the /client JSON calls), on loopback only.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class PlatformServer {

	/** One SMS the platform sent. */
	public static final class Sms {
		public final String mobile;
		public final String text;

		Sms(String mobile, String text) {
			this.mobile = mobile;
			this.text = text;
		}

		@Override
		public String toString() {
			return mobile + ": " + text;
		}
	}

	private final HttpServer http;
	private final ExecutorService pool = Executors.newFixedThreadPool(4);
	private final Platform platform;

	private PlatformServer(int port) throws Exception {
		platform = new Platform(new File(System.getProperty("stub.data", "stubs/data")));
		http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		http.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				serve(ex);
			}
		});
		http.setExecutor(pool);
		http.start();
	}

	/** Starts on the given loopback port (0 = a free one). */
	public static PlatformServer start(int port) {
		try {
			return new PlatformServer(port);
		} catch (Exception e) {
			throw new IllegalStateException("platform stub did not start", e);
		}
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + port();
	}

	/** Every SMS sent so far, oldest first. */
	public List<Sms> outbox() {
		synchronized (platform) {
			return new ArrayList<Sms>(platform.outbox);
		}
	}

	/** The signature image uploaded for an order, or null. */
	public byte[] signature(String orderId) {
		synchronized (platform) {
			return platform.signatures.get(orderId);
		}
	}

	/** The parameters of every merDevInfo.do report. */
	public List<Map<String, String>> devReports() {
		synchronized (platform) {
			return new ArrayList<Map<String, String>>(platform.devReports);
		}
	}

	public static void main(String[] args) {
		PlatformServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println("payment platform stub listening at " + s.baseUrl());
	}

	private void serve(HttpExchange ex) throws IOException {
		int code = 200;
		byte[] out;
		String type = "text/xml;charset=UTF-8";
		try {
			Req q = new Req(ex.getRequestURI().getPath());
			q.form(ex.getRequestURI().getRawQuery());
			byte[] body = readAll(ex.getRequestBody());
			String ct = ex.getRequestHeaders().getFirst("Content-Type");
			Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(ct == null ? "" : ct);
			if (ct != null && ct.startsWith("multipart/") && m.find()) {
				q.multipart(body, m.group(1));
			} else if (body.length > 0) {
				q.form(new String(body, StandardCharsets.ISO_8859_1));
			}
			Object r;
			synchronized (platform) {
				r = platform.handle(q, baseUrl());
			}
			if (r == null) {
				code = 404;
				out = new byte[0];
			} else if (r instanceof byte[]) {
				out = (byte[]) r;
				type = "application/octet-stream";
			} else {
				String s = (String) r;
				out = s.getBytes(StandardCharsets.UTF_8);
				if (s.startsWith("{")) {
					type = "application/json;charset=UTF-8";
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			code = 500;
			out = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
		OutputStream os = ex.getResponseBody();
		os.write(out);
		os.close();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;) {
			b.write(buf, 0, n);
		}
		return b.toByteArray();
	}

	/** One request: path, parameters (query, form or multipart text parts), the data[] list and file parts. */
	static final class Req {
		final String path;
		final Map<String, String> p = new LinkedHashMap<String, String>();
		final List<String> data = new ArrayList<String>();
		final Map<String, byte[]> files = new HashMap<String, byte[]>();
		final Map<String, String> fileNames = new HashMap<String, String>();

		Req(String path) {
			this.path = path;
		}

		/** The parameter, or "" when absent. */
		String get(String k) {
			String v = p.get(k);
			return v == null ? "" : v;
		}

		void put(String k, String v) {
			if (k.equals("data") || k.startsWith("data[")) {
				data.add(v);
			} else {
				p.put(k, v);
			}
		}

		void form(String raw) throws IOException {
			if (raw == null) {
				return;
			}
			for (String kv : raw.split("&")) {
				if (kv.isEmpty()) {
					continue;
				}
				int i = kv.indexOf('=');
				String k = i < 0 ? kv : kv.substring(0, i);
				put(URLDecoder.decode(k, "UTF-8"), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
			}
		}

		void multipart(byte[] b, String boundary) {
			byte[] d = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
			byte[] crlf2 = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
			int i = indexOf(b, d, 0);
			while (i >= 0) {
				int s = i + d.length;
				if (s + 1 >= b.length || (b[s] == '-' && b[s + 1] == '-')) {
					break;
				}
				int h = indexOf(b, crlf2, s);
				int n = h < 0 ? -1 : indexOf(b, d, h + 4);
				if (n < 0) {
					break;
				}
				String head = new String(b, s, h - s, StandardCharsets.UTF_8);
				byte[] v = Arrays.copyOfRange(b, h + 4, Math.max(h + 4, n - 2));
				String name = attr(head, "name");
				String file = attr(head, "filename");
				if (name != null && file != null) {
					files.put(name, v);
					fileNames.put(name, file);
				} else if (name != null) {
					put(name, new String(v, StandardCharsets.UTF_8));
				}
				i = n;
			}
		}

		private static String attr(String head, String a) {
			Matcher m = Pattern.compile("[; ]" + a + "=\"([^\"]*)\"").matcher(head);
			return m.find() ? m.group(1) : null;
		}

		private static int indexOf(byte[] b, byte[] d, int from) {
			outer: for (int i = from; i <= b.length - d.length; i++) {
				for (int j = 0; j < d.length; j++) {
					if (b[i + j] != d[j]) {
						continue outer;
					}
				}
				return i;
			}
			return -1;
		}
	}
}
