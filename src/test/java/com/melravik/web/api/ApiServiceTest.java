/*
 * Covers the API router. It checks a missing or unknown apicode, a missing or bad token (40001)
 * and a role without the API (40002). It also checks the per-API call counter, operate-log rows,
 * translation of the reply message and the internal call path that skips the token check. Last, it
 * checks that start-up grants every API bean to the super role.
 */
package com.melravik.web.api;

import static com.melravik.TestServer.api;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.melravik.TestServer;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.jdbc.core.JdbcTemplate;

public class ApiServiceTest {

	@Test
	void routeRejectsMissingUnknownAndUnauthorisedCalls() throws Exception {
		JSONObject ret = api();
		assertEquals(-1, ret.getIntValue("code"));
		assertEquals("请求参数apicode不可为空", ret.getString("message"));
		assertEquals("7777接口未实现", api("apicode", 7777).getString("message"));
		assertEquals(40001, api("apicode", 9019, "lingxtoken", "bad").getIntValue("code"));
		assertEquals(40001, api("apicode", 9019).getIntValue("code"));
		// A role with no API grants gives its user a valid token that still lacks access to 9019.
		TestServer.jdbc().update("replace into tlingx_role(id,code,name,orderindex) values('role-noapi','noapi','无接口',9)");
		TestServer.user("t_noapi", "role-noapi");
		assertEquals(40002, api("apicode", 9019, "lingxtoken", TestServer.login("t_noapi", "pw")).getIntValue("code"));
	}

	@Test
	void callCountsLogsAndTranslates() throws Exception {
		String token = TestServer.admin();
		// The cache may hold no entry for 9020 before its first call, so the baseline is zero
		// then.
		long before = ApiService.API_CACHE.get(9020) == null ? 0 : ApiService.API_CACHE.get(9020).getTotal().get();
		JdbcTemplate jdbc = TestServer.jdbc();
		String count = "select count(*) from tlingx_operate_log where user_id='user-admin' and name='9020-功能授权'";
		int logs = jdbc.queryForObject(count, Integer.class);
		// language=en turns the success message into English.
		JSONObject ret = api("apicode", 9020, "lingxtoken", token, "language", "en", "checked", "none");
		assertEquals("Success", ret.getString("message"));
		// The counter must rise by exactly one per call.
		assertEquals(before + 1, ApiService.API_CACHE.get(9020).getTotal().get());
		assertEquals(logs + 1, jdbc.queryForObject(count, Integer.class));
		// 9019 does not log
		String count9019 = "select count(*) from tlingx_operate_log where name like '9019-%'";
		int logs9019 = jdbc.queryForObject(count9019, Integer.class);
		assertEquals("操作成功", api("apicode", 9019, "lingxtoken", token, "fid", "0").getString("message"));
		// The number of 9019 log rows must not change, as that API is expected not to log.
		assertEquals(logs9019, jdbc.queryForObject(count9019, Integer.class));
	}

	@Test
	void callApiByMelravikSkipsTheChecks() throws Exception {
		ApiService service = TestServer.start().getBean(ApiService.class);
		Map<String, Object> params = new HashMap<String, Object>();
		// Without apicode the reply code is -1.
		assertEquals(-1, service.callApiByMelravik(params).get("code"));
		params.put("apicode", "9019");
		params.put("fid", "0");
		// The role is passed in params here, with no token at all.
		params.put("role_id", TestServer.SUPER_ROLE);
		assertEquals(1, service.callApiByMelravik(params).get("code"));
	}

	@Test
	void initGrantsEveryApiToTheSuperRole() throws Exception {
		JdbcTemplate jdbc = TestServer.jdbc();
		// Removes one grant so init has a row to restore.
		jdbc.update("delete from tlingx_role_api where role_id=? and apicode='9025'", TestServer.SUPER_ROLE);
		TestServer.start().getBean(ApiService.class).init();
		for (IApi api : TestServer.start().getBeansOfType(IApi.class).values()) {
			assertEquals(1, jdbc.queryForObject("select count(*) from tlingx_role_api where role_id=? and apicode=?", Integer.class,
					TestServer.SUPER_ROLE, String.valueOf(api.getApiCode())), "apicode " + api.getApiCode());
		}
		// Guards against the loop above passing with too few API beans.
		assertTrue(TestServer.start().getBeansOfType(IApi.class).size() >= 8);
	}
}
