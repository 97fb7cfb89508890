/*
 * Shared test harness: start lazily builds one Spring context and starts the server, and every
 * helper that needs the database or the server goes through it, so the first caller pays the
 * startup cost and later callers reuse the same context. call turns alternating key/value
 * arguments into a form POST to /api and parses the JSON reply; api does the same after making
 * sure the server is up, and login, admin and user build on these. stop shuts the server down and
 * closes the context, after which start builds a fresh one.
 */
package com.melravik;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.melravik.service.StartupService;
import com.melravik.utils.PropUtils;
import com.melravik.utils.Utils;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.StringJoiner;

import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Starts the Spring context from spring_bak.xml and the server as the frame does, once for all tests.
 */
public class TestServer {

	public static final String SUPER_ROLE = "6e0362e8-100e-11e5-b7ab-74d02b6b5f61";

	private static ClassPathXmlApplicationContext context;

	private static final HttpClient CLIENT = HttpClient.newHttpClient();

	/**
	 * Synchronized together with stop so two threads cannot both see null and build two contexts.
	 */
	public static synchronized ClassPathXmlApplicationContext start() {
		if (context == null) {
			context = new ClassPathXmlApplicationContext("spring_bak.xml");
			context.getBean(StartupService.class).startup();
		}
		return context;
	}

	public static synchronized void stop() {
		if (context != null) {
			context.getBean(StartupService.class).shutdown();
			context.close();
			context = null;
		}
	}

	public static JdbcTemplate jdbc() {
		return start().getBean(JdbcTemplate.class);
	}

	public static String url(String path) {
		return "http://127.0.0.1:" + PropUtils.getProp("melravik.apiserver.port") + path;
	}

	public static HttpResponse<byte[]> send(HttpRequest.Builder request) throws Exception {
		return CLIENT.send(request.build(), HttpResponse.BodyHandlers.ofByteArray());
	}

	public static JSONObject api(Object... pairs) throws Exception {
		start();
		return call(pairs);
	}

	/** POSTs the key/value pairs as a form to /api; headers are passed as "header:Name", value. */
	public static JSONObject call(Object... pairs) throws Exception {
		HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(url("/api")));
		StringJoiner form = new StringJoiner("&");
		// Arguments are read in pairs, so an odd count makes the last key read past the array;
		// each value goes through toString, e.g. the Integer 8003 becomes the form value 8003.
		for (int i = 0; i < pairs.length; i += 2) {
			String key = pairs[i].toString();
			if (key.startsWith("header:")) {
				// Cuts off the seven-character prefix, so the key "header:X-Real-IP" sets the
				// request header X-Real-IP instead of a form field.
				request.header(key.substring(7), pairs[i + 1].toString());
			} else {
				form.add(URLEncoder.encode(key, StandardCharsets.UTF_8) + "=" + URLEncoder.encode(pairs[i + 1].toString(), StandardCharsets.UTF_8));
			}
		}
		request.header("Content-Type", "application/x-www-form-urlencoded").POST(HttpRequest.BodyPublishers.ofString(form.toString()));
		return JSON.parseObject(new String(send(request).body(), StandardCharsets.UTF_8));
	}

	/**
	 * Gives null when the reply carries no token, as after a refused login.
	 */
	public static String login(String account, String password) throws Exception {
		return api("apicode", 8003, "account", account, "password", password).getString("token");
	}

	public static String admin() throws Exception {
		return login("admin", "admin123");
	}

	/** A user whose account is its id and whose password is "pw", in the given role and org-root. */
	public static void user(String id, String roleId) {
		// replace into overwrites a row with the same key, so calling user twice for one id leaves
		// one user row and one role link.
		jdbc().update("replace into tlingx_user(id,name,account,password,status) values(?,?,?,?,1)", id, id, id, Utils.md5("pw"));
		jdbc().update("replace into tlingx_user_role(id,user_id,role_id,org_id,type) values(?,?,?,'org-root',1)", id, id, roleId);
	}
}
