// Stand-in for the outside servers the app talks to: the job search API (http://api.indeed.com/ads/...),
// the short-URL API (https://api.weibo.com/2/short_url/shorten.json) and the app's own backend
// (http://api.service.example/...), on 127.0.0.1:80 and :443, working on stubs/data; pushes go
// through prosody (StubPush). Start with StubServers.start(); main() runs it by hand.
package com.sylazo.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;

public class StubServers {

	public static final String JOB_HOST = "api.indeed.com";
	public static final String WEIBO_HOST = "api.weibo.com";
	public static final String BACKEND_HOST = "api.service.example";
	public static final String SHORT_URL_PREFIX = "http://api.weibo.com/s/";
	public static final String JOB_PAGE_PREFIX = "http://api.service.example/job/";

	private static final long DAY = 24L * 3600 * 1000;
	private static final ObjectMapper MAPPER = new ObjectMapper();
	private static final TypeReference<Map<String, Object>> MAP = new TypeReference<Map<String, Object>>() {
	};

	private static boolean started;

	// data, guarded by StubServers.class
	private static final List<Map<String, Object>> jobs = new ArrayList<Map<String, Object>>();
	private static List<Object> industries = new ArrayList<Object>();
	private static final Map<String, User> usersByEmail = new HashMap<String, User>();
	private static final Map<String, User> usersByToken = new HashMap<String, User>();
	private static final Map<String, Device> devices = new HashMap<String, Device>();
	private static final List<Sub> subs = new ArrayList<Sub>();
	private static final List<Sub> unsubs = new ArrayList<Sub>();
	private static final Map<String, String> shortToLong = new HashMap<String, String>();
	private static final Map<String, String> longToShort = new HashMap<String, String>();
	private static final List<Map<String, Object>> saved = new ArrayList<Map<String, Object>>();
	private static int nextUserId = 1, nextSubId = 1, nextPublished = 1, nextPush = 1;
	private static long clock;

	static class User {
		int id;
		String email, password, token;
	}

	static class Device {
		String imei, password;
		int identity;
		User user;
	}

	static class Sub {
		Map<String, Object> info = new LinkedHashMap<String, Object>();
		User user;
		long created, removed;
		int unread;
	}

	/** An error answer: status with {"error_code":code,"msg":msg,"show":show}. */
	static class Fail extends RuntimeException {
		final int status, code;
		final boolean show;

		Fail(int status, int code, String msg, boolean show) {
			super(msg);
			this.status = status;
			this.code = code;
			this.show = show;
		}
	}

	public static void main(String[] args) throws Exception {
		start();
		Thread.currentThread().join();
	}

	public static int httpPort() {
		return Integer.getInteger("stub.httpPort", 80);
	}

	public static int httpsPort() {
		return Integer.getInteger("stub.httpsPort", 443);
	}

	/** Starts prosody and both HTTP servers once per JVM; does nothing if a stand-in already answers on the http port. */
	public static synchronized void start() {
		if (started) {
			return;
		}
		StubPush.startProsody();
		if ("stub".equals(call("GET", "/stub/ping", null))) {
			System.err.println("[stub] stand-in servers already running on port " + httpPort());
			started = true;
			return;
		}
		try {
			load();
			InetAddress lo = InetAddress.getByName("127.0.0.1");
			HttpServer http = HttpServer.create(new InetSocketAddress(lo, httpPort()), 50);
			http.createContext("/", new Handler());
			http.setExecutor(Executors.newCachedThreadPool(DAEMON));
			http.start();
			String keystore = System.getProperty("stub.keystore");
			if (keystore != null && new File(keystore).exists()) {
				KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
				FileInputStream in = new FileInputStream(keystore);
				ks.load(in, "changeit".toCharArray());
				in.close();
				KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
				kmf.init(ks, "changeit".toCharArray());
				SSLContext ssl = SSLContext.getInstance("TLS");
				ssl.init(kmf.getKeyManagers(), null, null);
				HttpsServer https = HttpsServer.create(new InetSocketAddress(lo, httpsPort()), 50);
				https.setHttpsConfigurator(new HttpsConfigurator(ssl));
				https.createContext("/", new Handler());
				https.setExecutor(Executors.newCachedThreadPool(DAEMON));
				https.start();
			} else {
				System.err.println("[stub] no keystore (-Dstub.keystore), https not served");
			}
			started = true;
		} catch (Exception e) {
			throw new RuntimeException("stand-in servers failed to start", e);
		}
	}

	/** Adds a job (jobtitle, company, city, state, source, siteType, text; jobkey optional), dated now, and pushes it to matching subscriptions. */
	@SuppressWarnings("unchecked")
	public static Map<String, Object> publish(Map<String, Object> job) {
		start();
		try {
			return MAPPER.readValue((String) call("POST", "/stub/publish", MAPPER.writeValueAsString(job)), MAP);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/** The jobs saved by job/quicksave so far: email, jobkey, client, jobtitle. */
	public static List<Object> savedJobs() {
		start();
		try {
			return MAPPER.readValue((String) call("GET", "/stub/saved", null), new TypeReference<List<Object>>() {
			});
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/** Calls this JVM's (or another process's) stand-in on 127.0.0.1; null when nothing answers. */
	private static Object call(String method, String path, String json) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + httpPort() + path).openConnection();
			c.setRequestMethod(method);
			c.setConnectTimeout(2000);
			if (json != null) {
				c.setDoOutput(true);
				c.setRequestProperty("Content-Type", "application/json");
				OutputStream os = c.getOutputStream();
				os.write(json.getBytes("UTF-8"));
				os.close();
			}
			InputStream in = c.getResponseCode() < HttpURLConnection.HTTP_BAD_REQUEST ? c.getInputStream() : c.getErrorStream();
			String body = new String(readAll(in), "UTF-8");
			if (c.getResponseCode() >= HttpURLConnection.HTTP_BAD_REQUEST) {
				throw new RuntimeException("stand-in answered " + c.getResponseCode() + ": " + body);
			}
			return body;
		} catch (IOException e) {
			return null;
		}
	}

	private static final ThreadFactory DAEMON = new ThreadFactory() {
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "stub-http");
			t.setDaemon(true);
			return t;
		}
	};

	// Robolectric fakes System.currentTimeMillis in the classes it loads; Date reads the real clock.
	static long now() {
		return new Date().getTime();
	}

	/** A strictly increasing time, so lastChecked splits events exactly. */
	private static long tick() {
		clock = Math.max(clock + 1, now());
		return clock;
	}

	@SuppressWarnings("unchecked")
	private static synchronized void load() throws IOException {
		if (!jobs.isEmpty()) {
			return;
		}
		File data = new File(System.getProperty("stubs.dir", "stubs"), "data");
		long today = now();
		for (Object o : (List<Object>) read(new File(data, "jobs.json")).get("jobs")) {
			Map<String, Object> job = (Map<String, Object>) o;
			job.put("ts", today - ((Number) job.get("age")).longValue() * DAY);
			jobs.add(job);
		}
		industries = (List<Object>) read(new File(data, "industries.json")).get("industries");
		for (Object o : (List<Object>) read(new File(data, "accounts.json")).get("accounts")) {
			Map<String, Object> a = (Map<String, Object>) o;
			newUser((String) a.get("email"), (String) a.get("password"));
		}
	}

	private static Map<String, Object> read(File file) throws IOException {
		return MAPPER.readValue(file, MAP);
	}

	static class Handler implements HttpHandler {
		public void handle(HttpExchange ex) throws IOException {
			try {
				byte[] body = readAll(ex.getRequestBody());
				String type = ex.getRequestHeaders().getFirst("Content-Type");
				Map<String, String> p = new HashMap<String, String>();
				parse(ex.getRequestURI().getRawQuery(), p);
				if (type == null || !type.contains("json")) {
					parse(new String(body, "UTF-8"), p);
				}
				String host = ex.getRequestHeaders().getFirst("Host");
				host = host == null ? "" : host.replaceFirst(":\\d+$", "").toLowerCase();
				Object answer = route(ex, host, ex.getRequestURI().getPath(), p, body);
				if (answer == DONE) {
					return;
				} else if (answer == null) {
					send(ex, HttpURLConnection.HTTP_NOT_FOUND, "text/plain; charset=utf-8", "Not Found");
				} else if (answer instanceof String) {
					send(ex, HttpURLConnection.HTTP_OK, "text/html; charset=utf-8", (String) answer);
				} else {
					send(ex, HttpURLConnection.HTTP_OK, "application/json; charset=utf-8", MAPPER.writeValueAsString(answer));
				}
			} catch (Fail f) {
				send(ex, f.status, "application/json; charset=utf-8", MAPPER.writeValueAsString(error(f.code, f.getMessage(), f.show)));
			} catch (Exception e) {
				e.printStackTrace();
				send(ex, HttpURLConnection.HTTP_INTERNAL_ERROR, "application/json; charset=utf-8", MAPPER.writeValueAsString(error(HttpURLConnection.HTTP_INTERNAL_ERROR, "服务器错误", true)));
			}
		}
	}

	private static Map<String, Object> error(int code, String msg, boolean show) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("error_code", code);
		m.put("msg", msg);
		m.put("show", show);
		return m;
	}

	private static Map<String, Object> ok() {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("error_code", 0);
		m.put("msg", "ok");
		return m;
	}

	private static final Object DONE = new Object();

	/** The answer for host and path: a Map or List as JSON, a String as HTML, null for 404, DONE when sent already. */
	private static synchronized Object route(HttpExchange ex, String host, String path, Map<String, String> p, byte[] body)
			throws IOException {
		boolean any = !host.equals(JOB_HOST) && !host.equals(WEIBO_HOST) && !host.equals(BACKEND_HOST);
		if (any || host.equals(JOB_HOST)) {
			if (path.equals("/ads/apisearch")) {
				// Indeed's apisearch needs a publisher key and answers in XML unless format=json
				// is given. This one checks no key, always answers in JSON and ignores v, format,
				// radius, co and highlight.
				return search(p);
			} else if (path.equals("/ads/apigetjobs")) {
				// As with search, no publisher key is checked and the answer is always JSON.
				return getJobs(p.get("jobkeys"));
			}
		}
		if (any || host.equals(WEIBO_HOST)) {
			if (path.equals("/2/short_url/shorten.json")) {
				// Weibo's shorten call needs an access_token or a source app key; neither is read
				// here.
				return shorten(p.get("url_long"));
			} else if (path.startsWith("/s/") && shortToLong.containsKey(path.substring(3))) {
				ex.getResponseHeaders().set("Location", shortToLong.get(path.substring(3)));
				ex.sendResponseHeaders(HttpURLConnection.HTTP_MOVED_TEMP, -1);
				ex.close();
				return DONE;
			}
		}
		if (!any && !host.equals(BACKEND_HOST)) {
			return null;
		}
		if (path.equals("/suggestion/jobtitle")) {
			return suggest(p.get("keyword"));
		} else if (path.equals("/job/quicksave")) {
			return quickSave(p.get("email"), p.get("jobkey"), p.get("client"));
		} else if (path.equals("/register")) {
			return register(p.get("email"), p.get("password"));
		} else if (path.equals("/security_login")) {
			return login(p.get("username"), p.get("password"));
		} else if (path.equals("/push/register")) {
			return pushRegister(user(ex), p.get("imei"));
		} else if (path.equals("/subscribe/sub")) {
			return subscribe(user(ex), p);
		} else if (path.equals("/subscribe/unsub")) {
			return unsubscribe(user(ex), p.get("subId"));
		} else if (path.equals("/subscribe/update/check")) {
			return check(user(ex), p.get("lastChecked"));
		} else if (path.equals("/industry/all")) {
			return industries;
		} else if (path.startsWith("/job/")) {
			return jobPage(path.substring(5));
		} else if (path.equals("/stub/publish")) {
			return publishJob(MAPPER.readValue(body, MAP));
		} else if (path.equals("/stub/saved")) {
			return saved;
		} else if (path.equals("/stub/ping")) {
			send(ex, HttpURLConnection.HTTP_OK, "text/plain", "stub");
			return DONE;
		}
		return null;
	}

	// ---- job search API

	private static Map<String, Object> search(Map<String, String> p) {
		final List<String> terms = terms(p.get("q"));
		int fromage = toInt(p.get("fromage"), 0);
		long now = now();
		List<Map<String, Object>> hits = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> job : jobs) {
			if (matches(job, terms, p.get("l"), p.get("st"), p.get("jt")) && (fromage <= 0 || age(job, now) <= fromage)) {
				hits.add(job);
			}
		}
		if ("date".equals(p.get("sort"))) {
			Collections.sort(hits, new Comparator<Map<String, Object>>() {
				public int compare(Map<String, Object> a, Map<String, Object> b) {
					return Long.compare((Long) b.get("ts"), (Long) a.get("ts"));
				}
			});
		} else {
			// Indeed ranks results by its own relevance. Here each term adds 2 when found in the
			// title and 1 when found in the company, so for "java" a Java title scores 2 and a
			// Java company scores 1. Equal scores keep their stored order.
			Collections.sort(hits, new Comparator<Map<String, Object>>() {
				public int compare(Map<String, Object> a, Map<String, Object> b) {
					return score(b, terms) - score(a, terms);
				}
			});
		}
		int start = Math.max(0, toInt(p.get("start"), 0));
		int limit = toInt(p.get("limit"), 10);
		limit = limit > 0 ? limit : 10;
		List<Object> results = new ArrayList<Object>();
		for (int i = start; i < hits.size() && i < start + limit; i++) {
			results.add(jobJson(hits.get(i), false, now));
		}
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("version", 2);
		m.put("query", p.get("q"));
		m.put("location", p.get("l"));
		m.put("dupefilter", true);
		m.put("highlight", false);
		m.put("totalResults", hits.size());
		m.put("start", start + 1);
		m.put("end", start + results.size());
		m.put("pageNumber", start / limit);
		m.put("results", results);
		return m;
	}

	private static Map<String, Object> getJobs(String jobkeys) {
		List<Object> results = new ArrayList<Object>();
		long now = now();
		for (String key : (jobkeys == null ? "" : jobkeys).split(",")) {
			Map<String, Object> job = job(key.trim());
			if (job != null) {
				results.add(jobJson(job, true, now));
			}
		}
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("version", 2);
		m.put("results", results);
		return m;
	}

	private static Map<String, Object> job(String key) {
		for (Map<String, Object> job : jobs) {
			if (job.get("jobkey").equals(key)) {
				return job;
			}
		}
		return null;
	}

	private static List<String> terms(String q) {
		List<String> terms = new ArrayList<String>();
		for (String t : (q == null ? "" : q).toLowerCase().split("[\\s\u3000]+")) {
			if (t.length() > 0) {
				terms.add(t);
			}
		}
		return terms;
	}

	private static String s(Map<String, Object> m, String key) {
		Object v = m.get(key);
		return v == null ? "" : v.toString();
	}

	private static int score(Map<String, Object> job, List<String> terms) {
		int score = 0;
		for (String t : terms) {
			score += (s(job, "jobtitle").toLowerCase().contains(t) ? 2 : 0) + (s(job, "company").toLowerCase().contains(t) ? 1 : 0);
		}
		return score;
	}

	private static final Map<String, String> JOB_TYPES = new HashMap<String, String>();
	static {
		JOB_TYPES.put("fulltime", "全职");
		JOB_TYPES.put("parttime", "兼职");
		JOB_TYPES.put("internship", "实习");
		JOB_TYPES.put("contract", "合同");
		JOB_TYPES.put("temporary", "临时");
	}

	/** Every term in title, company or text; location parts in city/state; site type; job type word in the text. */
	static boolean matches(Map<String, Object> job, List<String> terms, String location, String siteType, String jobType) {
		String hay = (s(job, "jobtitle") + " " + s(job, "company") + " " + s(job, "text")).toLowerCase();
		for (String t : terms) {
			if (!hay.contains(t)) {
				return false;
			}
		}
		if (("jobsite".equals(siteType) || "employer".equals(siteType)) && !siteType.equals(job.get("siteType"))) {
			return false;
		}
		if (jobType != null && jobType.trim().length() > 0) {
			// Indeed filters jt by the job's listed type. Here a known value is mapped to a
			// Chinese word that must appear in the title, company or text, so fulltime needs 全职
			// there; an unknown value is searched for as it stands.
			String word = JOB_TYPES.containsKey(jobType.trim()) ? JOB_TYPES.get(jobType.trim()) : jobType.trim();
			if (!hay.contains(word.toLowerCase())) {
				return false;
			}
		}
		String city = s(job, "city");
		String place = city + s(job, "state");
		for (String part : (location == null ? "" : location).split("[\\s,，\\-]+")) {
			part = part.replaceFirst("[市省]$", "");
			if (part.length() == 0 || part.equals("中国") || part.equals("全国") || part.equals("不限") || part.equals("全部")) {
				continue;
			}
			if (!place.contains(part) && !(city.length() > 0 && part.contains(city))) {
				return false;
			}
		}
		return true;
	}

	private static long age(Map<String, Object> job, long now) {
		return Math.max(0, (now - (Long) job.get("ts")) / DAY);
	}

	private static String location(Map<String, Object> job) {
		String city = s(job, "city"), state = s(job, "state");
		return state.length() == 0 || state.equals(city) ? city : city + ", " + state;
	}

	private static Map<String, Object> jobJson(Map<String, Object> job, boolean full, long now) {
		SimpleDateFormat rfc1123 = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
		rfc1123.setTimeZone(TimeZone.getTimeZone("GMT"));
		String text = s(job, "text");
		long age = age(job, now);
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("jobkey", job.get("jobkey"));
		m.put("jobtitle", job.get("jobtitle"));
		m.put("company", job.get("company"));
		m.put("city", job.get("city"));
		m.put("state", job.get("state"));
		// Always CN, whatever co the request named.
		m.put("country", "CN");
		m.put("formattedLocation", job.get("city"));
		m.put("formattedLocationFull", location(job));
		m.put("source", job.get("source"));
		m.put("date", rfc1123.format(new Date((Long) job.get("ts"))));
		m.put("snippet", full || text.length() <= 40 ? text : text.substring(0, 40) + "...");
		// Indeed's url leads to Indeed's own job page; this one points at the /job/ HTML page
		// served here.
		m.put("url", JOB_PAGE_PREFIX + job.get("jobkey"));
		m.put("sponsored", false);
		m.put("expired", false);
		m.put("formattedRelativeTime", age == 0 ? "今天" : age + "天前");
		return m;
	}

	private static String jobPage(String key) {
		Map<String, Object> job = job(key);
		if (job == null) {
			return null;
		}
		Map<String, Object> j = jobJson(job, true, now());
		return "<html><head><meta charset=\"utf-8\"><title>" + j.get("jobtitle") + "</title></head><body><h1>" + j.get("jobtitle")
				+ "</h1><p>" + j.get("company") + "</p><p>" + j.get("formattedLocationFull") + " " + j.get("date") + "</p><p>"
				+ j.get("snippet") + "</p></body></html>";
	}

	// ---- short-URL API

	private static Map<String, Object> shorten(String longUrl) {
		if (longUrl == null || longUrl.length() == 0) {
			// Weibo's errors carry error, error_code and request fields. This one goes out through
			// Fail with error_code, msg and show instead.
			throw new Fail(HttpURLConnection.HTTP_BAD_REQUEST, 10016, "url_long is required", false);
		}
		String code = longToShort.get(longUrl);
		if (code == null) {
			code = Integer.toString(46656 + shortToLong.size() * 7919, 36);
			shortToLong.put(code, longUrl);
			longToShort.put(longUrl, code);
		}
		Map<String, Object> url = new LinkedHashMap<String, Object>();
		url.put("url_short", SHORT_URL_PREFIX + code);
		url.put("url_long", longUrl);
		url.put("type", 0);
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("urls", Collections.singletonList(url));
		return m;
	}

	// ---- backend

	private static List<Object> suggest(String keyword) {
		Set<String> titles = new LinkedHashSet<String>();
		String k = keyword == null ? "" : keyword.trim().toLowerCase();
		for (Map<String, Object> job : jobs) {
			if (k.length() > 0 && titles.size() < 10 && s(job, "jobtitle").toLowerCase().contains(k)) {
				titles.add(s(job, "jobtitle"));
			}
		}
		List<Object> infos = new ArrayList<Object>();
		for (String t : titles) {
			infos.add(Collections.singletonMap("name", t));
		}
		return infos;
	}

	private static boolean isEmail(String email) {
		return email != null && email.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
	}

	private static Map<String, Object> quickSave(String email, String jobkey, String client) {
		if (!isEmail(email)) {
			throw new Fail(HttpURLConnection.HTTP_BAD_REQUEST, 1001, "邮箱地址格式不正确", true);
		}
		Map<String, Object> job = job(jobkey);
		if (job == null) {
			throw new Fail(HttpURLConnection.HTTP_BAD_REQUEST, 1002, "职位不存在", true);
		}
		Map<String, Object> record = new LinkedHashMap<String, Object>();
		record.put("email", email);
		record.put("jobkey", jobkey);
		record.put("client", client);
		record.put("jobtitle", job.get("jobtitle"));
		saved.add(record);
		return ok();
	}

	private static User newUser(String email, String password) {
		User u = new User();
		u.id = nextUserId++;
		u.email = email;
		u.password = password;
		u.token = UUID.randomUUID().toString().replace("-", "");
		usersByEmail.put(email.toLowerCase(), u);
		usersByToken.put(u.token, u);
		return u;
	}

	private static Map<String, Object> account(String token, int identity) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("auth_token", token);
		m.put("identity_id", identity);
		return m;
	}

	private static Map<String, Object> register(String email, String password) {
		if (!isEmail(email)) {
			throw new Fail(HttpURLConnection.HTTP_BAD_REQUEST, 1001, "邮箱地址格式不正确", true);
		}
		if (password == null || password.length() == 0) {
			throw new Fail(HttpURLConnection.HTTP_BAD_REQUEST, 1003, "密码不能为空", true);
		}
		if (usersByEmail.containsKey(email.toLowerCase())) {
			throw new Fail(HttpURLConnection.HTTP_BAD_REQUEST, 1004, "该邮箱已注册", true);
		}
		User u = newUser(email, password);
		return account(u.token, u.id);
	}

	private static Map<String, Object> login(String username, String password) {
		User u = username == null ? null : usersByEmail.get(username.trim().toLowerCase());
		if (u == null || !u.password.equals(password)) {
			throw new Fail(HttpURLConnection.HTTP_BAD_REQUEST, 1005, "用户名或密码错误", true);
		}
		return account(u.token, u.id);
	}

	/** The user of the Cookie SPRING_SECURITY_REMEMBER_ME_COOKIE=<token>, or a 401 error. */
	private static User user(HttpExchange ex) {
		List<String> cookies = ex.getRequestHeaders().get("Cookie");
		if (cookies != null) {
			for (String header : cookies) {
				for (String cookie : header.split(";")) {
					String[] kv = cookie.trim().split("=", 2);
					if (kv.length == 2 && kv[0].equals("SPRING_SECURITY_REMEMBER_ME_COOKIE") && usersByToken.containsKey(kv[1])) {
						return usersByToken.get(kv[1]);
					}
				}
			}
		}
		throw new Fail(HttpURLConnection.HTTP_UNAUTHORIZED, 401, "请先登录", true);
	}

	private static Map<String, Object> pushRegister(User user, String imei) {
		if (imei == null || imei.length() == 0) {
			throw new Fail(HttpURLConnection.HTTP_BAD_REQUEST, 1006, "缺少设备标识", false);
		}
		Device d = devices.get(imei);
		if (d == null) {
			d = new Device();
			d.imei = imei;
			d.password = Long.toString(new SecureRandom().nextLong() & Long.MAX_VALUE, 36);
			try {
				d.identity = StubPush.createAccount(d.password);
			} catch (Exception e) {
				System.err.println("[stub] XMPP account not created: " + e);
				throw new Fail(HttpURLConnection.HTTP_UNAVAILABLE, 1007, "推送服务不可用", false);
			}
			devices.put(imei, d);
		}
		d.user = user;
		return account(d.password, d.identity);
	}

	private static Map<String, Object> subscribe(User user, Map<String, String> p) {
		String query = p.get("query");
		if (query == null || query.trim().length() == 0) {
			throw new Fail(HttpURLConnection.HTTP_BAD_REQUEST, 1008, "订阅关键字不能为空", true);
		}
		Sub sub = new Sub();
		sub.user = user;
		sub.created = tick();
		sub.info.put("id", nextSubId++);
		sub.info.put("query", query.trim());
		sub.info.put("location", p.containsKey("location") ? p.get("location") : "");
		sub.info.put("siteType", p.containsKey("siteType") ? p.get("siteType") : "");
		sub.info.put("jobType", p.containsKey("jobType") ? p.get("jobType") : "");
		sub.info.put("industryCode", toInt(p.get("industryCode"), 0));
		sub.info.put("education", p.containsKey("education") ? p.get("education") : "");
		subs.add(sub);
		return sub.info;
	}

	private static Map<String, Object> unsubscribe(User user, String subId) {
		int id = toInt(subId, -1);
		for (Sub sub : subs) {
			if (sub.user == user && sub.info.get("id").equals(id)) {
				subs.remove(sub);
				sub.removed = tick();
				unsubs.add(sub);
				return ok();
			}
		}
		throw new Fail(HttpURLConnection.HTTP_BAD_REQUEST, 1009, "订阅不存在", true);
	}

	/** No lastChecked: all of the user's subscriptions; else those added (sub) and removed (unsub ids) since. */
	private static Map<String, Object> check(User user, String lastChecked) {
		long last = -1;
		try {
			last = Long.parseLong(lastChecked);
		} catch (Exception ignored) {
		}
		List<Object> added = new ArrayList<Object>();
		for (Sub sub : subs) {
			if (sub.user == user && sub.created > last) {
				added.add(sub.info);
			}
		}
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		if (last < 0) {
			m.put("all", added);
		} else {
			List<Object> removed = new ArrayList<Object>();
			for (Sub sub : unsubs) {
				if (sub.user == user && sub.removed > last) {
					removed.add(sub.info.get("id"));
				}
			}
			m.put("sub", added);
			m.put("unsub", removed);
		}
		m.put("lastChecked", String.valueOf(tick()));
		return m;
	}

	// ---- publishing and push

	@SuppressWarnings("unchecked")
	private static Map<String, Object> publishJob(Map<String, Object> in) {
		Map<String, Object> job = new LinkedHashMap<String, Object>(in);
		if (s(job, "jobkey").length() == 0) {
			job.put("jobkey", "pub" + nextPublished++);
		}
		if (s(job, "state").length() == 0) {
			job.put("state", s(job, "city"));
		}
		if (s(job, "source").length() == 0) {
			job.put("source", s(job, "company"));
		}
		if (s(job, "siteType").length() == 0) {
			job.put("siteType", "employer");
		}
		job.put("ts", now());
		jobs.add(0, job);
		List<Object> pushed = new ArrayList<Object>();
		for (Sub sub : subs) {
			Map<String, Object> info = sub.info;
			if (!matches(job, terms(s(info, "query")), s(info, "location"), s(info, "siteType"), s(info, "jobType"))) {
				continue;
			}
			sub.unread++;
			Map<String, Object> extra = new LinkedHashMap<String, Object>();
			extra.put("subId", info.get("id"));
			extra.put("title", info.get("query"));
			extra.put("unreadNum", sub.unread);
			for (Device d : devices.values()) {
				if (d.user != sub.user) {
					continue;
				}
				Map<String, Object> body = new LinkedHashMap<String, Object>();
				body.put("pushId", "stub-" + nextPush++ + "-" + now());
				body.put("message", "您订阅的“" + info.get("query") + "”有" + sub.unread + "个新职位");
				body.put("payload", "");
				body.put("extra", extra);
				Map<String, Object> record = new LinkedHashMap<String, Object>(body);
				record.put("to", d.identity + "@" + StubPush.DOMAIN);
				try {
					record.put("sent", StubPush.send(d.identity, MAPPER.writeValueAsString(body)));
				} catch (IOException e) {
					record.put("sent", false);
				}
				pushed.add(record);
			}
		}
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("jobkey", job.get("jobkey"));
		m.put("pushes", pushed);
		return m;
	}

	// ---- plumbing

	private static int toInt(String s, int dflt) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return dflt;
		}
	}

	private static void parse(String query, Map<String, String> into) throws IOException {
		if (query == null || query.length() == 0) {
			return;
		}
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				into.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if (in != null) {
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			in.close();
		}
		return out.toByteArray();
	}

	private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
		byte[] bytes = body.getBytes("UTF-8");
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, bytes.length);
		OutputStream os = ex.getResponseBody();
		os.write(bytes);
		os.close();
	}
}
