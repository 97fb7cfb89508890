package com.melravik.web.api.impl;

import com.melravik.model.annotation.Keep;
import com.melravik.web.api.IApi;

import java.util.Map;

/**
 * Base for public apis: before() always passes, the group is the public one, and calls are not
 * operation-logged.
 */
@Keep
public abstract class AbstractApi implements IApi{
	
	public int before(Map<String, Object> params){
		return 0;
	}
	
    public String getGroupName(){
    	return "公共接口";
    }

	/**
	 * 检查数据是否为空
	 * @param param 接口参数
	 * @param key 检查的值
	 * @param view 检查的值得别名，用于做错误提示
	 * @param ret 返回结果对象
	 * @return 是否为空
	 */
    public boolean checkIsNullView(Map<String, Object> param, String key,String view,Map<String, Object> ret) {
        // Both null and the empty string count as missing. A whitespace-only value does not.
        boolean b = param.get(key) == null || "".equals(param.get(key).toString());
        if (b) {
			ret.put("code", -1);
			// Uses the key when no display name is given.
			ret.put("message", String.format("%s不可为空", view==null||"".equals(view) ? key : view));
		}
        return b;
    }
    
	/**
	 * 检查数据是否为空
	 * @param param 接口参数
	 * @param key 检查的值
	 * @param ret 返回结果对象
	 * @return 是否为空
	 */
    public boolean checkIsNull(Map<String, Object> param, String key,Map<String, Object> ret) {
        return checkIsNullView(param, key, key, ret);
    }
	/**
	 * 检查数据是否为空
	 * @param param 接口参数
	 * @param ret 返回结果对象
	 * @param keys 检查的值
	 * @return 是否有为空的值
	 */
    public boolean checkIsNull(Map<String, Object> param,Map<String, Object> ret, String... keys) {
    	// Stops at the first missing key, so ret names only that key.
    	for (String key : keys) {
    		if(checkIsNullView(param, key, key, ret)){
    			return true;
    		}
    	}
        return false;
    }


    /**
     * 获取Map,并填写默认值
     *
     * @return 返回结果对象
     */
    public Map<String, Object> getRetMap() {
        // Code 1 means success across these apis.
        return getRetMap(1, "SUCCESS");
    }

    /**
     * 获取Map,并填写默认值
     *
     * @param code    状态编码
     * @param message 返回消息
     * @return 返回结果对象
     */
    public Map<String, Object> getRetMap(int code, String message) {
        return IApi.getRetMap(code, message);
    }

    public String getParamString(Map<String, Object> params, String key, String defaultValue) {
        return IApi.getParamString(params, key, defaultValue);
    }
    
    public boolean isLog(){
		return false;
	};
}
