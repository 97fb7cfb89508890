/*
 * Declares the contract for an API that is picked by a numeric code. Each API has a check that
 * runs before the call, the call itself and a switch for logging. Two static helpers build a reply
 * map and read a string parameter.
 */
package com.melravik.web.api;

import java.util.HashMap;
import java.util.Map;

/**
 * 接口定义，每个接口以apicode区分
 */
public interface IApi {

	public int getApiCode();

	public String getApiName();

	public String getGroupName();

	/*
	 * 调用前检查，返回0表示通过，否则为错误码
	 * */
	public int before(Map<String, Object> params);

	public Map<String, Object> api(Map<String, Object> params);

	public boolean isLog();

	public static Map<String, Object> getRetMap(int code, String message) {
		Map<String, Object> ret = new HashMap<String, Object>();
		ret.put("code", code);
		ret.put("message", message);
		return ret;
	}

	/**
	 * Returns defaultValue only when the key is absent or mapped to null; any other value, an
	 * empty string included, goes through toString.
	 */
	public static String getParamString(Map<String, Object> params, String key, String defaultValue) {
		Object value = params.get(key);
		return value == null ? defaultValue : value.toString();
	}
}
