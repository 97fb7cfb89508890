/*
 * Returns the field and operation parameters of a model entity for the calling user: grid
 * parameters when m is grid or empty, edit parameters for any other m. AbstractAuthApi.before has
 * already checked the token; here the user must also hold the function permission for the entity
 * and method.
 */
package com.melravik.web.api.impl;

import com.melravik.model.impl.DefaultEntity;
import com.melravik.service.ModelService;
import com.melravik.service.UserService;
import com.melravik.utils.TokenUtils;
import com.melravik.utils.Utils;
import com.melravik.web.api.IApi;

import java.util.Map;

import javax.annotation.Resource;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

@Component
public class Api8001  extends AbstractAuthApi implements IApi {
	
	@Resource
	private JdbcTemplate jdbcTemplate;
	
	@Resource
	private ModelService modelService;
	
	@Resource
	private UserService userService;
	
	public int getApiCode() {
		return 8001;
	}
	
	public String getApiName() {
		return "获取属性与操作列表";
	}
	
	public Map<String, Object> api(Map<String, Object> params) {
		Map<String, Object> ret = IApi.getRetMap(1, "操作成功");
		String e = IApi.getParamString(params,"e","");
		String m = IApi.getParamString(params,"m","");
		String eid = IApi.getParamString(params,"eid","");
		String token = IApi.getParamString(params,"lingxtoken","");
		String userid = TokenUtils.getTokenDataUserId(token);
		// e is required; no service is called without it.
		if(Utils.isNull(e)){
			ret.put("code", -1);
			ret.put("message", "参数e不可为空");
			return ret;
		}
		if(Utils.isNull(m)){
			m="grid";
		}
		// Unauthorized requests keep the result map but overwrite code with 40002 and name the e-m
		// pair in the message.
		if(userService.isAuthFunc(userid,e,m)){
			DefaultEntity dm= modelService.getEntity(e);
			if("grid".equals(m)){
				ret.put("data", modelService.getGridParams(dm, params));
			}else{
				// eid picks the record for edit-type methods and is an empty string when not
				// given.
				ret.put("data", modelService.getEditParams(dm,m,eid, params));
			}
			
		}else{
			ret.put("code", 40002);
			ret.put("message", "权限不足，"+e+"-"+m);
		}
		return ret;
	}

	@Override
	public boolean isLog() {
		return false;
	}

}
