/*
 * Builds the tlingx_func tree under fid, level by level, and marks which nodes the given role
 * holds in tlingx_role_func. treeFunc recurses into every node and shares one checkedKeys list
 * across all levels. Because of this, the final list holds only granted nodes that have no
 * children.
 */
package com.melravik.web.api.impl;

import com.melravik.service.MelravikService;
import com.melravik.web.api.IApi;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

@Component
public class Api9019 extends AbstractDevApi implements IApi {
	@Resource
	private JdbcTemplate jdbcTemplate;
	@Resource
	private MelravikService melravikService;

	public int getApiCode() {
		return 9019;
	}

	public String getApiName() {
		return "获取功能树";
	}

	public Map<String, Object> api(Map<String, Object> params) {
		Map<String, Object> ret = IApi.getRetMap(1, "操作成功");
		String fid = IApi.getParamString(params, "fid", "");
		String roleid = IApi.getParamString(params, "role_id", "");
		List<String> checkedKeys = new ArrayList<String>();
		List<Map<String,Object>> list=treeFunc(fid, roleid, checkedKeys,jdbcTemplate);
		ret.put("data", list);
		ret.put("checkedKeys",checkedKeys);
		return ret;
	}
	public List<Map<String,Object>> treeFunc(String fid,String roleid,List<String> checkedKeys,JdbcTemplate jdbc)
	{
		List<Map<String, Object>> list = jdbc.queryForList(
				"select id,name text from tlingx_func where fid=?  order by name asc", new Object[] { fid });
		boolean b=false;
		for (Map<String, Object> m : list) {
			b = jdbc.queryForObject("select count(*) from tlingx_role_func where role_id=? and func_id=?",
					Integer.class, new Object[] { roleid, m.get("id") }) > 0;
			if(b)
			{
				checkedKeys.add(m.get("id").toString());
			}
			m.put("checked", b);
			// Only nodes directly under fid "0" start expanded.
			if("0".equals(fid))
			{
				m.put("state", "open");
			}
			else
			{
				m.put("state", "close");
			}			
			// This count is overwritten below from the size of the child list, so each node costs
			// three queries.
			m.put("leaf", jdbc.queryForObject("select count(*) from tlingx_func where fid=? ", Integer.class,
					new Object[] { m.get("id") }) ==0);
			// A node with children is never reported as checked, and its id is pulled back out of
			// checkedKeys once its subtree is listed. For example, a granted parent P with a
			// granted child C ends with checkedKeys [C].
			List<Map<String,Object>> listsub=treeFunc(m.get("id").toString(), roleid,checkedKeys,jdbc);
			if(listsub.size()>0)
			{
				m.put("children", listsub);				
				m.put("checked", false);//有子节点时父节点不直接勾选，由子节点决定
				m.put("leaf", false);
				if(b)
				{
					checkedKeys.remove(m.get("id").toString());
				}
			}
			else
			{
				m.put("leaf", true);
			}			
		}
		return list;
	}
	@Override
	public boolean isLog() {
		return false;
	}
}
