// Stands in for the payment platform itself: merchants, cards, orders, SMS and keys in memory, seeded from stubs/data, and the answer to each call.
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.crypto.Cipher;

/**
 * Answers the payment platform's calls from memory: handle picks a method by request path, and
 * each method checks the request against merchant, card and order maps filled from the text files
 * in dir at construction, changes them and returns an XML package (JSON for registration and
 * branch lookup, raw bytes for downloads). A failed check throws Err, which handle turns into a
 * failed header, adding a result root for posPay and fastPay. All merchants, balances, orders, SMS
 * codes and work keys live only in these fields, so they start again from the seed files whenever
 * a new Platform is built.
 */
final class Platform {

	static final class Err extends RuntimeException {
		Err(String msg) {
			super(msg);
		}
	}

	private static final String[] MER = { "mobile", "pwd", "codeWord", "merchantNo", "incMerchantNo", "terminalNo", "posName", "posAddr",
			"contacts", "accountName", "accountNo", "bag", "question", "answer" };
	private static final String[] CARD = { "cardNo", "pin", "balance", "accType", "mobile" };
	private static final int PAGE = 10;

	private final File dir;
	private final KeyPair keys;
	private final Properties pub = new Properties();
	private final Map<String, Map<String, String>> merchants = new LinkedHashMap<String, Map<String, String>>();
	private final Map<String, Map<String, String>> cards = new LinkedHashMap<String, Map<String, String>>();
	private final List<String[]> banks;
	private final List<String[]> branches;
	private final List<String[]> phones;
	private final Map<String, String[]> products = new HashMap<String, String[]>();
	private final Map<String, Map<String, String>> orders = new LinkedHashMap<String, Map<String, String>>();
	private final Map<String, String[]> codes = new HashMap<String, String[]>();
	private final Map<String, String> workKeys = new HashMap<String, String>();
	final List<PlatformServer.Sms> outbox = new ArrayList<PlatformServer.Sms>();
	final Map<String, byte[]> signatures = new HashMap<String, byte[]>();
	final List<Map<String, String>> devReports = new ArrayList<Map<String, String>>();
	private final SecureRandom rnd = new SecureRandom();
	private long seq;
	private long voucher;

	Platform(File dir) throws Exception {
		this.dir = dir;
		// A fresh 1024-bit RSA pair is made on each construction and published only through
		// pubData, so a value encrypted with the key of an earlier run no longer decrypts: rsa
		// gives null, pwd gives "" and login then fails.
		KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
		g.initialize(1024);
		keys = g.generateKeyPair();
		Reader r = new InputStreamReader(new FileInputStream(new File(dir, "pubdata.txt")), StandardCharsets.UTF_8);
		pub.load(r);
		r.close();
		for (String[] row : rows("merchants.txt")) {
			Map<String, String> m = record(MER, row);
			// Seed passwords are read in clear text and stored as their MD5. register instead
			// stores the client's 32-hex value lowercased, and login compares either form with the
			// MD5 of the RSA-decrypted password.
			m.put("pwd", md5(m.get("pwd")));
			merchants.put(m.get("mobile"), m);
		}
		for (String[] row : rows("cards.txt")) {
			Map<String, String> c = record(CARD, row);
			c.put("balance", fmt(new BigDecimal(c.get("balance"))));
			cards.put(c.get("cardNo"), c);
		}
		for (String[] row : rows("products.txt")) {
			products.put(row[0], row);
		}
		banks = rows("banks.txt");
		branches = rows("branches.txt");
		phones = rows("phones.txt");
	}

	private List<String[]> rows(String name) throws Exception {
		List<String[]> l = new ArrayList<String[]>();
		for (String line : Files.readAllLines(new File(dir, name).toPath(), StandardCharsets.UTF_8)) {
			if (!line.trim().isEmpty() && !line.trim().startsWith("#")) {
				String[] r = line.split("\\|", -1);
				for (int i = 0; i < r.length; i++) {
					r[i] = r[i].trim();
				}
				l.add(r);
			}
		}
		return l;
	}

	private static Map<String, String> record(String[] cols, String[] row) {
		Map<String, String> m = new HashMap<String, String>();
		for (int i = 0; i < cols.length; i++) {
			m.put(cols[i], i < row.length ? row[i] : "");
		}
		return m;
	}

	/** A pubdata.txt value; system property stub.KEY overrides it. */
	private String pub(String k) {
		return System.getProperty("stub." + k, pub.getProperty(k, ""));
	}

	Object handle(PlatformServer.Req q, String base) throws Exception {
		String path = q.path;
		try {
			if (path.equals("/mer/pub/merPubData.do")) {
				return pubData(q, base);
			} else if (path.equals("/mer/user/merLoginMbs.do")) {
				return login(q);
			} else if (path.equals("/client/perAddByAgent.do")) {
				return register(q);
			} else if (path.equals("/client/getBankAndCnap")) {
				return bankBranches(q);
			} else if (path.equals("/mer/pub/forgetPwd.do")) {
				return forgetPwd(q);
			} else if (path.equals("/mer/user/merUpdateLoginPwd.do")) {
				return updatePwd(q);
			} else if (path.equals("/mer/billNo.do")) {
				return billNo(q);
			} else if (path.equals("/mer/merGather.do")) {
				return gather(q);
			} else if (path.equals("/mer/merOrderCancel.do")) {
				return cancel(q);
			} else if (path.equals("/mer/posOrderList.do")) {
				return orderList(q);
			} else if (path.equals("/mer/posOrderDetail.do")) {
				return orderDetail(q);
			} else if (path.equals("/mer/merQueryBalnce.do")) {
				Map<String, String> c = card(q.get("cardNo"));
				pin(c, q.get("cardPwd"));
				return ok(q, tags(c, "balance", "accType", "cardNo") + t("bankName", bank(c.get("cardNo"))), "");
			} else if (path.equals("/kamobile/getMobPrc")) {
				return mobilePrice(q, base);
			} else if (path.equals("/kamobile/mobHistoryList")) {
				return mobileHistory(q);
			} else if (path.equals("/mer/module/posPay.do")) {
				return posPay(q);
			} else if (path.equals("/mer/module/find.do")) {
				Map<String, String> o = order(q.get("orderNo"));
				return ok(q, t("orderNo", o.get("orderId")) + t("transAmount", o.get("amount")) + tags(o, "transType"), "");
			} else if (path.equals("/mer/pub/sendSmsValidate.do")) {
				return smsCode(q);
			} else if (path.equals("/mer/module/fastPay.do")) {
				return fastPay(q);
			} else if (path.equals("/mer/bagSale.do")) {
				return bagSale(q);
			} else if (path.equals("/mer/signUpload.do")) {
				String name = q.fileNames.get("signPic");
				if (name == null) {
					throw new Err("签名图片为空");
				}
				String id = new File(name).getName().replaceAll("\\.png$", "");
				order(id);
				signatures.put(id, q.files.get("signPic"));
				return ok(q, t("orderId", id), "");
			} else if (path.equals("/mer/pub/sendSms.do")) {
				if (q.get("mobile").isEmpty()) {
					throw new Err("手机号码为空");
				}
				sms(q.get("mobile"), q.get("context"));
				return ok(q, "", "");
			} else if (path.equals("/mer/workKey.do")) {
				return workKey(q);
			} else if (path.equals("/mer/user/merDevInfo.do")) {
				devReports.add(new LinkedHashMap<String, String>(q.p));
				return ok(q, "", "");
			} else if (path.startsWith("/download/")) {
				// Only the last path segment is used, so any /download/ path maps to a file
				// directly inside dir/download. A file that is not there gives null instead of an
				// error package.
				File f = new File(new File(dir, "download"), new File(path).getName());
				return f.isFile() ? Files.readAllBytes(f.toPath()) : null;
			}
			throw new Err("暂不支持该交易");
		} catch (Err e) {
			String root = path.endsWith("posPay.do") || path.endsWith("fastPay.do")
					? t("success", "false") + t("transType", "") + t("amount", q.get("amount")) + t("msg", e.getMessage()) : "";
			return xml(q, e.getMessage(), "", root);
		}
	}

	// ---- public data, sign-in, registration, passwords

	private String pubData(PlatformServer.Req q, String base) {
		StringBuilder b = new StringBuilder();
		b.append(t("loginPubkey", Base64.getEncoder().encodeToString(keys.getPublic().getEncoded())));
		b.append(t("hsmMerKeyGroup", pub("hsmMerKeyGroup")));
		for (String k : new String[] { "version", "verDesc", "downFlag" }) {
			b.append(t(k, pub(k)));
		}
		String url = pub("downloadUrl");
		b.append(t("downloadUrl", url.startsWith("/") ? base + url : url));
		b.append("<items id=\"mobileChargeAmount\">");
		for (String a : pub("mobileChargeAmount").split(",")) {
			b.append("<item>").append(t("amount", a.trim())).append("</item>");
		}
		return ok(q, b.append("</items>"), "");
	}

	private String login(PlatformServer.Req q) {
		Map<String, String> m = merchants.get(q.get("mobile"));
		if (m == null) {
			throw new Err("该账号不存在");
		}
		if (!m.get("pwd").equals(pwd(q.get("loginPwd")))) {
			throw new Err("登录密码错误");
		}
		m.put("userRandom", hex(4));
		return ok(q, tags(m, "posName", "posAddr", "contacts", "userRandom", "codeWord", "terminalNo", "merchantNo", "incMerchantNo",
				"accountName", "accountNo", "bag") + t("signFlag", "1") + t("commpanyLogo", "") + t("hasMessage", "false")
				+ t("continueLogin", "true") + t("message", ""), "");
	}

	private String register(PlatformServer.Req q) {
		String mob = q.get("mobile");
		String err = null;
		if (!mob.matches("1\\d{10}")) {
			err = "手机号码有误";
		} else if (merchants.containsKey(mob)) {
			err = "该手机号已注册";
		} else if (q.get("name").isEmpty()) {
			err = "商户名称不能为空";
		} else if (!q.get("password").matches("[0-9a-fA-F]{32}")) {
			err = "登录密码有误";
		} else if (q.get("account_no").isEmpty() || q.get("account_name").isEmpty()) {
			err = "结算账户信息不完整";
		} else {
			for (int i = 1; i <= 10; i++) {
				if (!q.files.containsKey("file" + i)) {
					err = "请上传完整的证件照片";
				}
			}
		}
		if (err == null) {
			Map<String, String> m = new HashMap<String, String>();
			m.put("mobile", mob);
			m.put("pwd", q.get("password").toLowerCase());
			m.put("codeWord", pub("newCodeWord"));
			m.put("merchantNo", "8980" + mob);
			m.put("incMerchantNo", "8981" + mob);
			m.put("terminalNo", mob.substring(3));
			m.put("posName", q.get("name"));
			m.put("posAddr", "");
			m.put("contacts", q.get("account_name"));
			m.put("accountName", q.get("account_name"));
			m.put("accountNo", q.get("account_no"));
			m.put("bag", "0.00");
			m.put("question", q.get("question"));
			m.put("answer", q.get("answer"));
			merchants.put(mob, m);
		}
		return "{\"header\":{\"succeed\":\"" + (err == null) + "\",\"error\":\"" + (err == null ? "" : err) + "\"}}";
	}

	private String bankBranches(PlatformServer.Req q) {
		String bank = bank(q.get("account_no"));
		if (bank.isEmpty()) {
			return "{\"header\":{\"succeed\":\"false\",\"errMsg\":\"无法识别该账号的开户银行\"},\"body\":[]}";
		}
		String city = q.get("cityName").replace("市", "");
		StringBuilder b = new StringBuilder();
		for (String[] r : branches) {
			if (r[1].equals(bank) && r[0].replace("市", "").equals(city)) {
				b.append(b.length() == 0 ? "" : ",").append("{\"bank_name\":\"").append(r[2].replace("\"", "")).append("\",\"cnaps_no\":\"")
						.append(r[3]).append("\"}");
			}
		}
		return "{\"header\":{\"succeed\":\"true\",\"errMsg\":\"\"},\"body\":[" + b + "]}";
	}

	private String forgetPwd(PlatformServer.Req q) {
		Map<String, String> m = merchants.get(q.get("mobile"));
		if (m == null) {
			throw new Err("该账号不存在");
		}
		if (!m.get("question").equals(q.get("question")) || m.get("answer").isEmpty() || !m.get("answer").equals(q.get("answer").trim())) {
			throw new Err("密保问题或答案错误");
		}
		m.put("pwd", newPwd(q.get("newPwd")));
		return ok(q, "", "");
	}

	private String updatePwd(PlatformServer.Req q) {
		Map<String, String> m = merchant(q);
		if (!m.get("pwd").equals(pwd(q.get("oldPwd")))) {
			throw new Err("原密码错误");
		}
		m.put("pwd", newPwd(q.get("newPwd")));
		return ok(q, "", "");
	}

	private String newPwd(String enc) {
		String p = rsa(enc);
		if (p == null || p.length() < 6 || p.length() > 20) {
			throw new Err("新密码格式有误");
		}
		return md5(p);
	}

	/** MD5 of the password sent RSA-encrypted, once decrypted, or "" when it does not decrypt. */
	private String pwd(String enc) {
		String p = rsa(enc);
		return p == null ? "" : md5(p);
	}

	// ---- orders and card payments

	private String billNo(PlatformServer.Req q) {
		Map<String, String> o = newOrder(merchant(q), "POS");
		if (!q.get("amount").isEmpty()) {
			o.put("amount", fmt(money(q.get("amount"), "订单金额有误")));
			o.put("fixed", "true");
		}
		if (!q.get("transType").isEmpty()) {
			o.put("transType", q.get("transType"));
		}
		return ok(q, t("orderId", o.get("orderId")), "");
	}

	private String gather(PlatformServer.Req q) {
		Map<String, String> mer = merchant(q);
		BigDecimal amt = money(q.get("amount"), "交易金额有误");
		Map<String, String> o = null;
		if (!q.get("billNo").isEmpty()) {
			o = order(q.get("billNo"));
			if (!mer.get("merchantNo").equals(o.get("merchantNo")) || !"POS".equals(o.get("kind"))) {
				throw new Err("订单不存在");
			}
			unpaid(o, amt);
			String mac = (q.p.containsKey("loginMobile") ? q.get("loginMobile") : "null") + q.get("amount")
					+ (q.p.containsKey("trackMsg") ? q.get("trackMsg") : "null") + (Long.parseLong(o.get("orderId")) + 20181818L);
			if (!md5(mac).equalsIgnoreCase(q.get("hmac"))) {
				throw new Err("交易数据校验失败");
			}
		}
		Map<String, String> c = card(q.get("cardNo"));
		pin(c, q.get("cardPwd"));
		debit(c, amt);
		if (o == null) {
			o = newOrder(mer, "POS");
		}
		pay(o, c, amt);
		return ok(q, trade(o, mer), "");
	}

	private String cancel(PlatformServer.Req q) {
		Map<String, String> mer = merchant(q);
		Map<String, String> o = orders.get(q.get("orderId"));
		if (o == null || !mer.get("merchantNo").equals(o.get("merchantNo")) || !"POS".equals(o.get("kind"))) {
			throw new Err("原交易不存在");
		}
		if ("0".equals(o.get("status"))) {
			throw new Err("原交易未成功，不能撤销");
		}
		if ("2".equals(o.get("status"))) {
			throw new Err("该交易已撤销");
		}
		BigDecimal amt = new BigDecimal(o.get("amount"));
		if (!q.get("amount").isEmpty() && money(q.get("amount"), "撤销金额有误").compareTo(amt) != 0) {
			throw new Err("撤销金额与原交易金额不符");
		}
		Map<String, String> c = card(q.get("cardNo"));
		if (!c.get("cardNo").equals(o.get("cardNo"))) {
			throw new Err("撤销卡与原交易卡不符");
		}
		pin(c, q.get("cardPwd"));
		c.put("balance", fmt(new BigDecimal(c.get("balance")).add(amt)));
		o.put("status", "2");
		o.put("cancelTime", now());
		return ok(q, t("transType", "消费撤销") + tags(o, "orderId", "amount", "cardNo") + t("transTime", o.get("cancelTime"))
				+ t("posMid", mer.get("merchantNo")) + t("bjournal", String.format("%06d", ++voucher)) + t("terminalNo", mer.get("terminalNo"))
				+ t("acqMerchantName", mer.get("posName")), "");
	}

	private String orderList(PlatformServer.Req q) {
		Map<String, String> mer = merchant(q);
		String from = day(q.get("startDate"));
		String to = day(q.get("endDate"));
		String st = q.get("payStatus");
		List<Map<String, String>> l = new ArrayList<Map<String, String>>();
		int succeeded = 0;
		int cancelled = 0;
		BigDecimal sum = BigDecimal.ZERO;
		for (Map<String, String> o : orders.values()) {
			String d = day(o.get("transTime"));
			if (mer.get("merchantNo").equals(o.get("merchantNo")) && "POS".equals(o.get("kind")) && (from.isEmpty() || d.compareTo(from) >= 0)
					&& (to.isEmpty() || d.compareTo(to) <= 0) && (st.isEmpty() || st.equals(o.get("status")))) {
				l.add(o);
				if ("1".equals(o.get("status"))) {
					succeeded++;
					sum = sum.add(new BigDecimal(o.get("amount")));
				} else if ("2".equals(o.get("status"))) {
					cancelled++;
				}
			}
		}
		Collections.reverse(l);
		int page = 1;
		try {
			page = Math.max(1, Integer.parseInt(q.get("currPage").trim()));
		} catch (NumberFormatException e) {
			page = 1;
		}
		StringBuilder b = new StringBuilder();
		b.append(t("currPage", page)).append(t("pageSize", PAGE)).append(t("totalPage", (l.size() + PAGE - 1) / PAGE));
		b.append(t("totalRow", l.size())).append(t("orderAmount", fmt(sum))).append(t("allCount", l.size())).append(t("successCount", succeeded));
		b.append(t("cancelCount", cancelled)).append(t("reversalCount", 0)).append("<items>");
		for (int i = (page - 1) * PAGE; i < Math.min(l.size(), page * PAGE); i++) {
			Map<String, String> o = l.get(i);
			b.append("<item>").append(tags(o, "orderId", "amount", "transTime", "transType", "cardNo")).append(t("payCardNo", o.get("cardNo")))
					.append(t("payStatus", status(o))).append("</item>");
		}
		return ok(q, b.append("</items>"), "");
	}

	private String orderDetail(PlatformServer.Req q) {
		Map<String, String> mer = merchant(q);
		Map<String, String> o = orders.get(q.get("orderId"));
		if (o == null || !mer.get("merchantNo").equals(o.get("merchantNo"))) {
			throw new Err("订单不存在");
		}
		return ok(q, tags(o, "orderId", "amount", "transTime", "transType", "bjournal", "product_no") + t("payCardNo", o.get("cardNo"))
				+ t("transVariableNo", o.get("orderId")) + t("payStatus", status(o)) + t("pay_time", o.get("transTime"))
				+ t("transDesc", o.get("transType")) + t("userName", mer.get("posName")) + t("userId", mer.get("merchantNo"))
				+ t("terminalNo", mer.get("terminalNo"))
				+ t("allowCancel", "1".equals(o.get("status")) && "POS".equals(o.get("kind")) && !o.get("cardNo").isEmpty()), "");
	}

	private String posPay(PlatformServer.Req q) {
		Map<String, String> o = order(q.get("orderNo"));
		BigDecimal amt = "true".equals(o.get("fixed")) ? new BigDecimal(o.get("amount")) : money(q.get("amount"), "支付金额有误");
		unpaid(o, q.get("amount").isEmpty() ? amt : money(q.get("amount"), "支付金额有误"));
		Map<String, String> c = card(q.get("cardNo"));
		pin(c, q.get("cardPwd"));
		debit(c, amt);
		pay(o, c, amt);
		Map<String, String> mer = merchantByNo(o.get("merchantNo"));
		return ok(q, payBody(o, mer, c), t("success", "true") + tags(o, "transType", "amount") + t("msg", "交易成功"));
	}

	private String smsCode(PlatformServer.Req q) {
		String mob = q.get("mobile");
		if (!mob.matches("1\\d{10}")) {
			throw new Err("手机号码有误");
		}
		Map<String, String> o = order(q.get("orderNo"));
		unpaid(o, null);
		Map<String, String> c = card(q.get("cardNo"));
		if (!mob.equals(c.get("mobile"))) {
			throw new Err("手机号与银行预留手机号不一致");
		}
		String code = String.format("%06d", rnd.nextInt(1000000));
		codes.put(o.get("orderId"), new String[] { code, mob, c.get("cardNo") });
		sms(mob, "您正在进行快捷支付，订单号" + o.get("orderId") + "，金额" + q.get("amount") + "元，验证码:" + code + "，请勿泄露。");
		return ok(q, "", "");
	}

	private String fastPay(PlatformServer.Req q) {
		if (q.data.isEmpty()) {
			throw new Err("支付报文为空");
		}
		StringBuilder s = new StringBuilder();
		for (String d : q.data) {
			String part = rsa(d);
			if (part == null) {
				throw new Err("支付报文解密失败");
			}
			s.append(part);
		}
		int i = s.lastIndexOf("&sign=");
		if (i < 0 || !md5(s.substring(0, i)).equalsIgnoreCase(s.substring(i + 6))) {
			throw new Err("签名验证失败");
		}
		Map<String, String> p = new HashMap<String, String>();
		for (String kv : s.substring(0, i).split("&")) {
			int e = kv.indexOf('=');
			if (e > 0) {
				p.put(kv.substring(0, e), kv.substring(e + 1));
			}
		}
		q.p.putAll(p);
		Map<String, String> o = order(first(p, "orderNo"));
		unpaid(o, null);
		String[] sent = codes.get(o.get("orderId"));
		if (sent == null) {
			throw new Err("请先获取短信验证码");
		}
		if (!sent[0].equals(first(p, "validateCode"))) {
			throw new Err("短信验证码错误");
		}
		String cardNo = first(p, "cardNo");
		if (!cardNo.isEmpty() && !cardNo.equals(sent[2]) || !first(p, "mobile").isEmpty() && !first(p, "mobile").equals(sent[1])) {
			throw new Err("卡号或手机号与获取验证码时不一致");
		}
		String a = first(p, "amount");
		BigDecimal amt = "true".equals(o.get("fixed")) ? new BigDecimal(o.get("amount")) : money(a, "支付金额有误");
		unpaid(o, a.isEmpty() ? amt : money(a, "支付金额有误"));
		Map<String, String> c = card(sent[2]);
		debit(c, amt);
		pay(o, c, amt);
		codes.remove(o.get("orderId"));
		return ok(q, payBody(o, merchantByNo(o.get("merchantNo")), c), t("success", "true") + tags(o, "transType", "amount") + t("msg", "交易成功"));
	}

	private String bagSale(PlatformServer.Req q) {
		Map<String, String> mer = merchant(q);
		String[] pr = products.get(q.get("qrCode").trim());
		if (pr == null) {
			throw new Err("无效的商品二维码");
		}
		BigDecimal price = new BigDecimal(pr[2]);
		BigDecimal bag = new BigDecimal(mer.get("bag"));
		if (bag.compareTo(price) < 0) {
			throw new Err("账户余额不足");
		}
		String balance = fmt(bag.subtract(price));
		mer.put("bag", balance);
		Map<String, String> o = newOrder(mer, "QR");
		o.put("transType", "商品购买");
		pay(o, null, price);
		return ok(q, t("title", pr[1]) + t("price", fmt(price)) + t("balance", balance), "");
	}

	// ---- phone top-up

	private String mobilePrice(PlatformServer.Req q, String base) {
		Map<String, String> mer = merchant(q);
		String mob = q.get("mobile");
		if (!mob.matches("1\\d{10}")) {
			throw new Err("手机号码有误");
		}
		String[] seg = null;
		for (String[] r : phones) {
			if (mob.startsWith(r[0]) && (seg == null || r[0].length() > seg[0].length())) {
				seg = r;
			}
		}
		if (seg == null) {
			throw new Err("暂不支持该号段");
		}
		BigDecimal face = money(q.get("price"), "充值金额有误");
		boolean listed = false;
		for (String a : pub("mobileChargeAmount").split(",")) {
			listed |= new BigDecimal(a.trim()).compareTo(face) == 0;
		}
		if (!listed) {
			throw new Err("充值金额有误");
		}
		Map<String, String> o = newOrder(mer, "MOB");
		o.put("mobile", mob);
		o.put("province", seg[1]);
		o.put("catName", seg[2]);
		o.put("price", fmt(face));
		o.put("amount", fmt(face.multiply(new BigDecimal(pub("mobileDiscount")))));
		o.put("fixed", "true");
		o.put("transType", "手机充值");
		o.put("backUrl", base + "/kamobile/notify");
		return ok(q, t("orderNo", o.get("orderId")) + tags(o, "mobile", "province", "catName", "price", "amount", "backUrl"), "");
	}

	private String mobileHistory(PlatformServer.Req q) {
		Map<String, String> mer = merchant(q);
		String date = day(q.get("date"));
		StringBuilder b = new StringBuilder();
		int n = 0;
		List<Map<String, String>> l = new ArrayList<Map<String, String>>(orders.values());
		Collections.reverse(l);
		for (Map<String, String> o : l) {
			String d = day(o.get("transTime"));
			if (mer.get("merchantNo").equals(o.get("merchantNo")) && "MOB".equals(o.get("kind")) && !"0".equals(o.get("status"))
					&& (date.isEmpty() || d.equals(date))) {
				n++;
				b.append("<item>").append(t("orderNo", o.get("orderId"))).append(tags(o, "mobile", "province", "catName", "price", "amount", "transTime"))
						.append(t("status", status(o))).append("</item>");
			}
		}
		return ok(q, t("totalRow", n) + "<items>" + b + "</items>", "");
	}

	// ---- readers

	private String workKey(PlatformServer.Req q) {
		String sn = q.get("deviceSn");
		if (sn.isEmpty()) {
			throw new Err("设备号为空");
		}
		if (!q.get("deviceName").matches("NEW_LAND_ME3[01]")) {
			throw new Err("不支持的设备型号");
		}
		if (!workKeys.containsKey(sn)) {
			workKeys.put(sn, hex(16).toUpperCase());
		}
		return ok(q, t("keyContent", workKeys.get(sn)), "");
	}

	// ---- helpers

	private Map<String, String> merchant(PlatformServer.Req q) {
		Map<String, String> m = q.get("merchantNo").isEmpty() ? null : merchantByNo(q.get("merchantNo"));
		if (m == null) {
			m = merchants.get(q.get("loginMobile"));
		}
		if (m == null) {
			throw new Err("商户不存在，请重新登录");
		}
		return m;
	}

	private Map<String, String> merchantByNo(String no) {
		for (Map<String, String> m : merchants.values()) {
			if (m.get("merchantNo").equals(no)) {
				return m;
			}
		}
		return null;
	}

	private Map<String, String> card(String no) {
		if (no.isEmpty()) {
			throw new Err("未读取到卡号，请重新刷卡");
		}
		Map<String, String> c = cards.get(no);
		if (c == null) {
			throw new Err("无效卡号");
		}
		return c;
	}

	/** Checks the PIN when it can be read: RSA-encrypted (EncRSA) or a clear ISO 9564 format-0 PIN block. */
	private void pin(Map<String, String> c, String cardPwd) {
		String p = rsa(cardPwd);
		String no = c.get("cardNo");
		if (p == null && cardPwd.matches("[0-9A-Fa-f]{16}") && no.length() >= 13) {
			long blk = Long.parseUnsignedLong(cardPwd, 16) ^ Long.parseUnsignedLong("0000" + no.substring(no.length() - 13, no.length() - 1), 16);
			String s = String.format("%016X", blk);
			int n = Character.digit(s.charAt(1), 16);
			if (s.charAt(0) == '0' && n >= 4 && n <= 12 && s.substring(2, 2 + n).matches("\\d+") && s.substring(2 + n).matches("F*")) {
				p = s.substring(2, 2 + n);
			}
		}
		if (p != null && !p.equals(c.get("pin"))) {
			throw new Err("密码错误");
		}
	}

	private void debit(Map<String, String> c, BigDecimal amt) {
		BigDecimal b = new BigDecimal(c.get("balance"));
		if (b.compareTo(amt) < 0) {
			throw new Err("余额不足");
		}
		c.put("balance", fmt(b.subtract(amt)));
	}

	private Map<String, String> order(String id) {
		Map<String, String> o = orders.get(id);
		if (o == null) {
			throw new Err("订单不存在");
		}
		return o;
	}

	/** The order must be unpaid; a fixed order's amount must match amt (null: no amount check). */
	private void unpaid(Map<String, String> o, BigDecimal amt) {
		if (!"0".equals(o.get("status"))) {
			throw new Err("订单已支付");
		}
		if (amt != null && "true".equals(o.get("fixed")) && new BigDecimal(o.get("amount")).compareTo(amt) != 0) {
			throw new Err("支付金额与订单金额不符");
		}
	}

	private Map<String, String> newOrder(Map<String, String> mer, String kind) {
		Map<String, String> o = new HashMap<String, String>();
		// The id is today's date in yyyyMMdd followed by seq as ten digits. seq starts at zero in
		// each new Platform, so the first order of a run on a given day is that date followed by
		// 0000000001, and ids can repeat across runs.
		o.put("orderId", new SimpleDateFormat("yyyyMMdd").format(new Date()) + String.format("%010d", ++seq));
		o.put("kind", kind);
		o.put("status", "0");
		o.put("merchantNo", mer.get("merchantNo"));
		o.put("amount", "0.00");
		o.put("cardNo", "");
		o.put("transType", "消费");
		o.put("transTime", now());
		o.put("bjournal", "");
		o.put("product_no", "");
		orders.put(o.get("orderId"), o);
		return o;
	}

	private void pay(Map<String, String> o, Map<String, String> card, BigDecimal amt) {
		o.put("status", "1");
		o.put("amount", fmt(amt));
		o.put("cardNo", card == null ? "" : card.get("cardNo"));
		o.put("transTime", now());
		o.put("bjournal", String.format("%06d", ++voucher));
		o.put("product_no", String.format("%06d", rnd.nextInt(1000000)));
	}

	private String trade(Map<String, String> o, Map<String, String> mer) {
		return tags(o, "transType", "orderId", "amount", "cardNo", "transTime", "bjournal", "product_no") + t("posMid", mer.get("merchantNo"))
				+ t("terminalNo", mer.get("terminalNo")) + t("acqMerchantName", mer.get("posName"));
	}

	private String payBody(Map<String, String> o, Map<String, String> mer, Map<String, String> c) {
		return trade(o, mer) + tags(c, "balance", "accType") + t("bankName", bank(c.get("cardNo"))) + t("payTime", o.get("transTime"))
				+ t("userName", mer.get("posName")) + t("fee", "0.00") + t("currencyType", "人民币")
				+ t("mobile", o.containsKey("mobile") ? o.get("mobile") : "") + t("price", o.containsKey("price") ? o.get("price") : o.get("amount"));
	}

	private static String status(Map<String, String> o) {
		String s = o.get("status");
		return "0".equals(s) ? "未支付" : "2".equals(s) ? "已撤销" : "MOB".equals(o.get("kind")) ? "充值成功" : "交易成功";
	}

	private String bank(String cardNo) {
		String[] best = null;
		for (String[] r : banks) {
			if (cardNo.startsWith(r[0]) && (best == null || r[0].length() > best[0].length())) {
				best = r;
			}
		}
		return best == null ? "" : best[1];
	}

	private void sms(String mobile, String text) {
		// No text message is sent. The text is only appended to outbox and printed to standard
		// output, where the verification code from smsCode can be read back.
		outbox.add(new PlatformServer.Sms(mobile, text));
		System.out.println("[SMS to " + mobile + "] " + text);
	}

	/** RSA-decrypts what EncRSA sent: Base64 of 128-byte blocks; null if it does not decrypt. */
	private String rsa(String s) {
		try {
			byte[] b = Base64.getMimeDecoder().decode(s);
			if (b.length == 0 || b.length % 128 != 0) {
				return null;
			}
			Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			c.init(Cipher.DECRYPT_MODE, keys.getPrivate());
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			for (int i = 0; i < b.length; i += 128) {
				out.write(c.doFinal(b, i, 128));
			}
			return new String(out.toByteArray(), StandardCharsets.UTF_8);
		} catch (Exception e) {
			return null;
		}
	}

	static String md5(String s) {
		try {
			StringBuilder b = new StringBuilder();
			for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
				b.append(String.format("%02x", x));
			}
			return b.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private String hex(int bytes) {
		byte[] b = new byte[bytes];
		rnd.nextBytes(b);
		StringBuilder s = new StringBuilder();
		for (byte x : b) {
			s.append(String.format("%02x", x));
		}
		return s.toString();
	}

	private static String first(Map<String, String> p, String... keys) {
		for (String k : keys) {
			if (p.get(k) != null && !p.get(k).isEmpty()) {
				return p.get(k);
			}
		}
		return "";
	}

	private static BigDecimal money(String s, String err) {
		try {
			BigDecimal v = new BigDecimal(s.trim());
			if (v.signum() <= 0) {
				throw new Err(err);
			}
			return v;
		} catch (NumberFormatException e) {
			throw new Err(err);
		}
	}

	private static String fmt(BigDecimal v) {
		return v.setScale(2, RoundingMode.HALF_UP).toPlainString();
	}

	/** yyyyMMdd from any date text (yyyyMMdd, yyyy-MM-dd, with or without time), or "". */
	private static String day(String s) {
		String d = s == null ? "" : s.replaceAll("\\D", "");
		return d.length() >= 8 ? d.substring(0, 8) : "";
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	private static String xml(PlatformServer.Req q, String err, CharSequence body, String root) {
		String id = q.get("tradeId").isEmpty() ? q.path.substring(q.path.lastIndexOf('/') + 1).replace(".do", "") : q.get("tradeId");
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><package><header>" + t("tradeId", id) + t("mbsSeqNo", q.get("mbsSeqNo"))
				+ t("succeed", err == null) + t("errCode", err == null ? "0000" : "9999") + t("errMsg", err == null ? "" : err)
				+ t("timeStamp", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date())) + "</header><body>" + body + "</body>" + root
				+ "</package>";
	}

	private static String ok(PlatformServer.Req q, CharSequence body, String root) {
		return xml(q, null, body, root);
	}

	private static String t(String k, Object v) {
		return "<" + k + ">" + esc(v == null ? "" : String.valueOf(v)) + "</" + k + ">";
	}

	private static String tags(Map<String, String> m, String... keys) {
		StringBuilder b = new StringBuilder();
		for (String k : keys) {
			b.append(t(k, m.get(k)));
		}
		return b.toString();
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
