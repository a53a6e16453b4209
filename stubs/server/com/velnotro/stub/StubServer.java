// Stub server, a stand-in for the member/OAuth/currency API, the billing page and the CRM form
// endpoint (the real servers can't be had here). Plain HTTP on 127.0.0.1 with the JDK's HttpServer;
// members, tokens, SMS codes, IAP logs and CRM tickets are kept in memory. It knows the app ids and
// secrets it is started with and answers in the shapes the SDK parses.
package com.velnotro.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

public class StubServer {

	public static final class Member {
		public final String uid, pid, loginType, password;

		Member(String uid, String pid, String loginType, String password) {
			this.uid = uid;
			this.pid = pid;
			this.loginType = loginType;
			this.password = password;
		}
	}

	static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

	private final Map<String, String> apps;
	private final String crmUser, crmPassword, smsLabel;
	private final HttpServer server;
	private final SecureRandom random = new SecureRandom();

	public final Map<String, Member> members = new ConcurrentHashMap<>();
	private final Map<String, Member> loginTokens = new ConcurrentHashMap<>();
	private final Map<String, Member> accessTokens = new ConcurrentHashMap<>();
	private final Map<String, String> smsCodes = new ConcurrentHashMap<>();
	private final Map<String, Long> smsTimes = new ConcurrentHashMap<>();
	/** Each SMS sent, as "+<country><number> <label>:<code>". */
	public final List<String> smsSent = new CopyOnWriteArrayList<>();
	public final List<Map<String, String>> iapLogs = new CopyOnWriteArrayList<>();
	public final List<Map<String, String>> crmTickets = new CopyOnWriteArrayList<>();

	public StubServer(Map<String, String> apps, String crmUser, String crmPassword, String smsLabel) throws IOException {
		this.apps = apps;
		this.crmUser = crmUser;
		this.crmPassword = crmPassword;
		this.smsLabel = smsLabel;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
	}

	public StubServer start() {
		server.start();
		return this;
	}

	public void stop() {
		server.stop(0);
	}

	public String base() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public String crmUrl() {
		return base() + "/crm/add";
	}

	public Member addMember(String account, String password) {
		Member member = new Member(String.valueOf(100000 + members.size() + 1), account, "wayi", password);
		members.put(account, member);
		return member;
	}

	/** An access token for a member, as the OAuth exchange would give it. */
	public String tokenFor(Member member) {
		String token = newToken();
		accessTokens.put(token, member);
		return token;
	}

	private String newToken() {
		return new BigInteger(130, random).toString(32);
	}

	static String md5(String text) {
		try {
			return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static Map<String, String> form(String raw) {
		Map<String, String> params = new LinkedHashMap<>();
		if (raw == null) {
			return params;
		}
		for (String pair : raw.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
			params.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		return params;
	}

	private static void reply(HttpExchange exchange, int status, String type, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static JSONObject json(Object... keysAndValues) {
		Map<String, Object> map = new LinkedHashMap<>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			map.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		return new JSONObject(map);
	}

	private static String error(String code, String message) {
		return json("error", json("code", code, "message", message)).toString();
	}

	private static String memberError(String code, String message) {
		return json("error", json("error_code", code, "error_message", message)).toString();
	}

	/**
	 * The JSON inside a signed_request, or null when its HMAC-SHA256 does not match the app's
	 * secret. The value may arrive URL-encoded once or twice.
	 */
	JSONObject signedRequest(Map<String, String> params) {
		String secret = apps.get(params.get("client_id"));
		String signed = params.get("signed_request");
		if (secret == null || signed == null) {
			return null;
		}
		while (signed.contains("%")) {
			signed = URLDecoder.decode(signed, StandardCharsets.UTF_8);
		}
		int dot = signed.indexOf('.');
		if (dot < 0) {
			return null;
		}
		String payload = signed.substring(dot + 1);
		try {
			Mac mac = Mac.getInstance("HmacSHA256");
			mac.init(new SecretKeySpec(secret.trim().getBytes(StandardCharsets.US_ASCII), "HmacSHA256"));
			String expected = Base64.getEncoder().encodeToString(mac.doFinal(payload.getBytes(StandardCharsets.US_ASCII)));
			if (!MessageDigest.isEqual(expected.getBytes(StandardCharsets.US_ASCII), signed.substring(0, dot).getBytes(StandardCharsets.US_ASCII))) {
				return null;
			}
			String json = new String(Base64.getMimeDecoder().decode(payload), StandardCharsets.UTF_8);
			return new JSONObject(URLDecoder.decode(json, StandardCharsets.UTF_8));
		} catch (Exception e) {
			return null;
		}
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			Map<String, String> params = form(exchange.getRequestURI().getRawQuery());
			params.putAll(form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
			if (path.equals("/crm/add")) {
				crm(exchange, params);
				return;
			}
			if (path.startsWith("/currency/mobile")) {
				billingPage(exchange, path, params);
				return;
			}
			reply(exchange, 200, path.startsWith("/oauth/access_token") || path.equals("/v1/gettime") ? "text/plain" : "application/json", api(path, params));
		} catch (Exception e) {
			e.printStackTrace();
			reply(exchange, 500, "text/plain", String.valueOf(e));
		}
	}

	private String api(String path, Map<String, String> params) {
		Member member = accessTokens.get(params.getOrDefault("access_token", ""));
		switch (path) {
		case "/login": {
			Member account = members.get(params.getOrDefault("account", ""));
			if (account == null || !account.password.equals(params.get("password"))) {
				return json("error", 1, "error_message", "帳號或密碼錯誤").toString();
			}
			String token = newToken();
			loginTokens.put(token, account);
			return json("error", 0, "message", "登入成功", "login_token", token).toString();
		}
		case "/oauth/access_token": {
			String secret = apps.get(params.get("client_id"));
			if (secret == null || !secret.equals(params.get("client_secret"))) {
				return "";
			}
			if (!params.containsKey("access_token")) {
				return params.get("client_id") + "|" + newToken();
			}
			Member account = loginTokens.remove(params.get("access_token"));
			return account == null ? "" : tokenFor(account);
		}
		case "/oauth/verify_access_token":
			return member == null ? error("190", "Invalid access token") : json("access_token", params.get("access_token"), "uid", member.uid).toString();
		case "/v1/gettime":
			return String.valueOf(System.currentTimeMillis() / 1000);
		case "/oauth/openid_access_token":
			return openIdToken(params);
		case "/wgs_member/checkaccount":
		case "/wgs_member/sendregsmsauth":
		case "/wgs_member/register_sms":
		case "/wgs_member/register_email":
			return register(path, params);
		case "/currency/log/iap": {
			if (member == null) {
				return error("190", "Invalid access token");
			}
			iapLogs.add(new HashMap<>(params));
			return json("status", 1).toString();
		}
		default:
			if (path.matches("/v1/\\w+/user")) {
				if (member == null) {
					return error("190", "Invalid access token");
				}
				return json("uid", member.uid, "pid", member.pid, "logintype", member.loginType, "opid", member.uid, "username", member.pid, "sex", "",
						"birth", "", "resideprovince", "", "residecity", "", "email", "", "avatar", "", "avatar_small", "").toString();
			}
			return error("404", "Unknown path " + path);
		}
	}

	private String openIdToken(Map<String, String> params) {
		String loginType = params.getOrDefault("logintype", ""), uid = params.getOrDefault("uid", ""), clientId = params.getOrDefault("client_id", "");
		if (!apps.containsKey(clientId) || uid.isEmpty() || !md5(loginType + uid + clientId + params.get("ts")).equals(params.get("sig"))) {
			return error("400", "OpenID login refused");
		}
		Member member = members.computeIfAbsent(loginType + ":" + uid, key -> new Member(String.valueOf(100000 + members.size() + 1), loginType + "_" + uid, loginType, null));
		return json("uid", member.uid, "pid", member.pid, "access_token", tokenFor(member)).toString();
	}

	private String register(String path, Map<String, String> params) {
		JSONObject request = signedRequest(params);
		if (request == null) {
			return memberError("403", "簽章錯誤");
		}
		String account = request.optString("account");
		if (members.containsKey(account)) {
			return path.endsWith("register_email") ? json("error", 1019, "error_message", "此帳號已存在").toString()
					: memberError("1019", "此帳號已存在");
		}
		switch (path) {
		case "/wgs_member/sendregsmsauth": {
			Long sent = smsTimes.get(account);
			if (sent != null && System.currentTimeMillis() - sent < DAY_MILLIS) {
				return memberError("801", "24小時內已申請過驗證碼");
			}
			String code = String.format("%06d", random.nextInt(1000000));
			smsCodes.put(account, code);
			smsTimes.put(account, System.currentTimeMillis());
			String sms = "+" + request.optString("country_code") + account + " " + smsLabel + ":" + code;
			smsSent.add(sms);
			System.out.println("SMS " + sms);
			return "true";
		}
		case "/wgs_member/register_sms": {
			if (!request.optString("smsauth").equals(smsCodes.get(account))) {
				return memberError("802", "驗證碼錯誤");
			}
			smsCodes.remove(account);
			addMember(account, request.optString("password"));
			return "true";
		}
		case "/wgs_member/register_email":
			addMember(account, request.optString("password"));
			return json("error", 0, "message", "註冊成功").toString();
		default:
			return "true";
		}
	}

	private void billingPage(HttpExchange exchange, String path, Map<String, String> params) throws IOException {
		if (path.equals("/currency/mobile/close_webview")) {
			reply(exchange, 200, "text/html", "<html><body>closed</body></html>");
			return;
		}
		Member member = accessTokens.get(params.getOrDefault("access_token", ""));
		if (member == null || !apps.containsKey(params.get("appid"))) {
			reply(exchange, 401, "text/html", "<html><body><p>請重新登入</p><a href=\"/currency/mobile/close_webview\">關閉</a></body></html>");
			return;
		}
		reply(exchange, 200, "text/html", "<html><body><h1>儲值</h1><p>會員 " + member.pid + "</p>"
				+ "<p>This stand-in takes no payment.</p><a href=\"/currency/mobile/close_webview\">關閉</a></body></html>");
	}

	private void crm(HttpExchange exchange, Map<String, String> params) throws IOException {
		String expected = "Basic " + Base64.getEncoder().encodeToString((crmUser + ":" + crmPassword).getBytes(StandardCharsets.UTF_8));
		if (!expected.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
			exchange.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"crm\"");
			reply(exchange, 401, "text/plain", "Unauthorized");
			return;
		}
		Map<String, String> ticket = new LinkedHashMap<>();
		for (String field : new String[] { "GameId", "UserName", "UserTel", "UserMail", "Game", "CharName", "QContent" }) {
			ticket.put(field, params.getOrDefault(field, ""));
		}
		boolean complete = !ticket.containsValue("");
		if (complete) {
			crmTickets.add(ticket);
		}
		reply(exchange, 200, "text/xml", "<?xml version=\"1.0\" encoding=\"utf-8\"?><Result><Retval>" + (complete ? 1 : 0) + "</Retval><MESSAGE>"
				+ (complete ? "已收到您的問題，單號 " + crmTickets.size() : "欄位不完整") + "</MESSAGE></Result>");
	}
}
