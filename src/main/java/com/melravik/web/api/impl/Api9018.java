/*
 * Grants or revokes one role's access to one menu in tlingx_role_menu and carries the change along
 * the menu tree, where each tlingx_menu row points to its parent through fid. The checked and
 * checkedSub flags pick the branch in api. A grant walks down through addSubAuth, up through
 * addParentAuth, and across to the menu's function through addFuncAuth, which also grants the
 * function ids and API codes listed on the menu row. Every insert is guarded by a count query, so
 * repeated calls add no duplicate rows.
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
public class Api9018 extends AbstractDevApi  implements IApi{

	@Resource
	private JdbcTemplate jdbcTemplate;
	@Resource
	private MelravikService melravikService;
	@Resource
	private UserService userService;
	/**
	 * Menus whose func_id equals this value are skipped by addFuncAuth and delFuncAuth, so no
	 * role_func row is written or removed for them.
	 */
	public static final String publicID="7903b684-7945-4b8c-b5d8-6762cbb959d7";
	public int getApiCode()
	{
		return 9018;
	}
	public String getApiName()
	{
		return "菜单授权";
	}
	
	/**
	 * Only the flag pairs true/false, true/true and false/false change data. Any other pair, such
	 * as false/true or flags missing and defaulting to "", leaves the tables alone but still
	 * clears the cache.
	 */
	public Map<String,Object> api(Map<String,Object> params)
	{
		Map<String,Object>ret=IApi.getRetMap(1, "操作成功");
		String roleid=IApi.getParamString(params, "role_id", "");
		String menuid=IApi.getParamString(params, "menu_id", "");
		
		String checked=IApi.getParamString(params, "checked", "");
		String checkedSub=IApi.getParamString(params, "checkedSub", "");
		
		// The cascade here runs even when the menu row already existed, so checking a menu again
		// also adds any missing child, parent and function grants.
		if("true".equals(checked)&&"false".equals(checkedSub))
		{
			if(melravikService.queryForInt("select count(*) from tlingx_role_menu where role_id=? and menu_id=?", roleid,menuid)==0)
			{
				jdbcTemplate.update("insert into tlingx_role_menu(id,role_id,menu_id)values(uuid(),?,?)", new Object[]{roleid,menuid});
			}
			//子菜单自动授权
			addSubAuth(menuid, roleid);
			//父菜单自动授权
			addParentAuth(menuid, roleid);
			//自动授权功能
			addFuncAuth(menuid, roleid);
			
		}
		else if("true".equals(checked)&&"true".equals(checkedSub))
		{
			// The cascade runs only when this menu's own row was absent. If the row already
			// exists, nothing below or above it is touched.
			if(melravikService.queryForInt("select count(*) from tlingx_role_menu where role_id=? and menu_id=?", roleid,menuid)==0)
			{
				jdbcTemplate.update("insert into tlingx_role_menu(id,role_id,menu_id)values(uuid(),?,?)", new Object[]{roleid,menuid});
				addSubAuth(menuid, roleid);
				addParentAuth(menuid, roleid);
				addFuncAuth(menuid, roleid);				
			}
			
			
		}		
		else if("false".equals(checked)&&"false".equals(checkedSub))
		{
			//菜单自动撤销
			int count=melravikService.queryForInt("select count(*) from tlingx_role_menu where role_id=? and menu_id=?", roleid,menuid);
			if(count>0)
			{
				// The menu's own row is deleted before delParentAuth runs, so the sibling count
				// there no longer includes this menu.
				jdbcTemplate.update("delete from tlingx_role_menu where role_id=? and menu_id=?", new Object[]{roleid,menuid});					
				//子菜单自动撤销
				delSubAuth(menuid, roleid);
				//自动撤销
				delParentAuth(menuid, roleid);
				//自动撤销功能
				delFuncAuth(menuid, roleid);
			}
		}
		
		userService.clearAuthCache();
		return ret;
	}
	/**
	 * Walks upward one fid at a time and inserts each ancestor for the role. Recursion stops only
	 * when the looked-up id has no tlingx_menu row, so the topmost menu's fid value is itself
	 * inserted before the walk ends.
	 */
	private void addParentAuth(Object id,String roleid)
	{
		List<Map<String,Object>> list=jdbcTemplate.queryForList("select fid from tlingx_menu where id=?", new Object[]{id});
		for(Map<String, Object>map:list)
		{
			if(melravikService.queryForInt("select count(*) from tlingx_role_menu where role_id=? and menu_id=?", roleid,map.get("fid"))==0)
			{
				jdbcTemplate.update("insert into tlingx_role_menu(id,role_id,menu_id)values(uuid(),?,?)", new Object[]{roleid,map.get("fid")});
			}
			addParentAuth(map.get("fid"),roleid);
		}
		
		
	}
	private void delParentAuth(Object id,String roleid)
	{
		List<Map<String,Object>> list=jdbcTemplate.queryForList("select fid from tlingx_menu where id=?", new Object[]{id});
		for(Map<String, Object>map:list)
		{
			// Counts the role's remaining grants among all children of the parent and revokes the
			// parent only when that count is zero. For example, if parent P has children A and B,
			// both granted, revoking A leaves a count of 1, so P stays.
			if(melravikService.queryForInt("select count(*) from tlingx_role_menu where role_id=? and menu_id in (select id from tlingx_menu where fid=?)", roleid,map.get("fid"))==0)
			{
				jdbcTemplate.update("delete from tlingx_role_menu where role_id=? and menu_id=?", new Object[]{roleid,map.get("fid")});
			}
			delParentAuth(map.get("fid"),roleid);
		}		
	}
	/**
	 * Works depth first: each child is granted, then its own subtree, then its function. The
	 * starting menu's function is left to the caller.
	 */
	private void addSubAuth(Object fid,String roleid)
	{		
		List<Map<String,Object>> list=jdbcTemplate.queryForList("select id from tlingx_menu where fid=?", new Object[]{fid});
		for(Map<String, Object>map:list)
		{
			if(melravikService.queryForInt("select count(*) from tlingx_role_menu where role_id=? and menu_id=?", roleid,map.get("id"))==0)
			{
				jdbcTemplate.update("insert into tlingx_role_menu(id,role_id,menu_id)values(uuid(),?,?)", new Object[]{roleid,map.get("id")});
			}
			addSubAuth(map.get("id"),roleid);
			addFuncAuth(map.get("id"), roleid);
		}
	}
	private void delSubAuth(Object fid,String roleid)
	{	
		List<Map<String,Object>> list=jdbcTemplate.queryForList("select id from tlingx_menu where fid=?", new Object[]{fid});
		for(Map<String, Object>map:list)
		{
			jdbcTemplate.update("delete from tlingx_role_menu where role_id=? and menu_id=?", new Object[]{roleid,map.get("id")});
			delSubAuth(map.get("id"),roleid);
			delFuncAuth(map.get("id"), roleid);
		}
	}
	/**
	 * The select * row is passed on so addLinkFunc and addLinkApi can read its link columns. A
	 * NULL func_id also fails the <> test, so such menus get no function grants.
	 */
	private void addFuncAuth(Object menuId,String roleid)
	{
		List<Map<String,Object>> list=jdbcTemplate.queryForList("select * from tlingx_menu where id=? and func_id <>?", new Object[]{menuId,publicID});
		if(list.size()>0)
		{
			Object funcId=list.get(0).get("func_id");
			if(melravikService.queryForInt("select count(*) from tlingx_role_func where role_id=? and func_id=?", roleid,funcId)==0)
			{
				jdbcTemplate.update("insert into tlingx_role_func(id,role_id,func_id)values(uuid(),?,?)", new Object[]{roleid,funcId});
			}
			//连带功能
			addLinkFunc(list.get(0), roleid);
			//连带功能的接口			
			addLinkApi(list.get(0),roleid);
		}
	}
	/**
	 * Only the menu's own func_id grant is removed; rows written by addLinkFunc and addLinkApi
	 * stay in place.
	 */
	private void delFuncAuth(Object menuId,String roleid)
	{
		List<Map<String,Object>> list=jdbcTemplate.queryForList("select func_id from tlingx_menu where id=? and func_id <>?", new Object[]{menuId,publicID});
		if(list.size()>0)
		{
			Object funcId=list.get(0).get("func_id");
			jdbcTemplate.update("delete from tlingx_role_func where role_id=? and func_id=?", new Object[]{roleid,funcId});			
		}
	}
	private void addLinkFunc(Map<String,Object> menu,String roleid)
	{
		if(menu.containsKey("link_func_ids")&&menu.get("link_func_ids")!=null)
		{
			
			String link_func_ids=menu.get("link_func_ids").toString();
			// Ids are split on bare commas and not trimmed, so "f1,f2" gives two ids while "f1,
			// f2" gives " f2" with a leading space.
			String[] array=link_func_ids.split(",");
			for(Object funcId : array)
			{
				if(melravikService.queryForInt("select count(*) from tlingx_role_func where role_id=? and func_id=?", roleid,funcId)==0)
				{
					jdbcTemplate.update("insert into tlingx_role_func(id,role_id,func_id)values(uuid(),?,?)", new Object[]{roleid,funcId});
				}
			}
		}		
	}
	private void addLinkApi(Map<String,Object> menu,String roleid)
	{
		if(menu.containsKey("link_apicodes")&&menu.get("link_apicodes")!=null)
		{
			
			String link_func_ids=menu.get("link_apicodes").toString();
			String[] array=link_func_ids.split(",");
			for(Object apicode : array)
			{
				// Follows the same split as addLinkFunc, but each code is checked against and
				// written to tlingx_role_api.
				if(melravikService.queryForInt("select count(*) from tlingx_role_api where role_id=? and apicode=?", roleid,apicode)==0)
				{
					jdbcTemplate.update("insert into tlingx_role_api(id,role_id,apicode)values(uuid(),?,?)", new Object[]{roleid,apicode});
				}
			}
		}		
	}
	
}
