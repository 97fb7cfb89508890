/*
 * Grants or revokes one role's access to one function in tlingx_role_func, using the fid links in
 * tlingx_func to reach the function's descendants. The checked/checkedSub pair picks the branch.
 * true/false grants the function and its whole subtree, false/true grants only that function, and
 * false/false revokes the function and its subtree when it was granted. Any other pair, true/true
 * included, changes no rows. No ancestor is granted or revoked here, and the auth cache is cleared
 * in every case.
 */
package com.melravik.web.api.impl;

import com.melravik.service.MelravikService;
import com.melravik.service.UserService;
import com.melravik.web.api.IApi;

import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

@Component
public class Api9020 extends AbstractDevApi implements IApi {
	@Resource
	private JdbcTemplate jdbcTemplate;
	@Resource
	private MelravikService melravikService;
	@Resource
	private UserService userService;

	public int getApiCode() {
		return 9020;
	}

	public String getApiName() {
		return "功能授权";
	}

	public Map<String, Object> api(Map<String, Object> params) {
		Map<String, Object> ret = IApi.getRetMap(1, "操作成功");
		String roleid = IApi.getParamString(params, "role_id", "");
		String funcid = IApi.getParamString(params, "func_id", "");
		String checked = IApi.getParamString(params, "checked", "");
		String checkedSub = IApi.getParamString(params, "checkedSub", "");

		if ("true".equals(checked) && "false".equals(checkedSub)) {
			if (melravikService.queryForInt("select count(*) from tlingx_role_func where role_id=? and func_id=?", roleid,
					funcid) == 0) {
				jdbcTemplate.update("insert into tlingx_role_func(id,role_id,func_id)values(uuid(),?,?)",
						new Object[] { roleid, funcid });
			}
			// 子功能自动授权
			addSubAuth(funcid, roleid);
		} else if ("false".equals(checked) && "true".equals(checkedSub)) {
			// 父功能自动授权
			if (melravikService.queryForInt("select count(*) from tlingx_role_func where role_id=? and func_id=?", roleid,
					funcid) == 0) {
				// Only this function's row is written; its children's grants are left as they are.
				jdbcTemplate.update("insert into tlingx_role_func(id,role_id,func_id)values(uuid(),?,?)",
						new Object[] { roleid, funcid });
			}

		} else if ("false".equals(checked) && "false".equals(checkedSub)) {
			// 功能自动撤销
			int count = melravikService.queryForInt(
					"select count(*) from tlingx_role_func where role_id=? and func_id=?", roleid, funcid);
			// Descendants are revoked only when the function itself was granted. An ungranted
			// function with granted children leaves those children in place.
			if (count > 0) {
				jdbcTemplate.update("delete from tlingx_role_func where role_id=? and func_id=?",
						new Object[] { roleid, funcid });
				// 子功能自动撤销
				delSubAuth(funcid, roleid);
				
			}
		}
		// 清缓存
		userService.clearAuthCache();
		return ret;
	}

	/**
	 * Works depth first over the subtree and inserts a row for each descendant only when the role
	 * lacks it.
	 */
	private void addSubAuth(Object fid, String roleid) {
		List<Map<String, Object>> list = jdbcTemplate.queryForList("select id from tlingx_func where fid=?",
				new Object[] { fid });
		for (Map<String, Object> map : list) {
			if (melravikService.queryForInt("select count(*) from tlingx_role_func where role_id=? and func_id=?", roleid,
					map.get("id")) == 0) {
				jdbcTemplate.update("insert into tlingx_role_func(id,role_id,func_id)values(uuid(),?,?)",
						new Object[] { roleid, map.get("id") });
			}
			addSubAuth(map.get("id"), roleid);	
		}
	}

	private void delSubAuth(Object fid, String roleid) {
		List<Map<String, Object>> list = jdbcTemplate.queryForList("select id from tlingx_func where fid=?",
				new Object[] { fid });
		for (Map<String, Object> map : list) {
			// Deletes without a prior count, since removing an absent row affects nothing.
			jdbcTemplate.update("delete from tlingx_role_func where role_id=? and func_id=?",
					new Object[] { roleid, map.get("id") });
			delSubAuth(map.get("id"), roleid);						
		}
	}
}
