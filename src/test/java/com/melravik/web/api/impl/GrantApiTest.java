/*
 * Tests the grant APIs 9018 (menus), 9019 (function tree) and 9020 (functions) against a role that
 * is rebuilt with no grants before each test. Granting a menu is expected to grant its ancestors,
 * its functions and the APIs those need. Revoking a menu removes it and any parent no other
 * granted child keeps, while the functions stay. granted reads one table's column for the role as
 * a sorted set, so whole grant sets can be compared at once.
 */
package com.melravik.web.api.impl;

import static com.melravik.TestServer.api;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.melravik.TestServer;

import java.util.Set;
import java.util.TreeSet;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.jdbc.core.JdbcTemplate;

public class GrantApiTest {

	private static final String ROLE = "role-grant";

	private JdbcTemplate jdbc;

	private String token;

	/**
	 * replace keeps the role row, and the deletes clear its menu, function and API links, so each
	 * test starts from nothing.
	 */
	@BeforeEach
	void freshRole() throws Exception {
		jdbc = TestServer.jdbc();
		jdbc.update("replace into tlingx_role(id,code,name,orderindex) values(?,'grant','授权测试',8)", ROLE);
		for (String table : new String[] { "tlingx_role_menu", "tlingx_role_func", "tlingx_role_api" }) {
			jdbc.update("delete from " + table + " where role_id=?", ROLE);
		}
		token = TestServer.admin();
	}

	private Set<String> granted(String table, String column) {
		return new TreeSet<String>(jdbc.queryForList("select " + column + " from " + table + " where role_id=?", String.class, ROLE));
	}

	/**
	 * Asserts code 1 on every menu call; func leaves its reply unchecked.
	 */
	private void menu(String menuId, boolean checked, boolean checkedSub) throws Exception {
		assertEquals(1, api("apicode", 9018, "lingxtoken", token, "role_id", ROLE, "menu_id", menuId, "checked", checked, "checkedSub", checkedSub)
				.getIntValue("code"));
	}

	private void func(String funcId, boolean checked, boolean checkedSub) throws Exception {
		api("apicode", 9020, "lingxtoken", token, "role_id", ROLE, "func_id", funcId, "checked", checked, "checkedSub", checkedSub);
	}

	@Test
	void api9018GrantsAndRevokesMenus() throws Exception {
		TestServer.user("t_grant", ROLE);
		String userToken = TestServer.login("t_grant", "pw");
		// Before any grant, the user's token is refused with 40002.
		assertEquals(40002, api("apicode", 8001, "lingxtoken", userToken, "e", "category").getIntValue("code"));
		menu("menu-category", true, false);
		// Granting menu-category also grants 0 and menu-system above it and the two menus below
		// it, plus five functions and three APIs.
		assertEquals(Set.of("0", "menu-system", "menu-category", "menu-category-tree", "menu-category-get"), granted("tlingx_role_menu", "menu_id"));
		assertEquals(Set.of("func-category", "func-category-tree", "func-category-get", "func-category-export", "func-category-combo"),
				granted("tlingx_role_func", "func_id"));
		assertEquals(Set.of("8001", "8002", "9019"), granted("tlingx_role_api", "apicode"));
		// the cache was cleared: the new grant is seen at once
		assertEquals(1, api("apicode", 8001, "lingxtoken", userToken, "e", "category").getIntValue("code"));

		// Revoking one child menu removes it and its function but keeps the parent.
		menu("menu-category-get", false, false);
		assertFalse(granted("tlingx_role_menu", "menu_id").contains("menu-category-get"));
		assertFalse(granted("tlingx_role_func", "func_id").contains("func-category-get"));
		assertTrue(granted("tlingx_role_menu", "menu_id").contains("menu-category"));
		menu("menu-category-get", true, true);
		assertTrue(granted("tlingx_role_func", "func_id").contains("func-category-get"));
		// After func-category-export is deleted, granting menu-category again with checkedSub on
		// does not add it back; inserting it by hand restores the earlier set.
		Set<String> before = granted("tlingx_role_func", "func_id");
		jdbc.update("delete from tlingx_role_func where role_id=? and func_id='func-category-export'", ROLE);
		menu("menu-category", true, true);
		assertFalse(granted("tlingx_role_func", "func_id").contains("func-category-export"));
		jdbc.update("insert into tlingx_role_func(id,role_id,func_id) values(uuid(),?,'func-category-export')", ROLE);
		assertEquals(before, granted("tlingx_role_func", "func_id"));

		// Revoking the top menu clears every menu, ancestors included.
		menu("menu-category", false, false);
		assertEquals(Set.of(), granted("tlingx_role_menu", "menu_id"));
		// the functions linked by the menus stay
		assertEquals(Set.of("func-category-export", "func-category-combo"), granted("tlingx_role_func", "func_id"));
		// The user loses access again.
		assertEquals(40002, api("apicode", 8001, "lingxtoken", userToken, "e", "category").getIntValue("code"));
	}

	@Test
	void api9018RevokesAParentThatNoChildKeeps() throws Exception {
		// Granting a leaf grants its whole chain of parents.
		menu("menu-category-tree", true, false);
		assertEquals(Set.of("0", "menu-system", "menu-category", "menu-category-tree"), granted("tlingx_role_menu", "menu_id"));
		// Revoking the only granted child revokes those parents too.
		menu("menu-category-tree", false, false);
		assertEquals(Set.of(), granted("tlingx_role_menu", "menu_id"));
	}

	@Test
	void api9019FunctionTreeWithCheckedLeaves() throws Exception {
		// With checked false and checkedSub true, each call grants only the named node, as api9020
		// below shows.
		func("func-category-tree", false, true);
		func("func-category", false, true);
		JSONObject ret = api("apicode", 9019, "lingxtoken", token, "fid", "0", "role_id", ROLE);
		// checkedKeys lists only the granted leaf; the granted parent func-category is absent.
		assertEquals("[\"func-category-tree\"]", ret.getString("checkedKeys"));
		JSONObject root = null;
		for (Object node : ret.getJSONArray("data")) {
			// Keeps the last node whose id is func-category, or null if there is none.
			root = "func-category".equals(((JSONObject) node).getString("id")) ? (JSONObject) node : root;
		}
		assertEquals("open", root.getString("state"));
		assertFalse(root.getBooleanValue("checked"));
		assertFalse(root.getBooleanValue("leaf"));
		JSONArray children = root.getJSONArray("children");
		// Five children, all closed leaves, only func-category-tree checked.
		assertEquals(5, children.size());
		for (Object child : children) {
			JSONObject node = (JSONObject) child;
			assertTrue(node.getBooleanValue("leaf"));
			assertEquals("close", node.getString("state"));
			assertEquals("func-category-tree".equals(node.getString("id")), node.getBooleanValue("checked"));
		}
	}

	@Test
	void api9020GrantsAndRevokesFunctions() throws Exception {
		func("func-category", true, false);
		// Six rows: func-category and its five children.
		assertEquals(6, granted("tlingx_role_func", "func_id").size());
		func("func-category", false, false);
		assertEquals(Set.of(), granted("tlingx_role_func", "func_id"));
		// With checked false and checkedSub true only the node itself is granted; with both true
		// the set stays the same.
		func("func-category", false, true);
		assertEquals(Set.of("func-category"), granted("tlingx_role_func", "func_id"));
		func("func-category", true, true);
		assertEquals(Set.of("func-category"), granted("tlingx_role_func", "func_id"));
	}
}
