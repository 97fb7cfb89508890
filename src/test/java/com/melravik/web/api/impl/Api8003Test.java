/*
 * Tests the login API 8003. A successful admin login must return the user's data and a token that
 * decodes to the user id and role ids, add a login-log row and publish a LoginSuccessEvent. Wrong
 * passwords are counted until the account locks. Empty fields, unknown accounts and disabled users
 * are refused, and a list of allowed IPs must match X-Real-IP exactly. logs counts login-log rows,
 * so each check compares with a count taken just before.
 */
package com.melravik.web.api.impl;

import static com.melravik.TestServer.api;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.melravik.TestServer;
import com.melravik.event.LoginSuccessEvent;
import com.melravik.utils.PropUtils;
import com.melravik.utils.TokenUtils;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.context.ApplicationEvent;
import org.springframework.context.ApplicationListener;
import org.springframework.jdbc.core.JdbcTemplate;

public class Api8003Test {

	private int logs(String account, String message) {
		return TestServer.jdbc().queryForObject("select count(*) from tlingx_login_log where userid=? and message=?", Integer.class, account, message);
	}

	@Test
	void loginGivesTokenLogsAndPublishesEvent() throws Exception {
		List<String> ids = new ArrayList<String>();
		// The listener is added to the shared context and stays registered for the rest of the
		// run; the list only sees events published after this point.
		TestServer.start().addApplicationListener((ApplicationListener<ApplicationEvent>) e -> {
			if (e instanceof LoginSuccessEvent) {
				ids.add(((LoginSuccessEvent) e).getUserId());
			}
		});
		int before = logs("admin", "登录成功");
		JSONObject ret = api("apicode", 8003, "account", "admin", "password", "admin123");
		assertEquals(1, ret.getIntValue("code"));
		assertEquals("user-admin", ret.getString("id"));
		assertEquals("管理员", ret.getString("name"));
		assertEquals("/main/home", ret.getString("homePage"));
		// roleCode arrives as a JSON array string of role codes.
		assertEquals("[\"superman\"]", ret.getString("roleCode"));
		assertEquals("user-admin", TokenUtils.getTokenData(ret.getString("token")).getUserId());
		assertEquals(TestServer.SUPER_ROLE, TokenUtils.getTokenData(ret.getString("token")).getRoleIds());
		assertEquals(before + 1, logs("admin", "登录成功"));
		assertEquals(List.of("user-admin"), ids);
	}

	@Test
	void wrongPasswordCountsAndLocksAtTwenty() throws Exception {
		TestServer.user("t_lock", "role-user");
		int before = logs("t_lock", "账号或密码错误");
		// Each message ends with the running count of failed attempts, 1 through 20.
		for (int i = 1; i <= 20; i++) {
			JSONObject ret = api("apicode", 8003, "account", "t_lock", "password", "wrong");
			assertEquals(-1, ret.getIntValue("code"));
			assertEquals("登录失败，账号或密码错误。超过20次将被锁定:" + i, ret.getString("message"));
		}
		assertEquals(before + 20, logs("t_lock", "账号或密码错误"));
		// The 21st attempt uses the correct password pw and is still refused because the account
		// is locked.
		assertEquals("登录次数过多，锁定账号10分钟", api("apicode", 8003, "account", "t_lock", "password", "pw").getString("message"));
	}

	@Test
	void loginRefusals() throws Exception {
		// A missing account and an empty password get separate messages.
		assertEquals("account不可为空", api("apicode", 8003, "password", "x").getString("message"));
		assertEquals("password不可为空", api("apicode", 8003, "account", "admin", "password", "").getString("message"));
		int before = logs("nobody", "账号或密码错误");
		// An unknown account gets the wrong-password message without a count, and the attempt is
		// still logged.
		assertEquals("登录失败，账号或密码错误", api("apicode", 8003, "account", "nobody", "password", "x").getString("message"));
		assertEquals(before + 1, logs("nobody", "账号或密码错误"));
		TestServer.user("t_off", "role-user");
		// status 0 disables the user that user() created with status 1.
		TestServer.jdbc().update("update tlingx_user set status=0 where id='t_off'");
		assertEquals("登录失败，用户禁止登录", api("apicode", 8003, "account", "t_off", "password", "pw").getString("message"));
	}

	@Test
	void whiteListOfIps() throws Exception {
		TestServer.start();
		// While set, only this address may log in; finally clears it so other tests are
		// unaffected.
		PropUtils.setProp("melravik.login.white.ips", "10.1.1.1");
		try {
			// The header: prefix makes call send X-Real-IP as a request header instead of a form
			// field.
			JSONObject ret = api("apicode", 8003, "account", "admin", "password", "admin123", "header:X-Real-IP", "10.2.2.2");
			assertEquals(-91, ret.getIntValue("code"));
			// an empty or partial address is no entry of the list
			assertEquals(-91, api("apicode", 8003, "account", "admin", "password", "admin123", "header:X-Real-IP", "").getIntValue("code"));
			assertEquals(-91, api("apicode", 8003, "account", "admin", "password", "admin123", "header:X-Real-IP", "10.1.1").getIntValue("code"));
			assertEquals(1, api("apicode", 8003, "account", "admin", "password", "admin123", "header:X-Real-IP", "10.1.1.1").getIntValue("code"));
		} finally {
			PropUtils.setProp("melravik.login.white.ips", "");
		}
		JdbcTemplate jdbc = TestServer.jdbc();
		// The successful logins above must have stored the last login IP and raised login_count.
		assertNotNull(jdbc.queryForObject("select last_login_ip from tlingx_user where id='user-admin'", String.class));
		assertTrue(jdbc.queryForObject("select login_count from tlingx_user where id='user-admin'", Integer.class) > 0);
	}
}
