/*
 * Copies the model of entity ecode under a new code and name, passed together as "code,name" in
 * clone. It saves the copy and then registers it in tlingx_entity under the source's app_id.
 */
package com.melravik.web.api.impl;

import com.melravik.model.impl.DefaultEntity;
import com.melravik.service.MelravikService;
import com.melravik.service.ModelService;
import com.melravik.utils.Utils;
import com.melravik.web.api.IApi;

import java.util.Map;

import javax.annotation.Resource;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

@Component
public class Api9025 extends AbstractDevApi implements IApi {

	@Resource
	private ModelService modelService;
	@Resource
	private JdbcTemplate jdbcTemplate;
	@Resource
	private MelravikService melravikService;
	public int getApiCode() {
		return 9025;
	}

	public String getApiName() {
		return "克隆";
	}

	public Map<String, Object> api(Map<String, Object> params) {
		Map<String,Object>ret=IApi.getRetMap(1, "操作成功");
		String ecode=IApi.getParamString(params, "ecode", "");
		String clone=IApi.getParamString(params, "clone", "");
		if(clone.indexOf(",")==-1)
		{
			ret.put("code", -1);
			ret.put("message", "模型代码与模型名称要用英文逗号隔开！");
			return ret;
		}
		String[] arr=clone.split(",");
		// split drops trailing empty parts, so "abc," gives one element and fails here, while
		// ",abc" passes with an empty code. A third part, as in "a,b,c", is ignored.
		if(arr.length<2)
		{
			ret.put("code", -1);
			ret.put("message", "模型代码与模型名称要用英文逗号隔开！");
			return ret;
		}
		String newCode=arr[0];
		String newName=arr[1];
		
		DefaultEntity entity=modelService.getEntity(ecode);
		DefaultEntity newEntity=modelService.clone(entity);
		newEntity.setCode(newCode);
		newEntity.setName(newName);
		modelService.save(newEntity);
		
		// The copy is already saved when this runs; queryForObject throws if the source code has
		// no tlingx_entity row.
		String appid= jdbcTemplate.queryForObject("select app_id from tlingx_entity where code=?", String.class,new Object[]{ecode});
		//登记新模型
		if(melravikService.queryForInt("select count(*) from tlingx_entity where code=?", newCode)==0)
		{
			// The new code is registered with type 1 and status 1 only if absent, so cloning onto
			// an existing code keeps its old row.
			jdbcTemplate.update("insert into tlingx_entity(id,name,code,type,status,app_id,create_time)values(uuid(),?,?,1,1,?,?)",
					new Object[] {newName,newCode,appid,Utils.getTime()});
		}
		
		
		return ret;
	}
}
