/*
 * Builds two option lists, left operands and right values, for writing conditions on the entity
 * named by ecode. Each option is a map with text for display and value for storage, and "-" in
 * both keys marks a separator between groups. The left list holds a current-user token, the
 * entity's own fields and every role. The right list holds three current-user, role-org and role
 * tokens, the entity's fields, the fields of each entity registered with type 3 and status 1, and
 * the digits 0 to 9.
 */
package com.melravik.web.api.impl;

import com.melravik.model.impl.DefaultEntity;
import com.melravik.model.impl.DefaultField;
import com.melravik.service.MelravikService;
import com.melravik.service.ModelService;
import com.melravik.web.api.IApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

@Component
public class Api9024 extends AbstractDevApi implements IApi {
	@Resource
	private JdbcTemplate jdbcTemplate;
	@Resource
	private MelravikService melravikService;
	@Resource
	private ModelService modelService;

	public int getApiCode() {
		return 9024;
	}

	public String getApiName() {
		return "获取数据权限条件";
	}

	/*
	 * ecode
	 */
	public Map<String, Object> api(Map<String, Object> params) {
		Map<String, Object> ret = IApi.getRetMap(1, "操作成功");
		String ecode = IApi.getParamString(params, "ecode", "");
		DefaultEntity entity=modelService.getEntity(ecode);
		ret.put("left", leftMenu(entity));
		ret.put("right",rightMenu(entity));
		return ret;
	}
	
	public List<Map<String,String>> leftMenu(DefaultEntity entity)
	{
		List<Map<String,String>> list= new ArrayList<Map<String,String>>();
		
		Map<String,String> map=new HashMap<String,String>();
		map.put("text", "当前用户");
		map.put("value", "{currentUser}");
		list.add(map);
		
		map=new HashMap<String,String>();
		map.put("text", "-");
		map.put("value", "-");
		list.add(map);
		
		// Each field entry uses the field code as its value and a fixed prefix plus the display
		// name as its text.
		for(DefaultField f:entity.getFields().getList())
		{
			map=new HashMap<String,String>();
			map.put("text", "对象."+f.getName());
			map.put("value", f.getCode());
			list.add(map);
		}	
		
		map=new HashMap<String,String>();
		map.put("text", "-");
		map.put("value", "-");
		list.add(map);
		// Roles come sorted by orderindex with their id as value, so a chosen role is stored by id
		// rather than by name.
		List<Map<String,Object>> listRoles= jdbcTemplate.queryForList("select id value,name text from tlingx_role order by orderindex asc");
		for(Map<String,Object> role : listRoles)
		{
			map=new HashMap<String,String>();
			map.put("text", "角色:"+role.get("text").toString());
			map.put("value", role.get("value").toString());
			list.add(map);
		}
		return list;
	}
	public List<Map<String,String>> rightMenu(DefaultEntity entity)
	{
		List<Map<String,String>> list= new ArrayList<Map<String,String>>();
		Map<String,String> map=new HashMap<String,String>();
		map.put("text", "当前用户=");
		map.put("value", "{currentUser}");
		list.add(map);
		
		map=new HashMap<String,String>();
		map.put("text", "当前用户角色组织in");
		map.put("value", "{currentRoleOrg}");
		list.add(map);
		
		map=new HashMap<String,String>();
		map.put("text", "当前角色in");
		map.put("value", "{currentRole}");
		list.add(map);
		
		map=new HashMap<String,String>();
		map.put("text", "-");
		map.put("value", "-");
		list.add(map);
		
		for(DefaultField f:entity.getFields().getList())
		{
			map=new HashMap<String,String>();
			map.put("text", "对象."+f.getName());
			map.put("value", f.getCode());
			list.add(map);
		}	
		map=new HashMap<String,String>();
		map.put("text", "-");
		map.put("value", "-");
		list.add(map);
		// Fields of other entities are qualified in their value as code.fieldCode; for example,
		// entity code e1 and field f1 give e1.f1.
		List<Map<String,Object>> listEntity=jdbcTemplate.queryForList("select * from tlingx_entity where type=3 and status=1");
		for(Map<String,Object>temp:listEntity)
		{
			// The entity parameter is reused here; the caller's entity was already listed above,
			// so overwriting it loses nothing.
			entity=modelService.getEntity(temp.get("code").toString());
			for(DefaultField f:entity.getFields().getList())
			{
				map=new HashMap<String,String>();
				map.put("text", temp.get("name")+"."+f.getName());
				map.put("value", temp.get("code").toString()+"."+f.getCode());
				list.add(map);
			}
		}
		map=new HashMap<String,String>();
		map.put("text", "-");
		map.put("value", "-");
		list.add(map);
		
		// Adds ten fixed literals, 0 through 9, each with identical text and value.
		for(int i=0;i<10;i++)
		{
			map=new HashMap<String,String>();
			map.put("text", String.valueOf(i));
			map.put("value", String.valueOf(i));
			list.add(map);
		}
		return list;
	}

	@Override
	public boolean isLog() {
		return false;
	}

}
