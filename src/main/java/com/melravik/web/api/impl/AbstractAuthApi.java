/*
 * Base for APIs that need a valid token whose user is granted this API code; a bad token yields
 * 40001 and missing permission yields 40002.
 */
package com.melravik.web.api.impl;

import com.melravik.model.annotation.Keep;
import com.melravik.service.MelravikService;
import com.melravik.service.UserService;
import com.melravik.utils.TokenUtils;
import com.melravik.web.api.IApi;

import java.util.Map;

import javax.annotation.Resource;

@Keep
public abstract class AbstractAuthApi extends AbstractApi{
	
	@Resource
	private MelravikService melravikService;
	@Resource
	private UserService userService;
	
	@Override
	public int before(Map<String, Object> params) {
		// A missing token becomes an empty string before verification.
		String token =  IApi.getParamString(params,"lingxtoken","");
		if(TokenUtils.verifyToken(token)){//token正确
			String userid = TokenUtils.getTokenDataUserId(token);
			if(userService.isAuthApi(userid,String.valueOf(this.getApiCode()))){
				return 0;
			}else{
				return 40002;//权限不足
			}
		}else{
			return 40001;//用户认证信息错误
		}
	};
	
	/**
	 * Subclasses get operation logging in callApi unless they override this.
	 */
	public boolean isLog(){
		return true;
	};

}
