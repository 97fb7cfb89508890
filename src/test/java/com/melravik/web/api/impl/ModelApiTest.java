/*
 * Checks the model endpoints of the `/api` dispatcher with an administrator token. The token is
 * fetched once before any test and stored in a static field. Each call goes through
 * `TestServer.api` as key/value pairs, and `call` prepends the token pair. Most assertions depend
 * on seeded category rows `c-1` to `c-6`. One test writes model, function and grant rows directly
 * through JDBC. The export test relies on a grid query made just before it, whose conditions the
 * export endpoint reuses.
 */
package com.melravik.web.api.impl;

import static com.melravik.TestServer.api;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.melravik.TestServer;

import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpTimeoutException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.jdbc.core.JdbcTemplate;

public class ModelApiTest {

	/**
	 * Shared by every test; it is set only by `login`, so a failed login leaves every call without
	 * a usable token.
	 */
	private static String token;

	@BeforeAll
	static void login() throws Exception {
		token = TestServer.admin();
	}

	/**
	 * Builds one flat key/value array with `lingxtoken` first, so callers pass only the parameters
	 * under test, for example `call("apicode", 8001)` sends four values.
	 */
	private JSONObject call(Object... pairs) throws Exception {
		Object[] all = new Object[pairs.length + 2];
		all[0] = "lingxtoken";
		all[1] = token;
		System.arraycopy(pairs, 0, all, 2, pairs.length);
		return api(all);
	}

	/**
	 * Keeps the server's row order, so list equality checks ordering as well as membership.
	 */
	private List<String> ids(JSONArray rows) {
		List<String> ids = new ArrayList<String>();
		for (int i = 0; i < rows.size(); i++) {
			ids.add(rows.getJSONObject(i).getString("id"));
		}
		return ids;
	}

	@Test
	void api8001GridAndEditParams() throws Exception {
		JSONObject data = call("apicode", 8001, "e", "category").getJSONObject("data");
		// With only `e`, the edit parameters cover all six fields and the grid's two methods;
		// naming method `check` with `eid` narrows the fields to two and loads that row.
		assertEquals(6, data.getJSONArray("fields").size());
		List<String> methods = new ArrayList<String>();
		data.getJSONArray("methods").forEach(m -> methods.add(((JSONObject) m).getString("code")));
		assertEquals(List.of("check", "melravik_ouput_excel"), methods);
		assertEquals("name", data.getJSONArray("queryField").getJSONObject(0).getString("field"));
		data = call("apicode", 8001, "e", "category", "m", "check", "eid", "c-2").getJSONObject("data");
		assertEquals("check", data.getJSONObject("method").getString("code"));
		assertEquals(2, data.getJSONArray("fields").size());
		assertEquals("手机", data.getJSONObject("row").getString("name"));
		assertEquals(6, call("apicode", 8001, "e", "category", "m", "get").getJSONObject("data").getJSONArray("fields").size());
		JSONObject ret = call("apicode", 8001);
		assertEquals(-1, ret.getIntValue("code"));
		assertEquals("参数e不可为空", ret.getString("message"));
		// An unknown method code yields the numeric code 40002 rather than the -1 used for missing
		// parameters.
		assertEquals(40002, call("apicode", 8001, "e", "category", "m", "view").getIntValue("code"));
	}

	@Test
	void api8002GridPagesSearchesAndFilters() throws Exception {
		// the script hides c-5 (status 0) and the rule c-6 (another user's)
		JSONObject data = call("apicode", 8002, "e", "category", "m", "grid", "page", 2, "limit", 2).getJSONObject("data");
		// The total counts all four visible rows, while page 2 with limit 2 returns only the third
		// and fourth, `c-3` and `c-4`.
		assertEquals(4, data.getIntValue("total"));
		assertEquals(List.of("c-3", "c-4"), ids(data.getJSONArray("rows")));
		// `ecode` is accepted in place of `e`, and the name filter matches part of the name: both
		// `c-1` and `c-3` contain the searched character.
		data = call("apicode", 8002, "ecode", "category", "name", "电").getJSONObject("data");
		assertEquals(List.of("c-1", "c-3"), ids(data.getJSONArray("rows")));
		// A value with quotes and an always-true clause matches no row, as a literal name match
		// would.
		assertEquals(0, call("apicode", 8002, "e", "category", "name", "x' or '1'='1").getJSONObject("data").getIntValue("total"));
		// Setting `lingxparams` makes `fid` a filter, which leaves the two children of `c-1`.
		data = call("apicode", 8002, "e", "category", "lingxparams", "1", "fid", "c-1").getJSONObject("data");
		assertEquals(List.of("c-2", "c-3"), ids(data.getJSONArray("rows")));
		// without lingxparams a field value is no condition
		assertEquals(4, call("apicode", 8002, "e", "category", "fid", "c-1").getJSONObject("data").getIntValue("total"));
		JSONObject ret = call("apicode", 8002, "m", "grid");
		assertEquals(-1, ret.getIntValue("code"));
		assertEquals("参数e不可为空", ret.getString("message"));
		assertEquals(40002, call("apicode", 8002, "e", "category", "m", "view").getIntValue("code"));
	}

	@Test
	void api8002RuleFollowsTheUser() throws Exception {
		TestServer.user("user-other", "6e0362e8-100e-11e5-b7ab-74d02b6b5f61");
		// Logs in as a second user holding the given role, so the rule shows only the row that
		// user owns.
		JSONObject data = api("apicode", 8002, "lingxtoken", TestServer.login("user-other", "pw"), "e", "category").getJSONObject("data");
		assertEquals(List.of("c-6"), ids(data.getJSONArray("rows")));
	}

	@Test
	void api8002TreeComboGetAndValidation() throws Exception {
		JSONArray rows = call("apicode", 8002, "e", "category", "m", "tree").getJSONArray("data");
		// Tree mode returns the top-level rows, including `c-5`, which the grid hides. `c-1` has
		// children, so it is not a leaf.
		assertEquals(List.of("c-1", "c-4", "c-5"), ids(rows));
		assertFalse(rows.getJSONObject(0).getBooleanValue("leaf"));
		assertTrue(rows.getJSONObject(1).getBooleanValue("leaf"));
		// Passing `fid` returns the children of that node instead of the roots.
		assertEquals(List.of("c-2", "c-3"), ids(call("apicode", 8002, "e", "category", "m", "tree", "fid", "c-1").getJSONArray("data")));
		// Combo mode returns all four rows even though `limit` is 1.
		assertEquals(4, call("apicode", 8002, "e", "category", "m", "combo", "limit", 1).getJSONArray("data").size());
		assertEquals("手机", call("apicode", 8002, "e", "category", "m", "get", "id", "c-2").getJSONObject("data").getString("name"));
		// An unknown id gives a response with no `data` key rather than an error code.
		assertNull(call("apicode", 8002, "e", "category", "m", "get", "id", "none").get("data"));
		JSONObject ret = call("apicode", 8002, "e", "category", "m", "check", "id", "c-2");
		assertEquals(-1, ret.getIntValue("code"));
		assertEquals("名称 不可为空", ret.getString("message"));
		// A raw JSON body is sent because the pair helper cannot express an explicit null; the
		// null name must fail validation the same way an absent one does.
		String json = "{\"apicode\":8002,\"lingxtoken\":\"" + token + "\",\"e\":\"category\",\"m\":\"check\",\"name\":null,\"id\":\"c-2\"}";
		ret = JSON.parseObject(new String(TestServer.send(HttpRequest.newBuilder(URI.create(TestServer.url("/api")))
				.header("Content-Type", "application/json").POST(HttpRequest.BodyPublishers.ofString(json))).body(), StandardCharsets.UTF_8));
		assertEquals("名称 不可为空", ret.getString("message"));
		// Once the name is present, validation moves on to the missing code. With `language` set
		// to `en`, the same rule answers in English.
		assertEquals("代码参数无效", call("apicode", 8002, "e", "category", "m", "check", "name", "n", "id", "c-2").getString("message"));
		assertEquals("代码 is invalid", call("apicode", 8002, "e", "category", "m", "check", "name", "n", "language", "en").getString("message"));
		// With both required fields present, the check succeeds with code 1 and returns the stored
		// row for the id.
		ret = call("apicode", 8002, "e", "category", "m", "check", "name", "n", "code", "c", "id", "c-2");
		assertEquals(1, ret.getIntValue("code"));
		assertEquals("手机", ret.getJSONObject("data").getString("name"));
	}

	@Test
	void api9024DataPermissionMenus() throws Exception {
		JSONObject ret = call("apicode", 9024, "ecode", "category");
		JSONArray left = ret.getJSONArray("left");
		// The positions depend on the order of the menu entries. The left list starts with the
		// current-user placeholder and includes entity fields and role entries; the right list
		// includes the current-role placeholder and ends with the value 9.
		assertEquals("{currentUser}", left.getJSONObject(0).getString("value"));
		assertEquals("对象.名称", left.getJSONObject(4).getString("text"));
		assertEquals("角色:超级管理员", left.getJSONObject(9).getString("text"));
		JSONArray right = ret.getJSONArray("right");
		assertEquals("{currentRole}", right.getJSONObject(2).getString("value"));
		assertEquals("9", right.getJSONObject(right.size() - 1).getString("value"));
	}

	@Test
	void api9025ClonesAModel() throws Exception {
		JdbcTemplate jdbc = TestServer.jdbc();
		// Removes rows left by an earlier run so the clone starts with no model or entity under
		// the target code.
		jdbc.update("delete from tlingx_model where code='category2'");
		jdbc.update("delete from tlingx_entity where code='category2'");
		JSONObject ret = call("apicode", 9025, "ecode", "category", "clone", "abc");
		assertEquals(-1, ret.getIntValue("code"));
		assertEquals("模型代码与模型名称要用英文逗号隔开！", ret.getString("message"));
		// A clone value with nothing after the comma is rejected as well.
		assertEquals(-1, call("apicode", 9025, "ecode", "category", "clone", "abc,").getIntValue("code"));
		assertEquals(1, call("apicode", 9025, "ecode", "category", "clone", "category2,分类副本").getIntValue("code"));
		// The clone stores the entity under the given code and name for the test application.
		assertEquals("分类副本", jdbc.queryForObject("select name from tlingx_entity where code='category2' and app_id='app-melravik'", String.class));
		// the copy is served once its functions are granted
		jdbc.update("replace into tlingx_func(id,fid,name,module,func,type) values('func-category2','0','分类副本','category2','grid',2),"
				+ "('func-category2-check','func-category2','校验','category2','check',2)");
		jdbc.update("replace into tlingx_role_func(id,role_id,func_id) values('rf-c2','6e0362e8-100e-11e5-b7ab-74d02b6b5f61','func-category2'),"
				+ "('rf-c2c','6e0362e8-100e-11e5-b7ab-74d02b6b5f61','func-category2-check')");
		// The grants were written straight to the database, so the cached permissions are cleared
		// before the copy is called.
		TestServer.start().getBean(com.melravik.service.UserService.class).clearAuthCache();
		assertEquals("分类副本", call("apicode", 8001, "e", "category2").getJSONObject("data").getString("name"));
		assertEquals(4, call("apicode", 8002, "e", "category2").getJSONObject("data").getIntValue("total"));
		assertEquals("手机", call("apicode", 8002, "e", "category2", "m", "check", "name", "n", "code", "c", "id", "c-2")
				.getJSONObject("data").getString("name"));
	}

	@Test
	void excelExportsTheLastGridQueryWithoutItsPageLimit() throws Exception {
		// This grid query, a name filter with limit 1, is the one the export repeats.
		call("apicode", 8002, "e", "category", "name", "电", "limit", 1);
		String uri = "/excel?ecode=category&userid=user-admin&token=" + token + "&language=en";
		String csv = new String(TestServer.send(HttpRequest.newBuilder(URI.create(TestServer.url(uri)))).body(), Charset.forName("GBK"));
		// The export decodes as GBK and holds both matching rows, not the single row of the
		// limited page. `language=en` translates only some headers.
		assertEquals("ID,上级,Name,Code,状态,创建人\r\nc-1,0,电子产品,dz,1,user-admin\r\nc-3,c-1,电脑,dn,1,user-admin\r\n", csv);
		// another user's last query is not given for this token
		TestServer.user("user-other", TestServer.SUPER_ROLE);
		api("apicode", 8002, "lingxtoken", TestServer.login("user-other", "pw"), "e", "category");
		String other = "/excel?ecode=category&userid=user-other&token=" + token + "&language=en";
		// Requesting another user's last query with this token is expected to get no answer within
		// two seconds.
		assertThrows(HttpTimeoutException.class, () -> TestServer.send(HttpRequest.newBuilder(URI.create(TestServer.url(other))).timeout(Duration.ofSeconds(2))));
	}
}
