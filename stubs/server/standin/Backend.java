/*
 * Stand-in for the product's backend (part of the stand-in server, see StandInServer): the
 * endpoints under the base URL that the app posts UTF-8 form fields to through JSONService. Own
 * code written from the app's callers. Every reply carries msg {errorCode, msg}: 0 on success, a
 * distinct code with a Chinese message for each failure. It answers from the data files under
 * stubs/data/ (app config, the school system's and the library's accounts, introductions, the
 * users it starts with) and keeps registered users, bindings and verification codes in memory.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

/**
 * Loads five JSON files from the data folder once, and sets nextUserId one past the highest id
 * among the users it starts with. handle strips a leading slash and answers ip.jsp without reading
 * any fields; it sends every other path to its method while holding this object's lock, so the
 * in-memory maps change one request at a time, and a path it does not know gets 404 with code
 * 9404. getCodeAndImage stores a random four-digit code under a new 32-hex-digit session id, and
 * checkCode removes that code on its first check, right or wrong, so each schedule, grade or
 * school-system binding request needs a freshly fetched code. user returns either the matching
 * User or the error reply, and its callers tell the two apart with instanceof.
 */
class Backend {
	/** 注册校验用的密钥（与客户端 RegisterActivity 相同） */
	private static final String REGIST_KEY = "lxzx";

	// 错误码
	static final int OK = 0;
	static final int MISSING_FIELD = 1001;
	static final int BAD_FIELD = 1002;
	static final int CODE_EXPIRED = 2001;
	static final int CODE_WRONG = 2002;
	static final int JWC_NO_ACCOUNT = 3001;
	static final int JWC_WRONG_PASSWORD = 3002;
	static final int NO_GRADES = 3003;
	static final int LIB_NO_ACCOUNT = 3004;
	static final int LIB_WRONG_PASSWORD = 3005;
	static final int EMAIL_TAKEN = 4001;
	static final int REGIST_CHECK_FAILED = 4002;
	static final int NO_USER = 4003;
	static final int WRONG_PASSWORD = 4004;
	static final int NO_INTRODUCE = 5001;
	static final int EMPTY_CATEGORY = 5002;
	static final int NOTHING_FOUND = 5003;
	static final int NO_MODULE = 5004;
	static final int NO_ENDPOINT = 9404;

	static class User {
		int id;
		String email;
		String password;
		String realName;
		int sex;
		/** origin (jwc, lib) -> {account, password} */
		Map<String, String[]> bindings = new LinkedHashMap<String, String[]>();
	}

	private final JsonObject config;
	private final Map<String, JsonObject> jwcAccounts = new LinkedHashMap<String, JsonObject>();
	private final Map<String, JsonObject> libAccounts = new LinkedHashMap<String, JsonObject>();
	private final List<JsonObject> introduces = new ArrayList<JsonObject>();
	private final Map<String, User> users = new LinkedHashMap<String, User>();
	/** JSESSIONID -> 验证码 */
	private final Map<String, String> codes = new HashMap<String, String>();
	private final SecureRandom random = new SecureRandom();
	private int nextUserId = 1;

	Backend(File dataDir) throws IOException {
		if (System.getProperty("java.awt.headless") == null) {
			System.setProperty("java.awt.headless", "true");
		}
		config = read(dataDir, "app_config.json").getAsJsonObject();
		for (JsonElement e : read(dataDir, "jwc_accounts.json").getAsJsonArray()) {
			jwcAccounts.put(e.getAsJsonObject().get("account").getAsString(), e.getAsJsonObject());
		}
		for (JsonElement e : read(dataDir, "lib_accounts.json").getAsJsonArray()) {
			libAccounts.put(e.getAsJsonObject().get("account").getAsString(), e.getAsJsonObject());
		}
		for (JsonElement e : read(dataDir, "introduces.json").getAsJsonArray()) {
			introduces.add(e.getAsJsonObject());
		}
		for (JsonElement e : read(dataDir, "users.json").getAsJsonArray()) {
			JsonObject o = e.getAsJsonObject();
			User u = new User();
			u.id = o.get("id").getAsInt();
			u.email = o.get("email").getAsString();
			u.password = o.get("password").getAsString();
			u.realName = o.get("realName").getAsString();
			u.sex = o.get("sex").getAsInt();
			users.put(u.email, u);
			nextUserId = Math.max(nextUserId, u.id + 1);
		}
	}

	private static JsonElement read(File dir, String name) throws IOException {
		Reader in = new InputStreamReader(new FileInputStream(new File(dir, name)), StandardCharsets.UTF_8);
		try {
			return JsonParser.parseReader(in);
		} finally {
			in.close();
		}
	}

	void handle(HttpExchange exchange, String host, String path) throws IOException {
		String p = path.startsWith("/") ? path.substring(1) : path;
		if (p.equals("ip.jsp")) {
			// 客户端只看能不能连上
			StandInServer.sendText(exchange, 200, "text/plain;charset=UTF-8", "http://" + host + "/");
			return;
		}
		Map<String, String> f = StandInServer.fields(exchange);
		JsonObject reply;
		synchronized (this) {
			if (p.equals("data/loadAppConfig")) {
				reply = loadAppConfig();
			} else if (p.equals("data/getCodeAndImage")) {
				reply = getCodeAndImage();
			} else if (p.equals("data/getSchedule")) {
				reply = getSchedule(f);
			} else if (p.equals("data/getGrade")) {
				reply = getGrade(f);
			} else if (p.equals("user/regist")) {
				reply = regist(f);
			} else if (p.equals("user/login")) {
				reply = login(f);
			} else if (p.equals("user/findPwd")) {
				reply = findPwd(f);
			} else if (p.equals("data/changePassword")) {
				reply = changePassword(f);
			} else if (p.equals("data/bindingJwc")) {
				reply = bindingJwc(f);
			} else if (p.equals("data/bindingLib")) {
				reply = bindingLib(f);
			} else if (p.equals("mobile/showIntroduce")) {
				reply = showIntroduce(f);
			} else if (p.equals("mobile/listIntroduceByName")) {
				reply = listIntroduceByName(f);
			} else if (p.equals("mobile/searchIntroduce")) {
				reply = searchIntroduce(f);
			} else {
				reply = null;
			}
		}
		if (reply == null) {
			JsonObject notFound = result(NO_ENDPOINT, "接口不存在: " + p);
			StandInServer.sendText(exchange, 404, "application/json;charset=UTF-8", notFound.toString());
			return;
		}
		StandInServer.sendJson(exchange, reply);
	}

	// ---- replies

	static JsonObject result(int errorCode, String message) {
		JsonObject msg = new JsonObject();
		msg.addProperty("errorCode", errorCode);
		msg.addProperty("msg", message);
		JsonObject reply = new JsonObject();
		reply.add("msg", msg);
		return reply;
	}

	/** A field's value, or null when it is missing or empty. */
	private static String field(Map<String, String> f, String name) {
		String v = f.get(name);
		return v == null || v.isEmpty() ? null : v;
	}

	private static JsonObject missing(String what) {
		return result(MISSING_FIELD, "请求参数不完整，缺少" + what);
	}

	// ---- app config

	private JsonObject loadAppConfig() {
		JsonObject reply = result(OK, "获取配置成功");
		reply.add("appConfigs", config.getAsJsonArray("appConfigs").deepCopy());
		// The app counts the week of startTime as week 0, so it gets the Monday one week before
		// the term's first teaching week (week 1).
		Calendar start = termStart(Calendar.getInstance());
		start.add(Calendar.DATE, -7);
		reply.addProperty("startTimeMillisecond", start.getTimeInMillis());
		JsonObject times = config.getAsJsonObject("classTimes");
		reply.add("summerConfig", classTimes("summer", times.getAsJsonObject("summer")));
		reply.add("winterConfig", classTimes("winter", times.getAsJsonObject("winter")));
		return reply;
	}

	/**
	 * The first day (a Monday) of the term that has begun last: each term begins in the week that
	 * holds one of the dates (MM-dd) of termStartDates.
	 */
	Calendar termStart(Calendar now) {
		Calendar best = null;
		for (int year = now.get(Calendar.YEAR) - 1; year <= now.get(Calendar.YEAR); year++) {
			for (JsonElement e : config.getAsJsonArray("termStartDates")) {
				String[] md = e.getAsString().split("-");
				Calendar c = Calendar.getInstance();
				c.clear();
				c.set(year, Integer.parseInt(md[0]) - 1, Integer.parseInt(md[1]));
				int dow = c.get(Calendar.DAY_OF_WEEK);
				c.add(Calendar.DATE, -((dow + 5) % 7)); // 回到那一周的星期一
				if (!c.after(now) && (best == null || c.after(best))) {
					best = c;
				}
			}
		}
		return best;
	}

	private static JsonArray classTimes(String season, JsonObject times) {
		JsonArray list = new JsonArray();
		for (Map.Entry<String, JsonElement> e : times.entrySet()) {
			String jc = e.getKey(); // 0102 ... 09010
			JsonObject item = new JsonObject();
			item.addProperty("key", season + "_" + jc);
			item.addProperty("value", e.getValue().getAsString());
			item.addProperty("description", ("summer".equals(season) ? "夏季" : "冬季") + "第"
					+ Integer.parseInt(jc.substring(0, 2)) + "、" + Integer.parseInt(jc.substring(2))
					+ "节上课时间");
			list.add(item);
		}
		return list;
	}

	/** 新版本下载页 */
	synchronized String downloadPage() {
		String versionName = "";
		String version = "";
		String description = "";
		for (JsonElement e : config.getAsJsonArray("appConfigs")) {
			JsonObject o = e.getAsJsonObject();
			if (o.get("key").getAsString().equals("version")) {
				version = o.get("value").getAsString();
				description = o.get("description").getAsString();
			} else if (o.get("key").getAsString().equals("versionName")) {
				versionName = o.get("value").getAsString();
			}
		}
		return "<!DOCTYPE html>\n<html><head><meta charset=\"UTF-8\"><title>下载新版本</title></head>\n"
				+ "<body><h1>新版本 " + escape(versionName) + "（版本号 " + escape(version) + "）</h1>\n"
				+ "<p>" + escape(description).replace("\n", "<br>") + "</p>\n"
				+ "<p>安装包暂不提供下载。</p></body></html>\n";
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	// ---- verification code

	private JsonObject getCodeAndImage() throws IOException {
		StringBuilder code = new StringBuilder();
		for (int i = 0; i < 4; i++) {
			code.append((char) ('0' + random.nextInt(10)));
		}
		byte[] idBytes = new byte[16];
		random.nextBytes(idBytes);
		StringBuilder sid = new StringBuilder();
		for (byte b : idBytes) {
			sid.append(String.format("%02X", b & 0xff));
		}
		codes.put(sid.toString(), code.toString());
		JsonObject hash = new JsonObject();
		hash.addProperty("JSESSIONID", sid.toString());
		hash.addProperty("image", drawCode(code.toString()));
		JsonObject reply = result(OK, "获取验证码成功");
		reply.add("codeHash", hash);
		return reply;
	}

	/** The code that the image of this session shows (for in-process tests, which read it as a user would). */
	synchronized String issuedCode(String jsessionid) {
		return codes.get(jsessionid);
	}

	/** Each code is good for one check, of the session that it was issued to. */
	private JsonObject checkCode(Map<String, String> f) {
		String sid = field(f, "JSESSIONID");
		String given = field(f, "RANDOMCODE");
		if (sid == null || given == null) {
			return missing("验证码");
		}
		String code = codes.remove(sid);
		if (code == null) {
			return result(CODE_EXPIRED, "验证码已失效，请重新获取");
		}
		if (!code.equalsIgnoreCase(given.trim())) {
			return result(CODE_WRONG, "验证码错误");
		}
		return null;
	}

	/** The code drawn as text into a PNG, Base64. */
	private String drawCode(String code) throws IOException {
		int w = 100, h = 36;
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setColor(new Color(236, 240, 246));
		g.fillRect(0, 0, w, h);
		for (int i = 0; i < 6; i++) {
			g.setColor(new Color(150 + random.nextInt(80), 150 + random.nextInt(80), 150 + random.nextInt(80)));
			g.drawLine(random.nextInt(w), random.nextInt(h), random.nextInt(w), random.nextInt(h));
		}
		try {
			g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 26));
			for (int i = 0; i < code.length(); i++) {
				g.setColor(new Color(random.nextInt(110), random.nextInt(110), random.nextInt(110)));
				double angle = (random.nextInt(31) - 15) * Math.PI / 180;
				int x = 8 + i * 22, y = 27;
				g.rotate(angle, x + 7, y - 9);
				g.drawString(code.substring(i, i + 1), x, y);
				g.rotate(-angle, x + 7, y - 9);
			}
		} catch (Throwable noFonts) {
			// no fonts on this machine: draw the digits as segments
			drawSegments(g, code);
		}
		g.dispose();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(img, "png", png);
		return Base64.getEncoder().encodeToString(png.toByteArray());
	}

	private static final int[] SEGMENTS = { 0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F };

	private void drawSegments(Graphics2D g, String code) {
		g.setColor(new Color(30, 40, 90));
		g.setStroke(new BasicStroke(3));
		for (int i = 0; i < code.length(); i++) {
			int s = SEGMENTS[code.charAt(i) - '0'];
			int x = 12 + i * 22, y = 6, sw = 12, sh = 12;
			if ((s & 1) != 0) g.drawLine(x, y, x + sw, y);
			if ((s & 2) != 0) g.drawLine(x + sw, y, x + sw, y + sh);
			if ((s & 4) != 0) g.drawLine(x + sw, y + sh, x + sw, y + 2 * sh);
			if ((s & 8) != 0) g.drawLine(x, y + 2 * sh, x + sw, y + 2 * sh);
			if ((s & 16) != 0) g.drawLine(x, y + sh, x, y + 2 * sh);
			if ((s & 32) != 0) g.drawLine(x, y, x, y + sh);
			if ((s & 64) != 0) g.drawLine(x, y + sh, x + sw, y + sh);
		}
	}

	// ---- the school system (教务处)

	private JsonObject checkJwc(String account, String password) {
		JsonObject a = jwcAccounts.get(account);
		if (a == null) {
			return result(JWC_NO_ACCOUNT, "教务处账号不存在");
		}
		if (!a.get("password").getAsString().equals(password)) {
			return result(JWC_WRONG_PASSWORD, "教务处密码错误");
		}
		return null;
	}

	private JsonObject getSchedule(Map<String, String> f) {
		String account = field(f, "userName");
		String password = field(f, "password");
		if (account == null || password == null) {
			return missing("教务处账号或密码");
		}
		JsonObject error = checkCode(f);
		if (error == null) {
			error = checkJwc(account, password);
		}
		if (error != null) {
			return error;
		}
		JsonArray schedules = new JsonArray();
		for (JsonElement e : jwcAccounts.get(account).getAsJsonArray("schedule")) {
			JsonObject c = e.getAsJsonObject();
			JsonObject s = new JsonObject();
			s.addProperty("JC", c.get("JC").getAsString());
			s.addProperty("location", c.get("location").getAsString());
			s.addProperty("name", c.get("name").getAsString());
			s.addProperty("teacher", c.get("teacher").getAsString());
			s.add("ZC", weeks(c.get("weeks").getAsString()));
			s.addProperty("weekday", c.get("weekday").getAsInt());
			schedules.add(s);
		}
		JsonObject reply = result(OK, "获取课表成功，共" + schedules.size() + "条课程安排");
		reply.add("schedules", schedules);
		return reply;
	}

	/** "1-8,10,12-16" -> [1,...,8,10,12,...,16] */
	private static JsonArray weeks(String text) {
		JsonArray list = new JsonArray();
		for (String part : text.split(",")) {
			String[] ends = part.trim().split("-");
			int from = Integer.parseInt(ends[0].trim());
			int to = ends.length > 1 ? Integer.parseInt(ends[1].trim()) : from;
			for (int w = from; w <= to; w++) {
				list.add(w);
			}
		}
		return list;
	}

	private JsonObject getGrade(Map<String, String> f) {
		String account = field(f, "userName");
		String password = field(f, "password");
		String term = field(f, "xnxqh");
		if (account == null || password == null) {
			return missing("教务处账号或密码");
		}
		if (term == null) {
			return missing("学期");
		}
		JsonObject error = checkCode(f);
		if (error == null) {
			error = checkJwc(account, password);
		}
		if (error != null) {
			return error;
		}
		JsonObject terms = jwcAccounts.get(account).getAsJsonObject("grades");
		String key = dataTerm(term, Calendar.getInstance());
		JsonArray list = terms.has(key) ? terms.getAsJsonArray(key) : new JsonArray();
		if (list.size() == 0) {
			return result(NO_GRADES, "没有查到" + term + "学期的成绩");
		}
		JsonArray grades = new JsonArray();
		for (JsonElement e : list) {
			JsonObject g = e.getAsJsonObject();
			JsonObject grade = new JsonObject();
			grade.addProperty("subject", g.get("subject").getAsString());
			grade.add("credit", g.get("credit").deepCopy());
			grade.addProperty("grade", g.get("grade").getAsString());
			grades.add(grade);
		}
		JsonObject reply = result(OK, "查询成功，" + term + "学期共" + grades.size() + "门成绩");
		reply.add("grades", grades);
		return reply;
	}

	/**
	 * The data file's grades run up to the 2026-2027 school year (from July to June); in later
	 * school years each term is looked up as many years earlier, so that the terms the app counts
	 * from the server's date keep their grades.
	 */
	static String dataTerm(String term, Calendar now) {
		int shift = now.get(Calendar.YEAR) - (now.get(Calendar.MONTH) < Calendar.JULY ? 1 : 0) - 2026;
		String[] p = term.split("-");
		if (shift <= 0 || p.length != 3 || !(p[0] + p[1]).matches("[0-9]+")) {
			return term;
		}
		return (Integer.parseInt(p[0]) - shift) + "-" + (Integer.parseInt(p[1]) - shift) + "-" + p[2];
	}

	// ---- users

	/** The same computation as the client's EncryptionDecryption(key).encrypt(text). */
	static String encrypt(String key, String text) {
		try {
			byte[] keyBytes = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyBytes, "AES"));
			StringBuilder hex = new StringBuilder();
			for (byte b : cipher.doFinal(text.getBytes("UTF-8"))) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private JsonObject regist(Map<String, String> f) {
		String email = field(f, "email");
		String password = field(f, "password");
		String realName = field(f, "realName");
		String check = field(f, "random");
		String sex = field(f, "sex");
		if (email == null || password == null || realName == null || check == null || sex == null) {
			return missing("注册信息");
		}
		if (!encrypt(REGIST_KEY, email).equalsIgnoreCase(check)) {
			return result(REGIST_CHECK_FAILED, "注册校验失败，请使用正式客户端注册");
		}
		if (users.containsKey(email)) {
			return result(EMAIL_TAKEN, "该邮箱已被注册");
		}
		if (!sex.equals("0") && !sex.equals("1")) {
			return result(BAD_FIELD, "性别只能是男或女");
		}
		User u = new User();
		u.id = nextUserId++;
		u.email = email;
		u.password = password;
		u.realName = realName;
		u.sex = Integer.parseInt(sex);
		users.put(email, u);
		return result(OK, "注册成功");
	}

	/** The user of email and password, or the error reply. */
	private Object user(Map<String, String> f) {
		String email = field(f, "email");
		String password = field(f, "password");
		if (email == null || password == null) {
			return missing("邮箱或密码");
		}
		User u = users.get(email);
		if (u == null) {
			return result(NO_USER, "该邮箱尚未注册");
		}
		if (!u.password.equals(password)) {
			return result(WRONG_PASSWORD, "密码错误");
		}
		return u;
	}

	private JsonObject login(Map<String, String> f) {
		Object found = user(f);
		if (found instanceof JsonObject) {
			return (JsonObject) found;
		}
		User u = (User) found;
		JsonObject user = new JsonObject();
		user.addProperty("id", u.id);
		user.addProperty("email", u.email);
		user.addProperty("password", u.password);
		user.addProperty("sex", u.sex);
		user.addProperty("realName", u.realName);
		JsonArray bindings = new JsonArray();
		for (Map.Entry<String, String[]> b : u.bindings.entrySet()) {
			JsonObject binding = new JsonObject();
			binding.addProperty("id", u.id);
			binding.addProperty("origin", b.getKey());
			binding.addProperty("account", b.getValue()[0]);
			binding.addProperty("password", b.getValue()[1]);
			bindings.add(binding);
		}
		user.add("bindings", bindings);
		JsonObject reply = result(OK, "登录成功");
		reply.add("user", user);
		return reply;
	}

	private JsonObject findPwd(Map<String, String> f) {
		String email = field(f, "email");
		if (email == null) {
			return missing("邮箱");
		}
		User u = users.get(email);
		if (u == null) {
			return result(NO_USER, "该邮箱尚未注册");
		}
		// 不真的发邮件：写到服务器的输出里
		System.out.println("[standin] 找回密码邮件（未发出） 收件人 " + email + "：" + u.realName + "，您的密码是 "
				+ u.password);
		return result(OK, "邮件发送成功！");
	}

	private JsonObject changePassword(Map<String, String> f) {
		Object found = user(f);
		if (found instanceof JsonObject) {
			return (JsonObject) found;
		}
		String pwd = field(f, "pwd");
		if (pwd == null) {
			return missing("新密码");
		}
		((User) found).password = pwd;
		return result(OK, "修改密码成功！");
	}

	private JsonObject bindingJwc(Map<String, String> f) {
		Object found = user(f);
		if (found instanceof JsonObject) {
			return (JsonObject) found;
		}
		String account = field(f, "account");
		String pwd = field(f, "pwd");
		if (account == null || pwd == null) {
			return missing("教务处账号或密码");
		}
		JsonObject error = checkCode(f);
		if (error == null) {
			error = checkJwc(account, pwd);
		}
		if (error != null) {
			return error;
		}
		User u = (User) found;
		boolean first = !u.bindings.containsKey("jwc");
		u.bindings.put("jwc", new String[] { account, pwd });
		return result(OK, first ? "绑定教务处账号成功!" : "修改教务处账号成功!");
	}

	private JsonObject bindingLib(Map<String, String> f) {
		Object found = user(f);
		if (found instanceof JsonObject) {
			return (JsonObject) found;
		}
		String account = field(f, "account");
		String pwd = field(f, "pwd");
		if (account == null || pwd == null) {
			return missing("图书馆账号或密码");
		}
		JsonObject a = libAccounts.get(account);
		if (a == null) {
			return result(LIB_NO_ACCOUNT, "图书馆账号不存在");
		}
		if (!a.get("password").getAsString().equals(pwd)) {
			return result(LIB_WRONG_PASSWORD, "图书馆密码错误");
		}
		User u = (User) found;
		boolean first = !u.bindings.containsKey("lib");
		u.bindings.put("lib", new String[] { account, pwd });
		return result(OK, first ? "绑定图书馆账号成功!" : "修改图书馆账号成功!");
	}

	// ---- introductions (学海导航, 缤纷社团, 长大乐活)

	private static JsonObject brief(JsonObject intro) {
		JsonObject o = new JsonObject();
		o.addProperty("id", intro.get("id").getAsInt());
		o.addProperty("title", intro.get("title").getAsString());
		return o;
	}

	private JsonObject showIntroduce(Map<String, String> f) {
		String id = field(f, "id");
		if (id == null) {
			return missing("id");
		}
		for (JsonObject intro : introduces) {
			if (intro.get("id").getAsString().equals(id.trim())) {
				JsonObject o = new JsonObject();
				o.addProperty("id", intro.get("id").getAsInt());
				o.addProperty("title", intro.get("title").getAsString());
				o.addProperty("category", intro.get("category").getAsString());
				o.addProperty("content", intro.get("content").getAsString());
				JsonObject reply = result(OK, "获取成功");
				reply.add("introduce", o);
				return reply;
			}
		}
		return result(NO_INTRODUCE, "该内容不存在或已删除");
	}

	private JsonObject listIntroduceByName(Map<String, String> f) {
		String name = field(f, "keyWord");
		if (name == null) {
			return missing("分类名");
		}
		JsonArray list = new JsonArray();
		for (JsonObject intro : introduces) {
			if (intro.get("category").getAsString().equals(name.trim())) {
				list.add(brief(intro));
			}
		}
		if (list.size() == 0) {
			return result(EMPTY_CATEGORY, "“" + name + "”下暂无内容");
		}
		JsonObject catalogue = new JsonObject();
		catalogue.addProperty("name", name.trim());
		catalogue.add("introduces", list);
		JsonObject reply = result(OK, "获取成功");
		reply.add("catalogue", catalogue);
		return reply;
	}

	private JsonObject searchIntroduce(Map<String, String> f) {
		String module = field(f, "id");
		String keyWord = f.get("keyWord") == null ? "" : f.get("keyWord").trim();
		if (module == null) {
			return missing("模块id");
		}
		String key = keyWord.toLowerCase(Locale.ROOT);
		boolean moduleFound = false;
		JsonArray list = new JsonArray();
		for (JsonObject intro : introduces) {
			if (!intro.get("module").getAsString().equals(module.trim())) {
				continue;
			}
			moduleFound = true;
			String text = intro.get("title").getAsString() + "\n"
					+ intro.get("content").getAsString().replaceAll("<[^>]*>", "");
			if (text.toLowerCase(Locale.ROOT).contains(key)) {
				list.add(brief(intro));
			}
		}
		if (!moduleFound) {
			return result(NO_MODULE, "没有这个模块");
		}
		if (list.size() == 0) {
			return result(NOTHING_FOUND, "没有找到与“" + keyWord + "”有关的内容");
		}
		JsonObject reply = result(OK, "找到" + list.size() + "条结果");
		reply.add("introduces", list);
		return reply;
	}
}
