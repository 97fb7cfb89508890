/*
 * Shared helpers for configuration lookups, single-integer queries, UUID generation and writing
 * rows to the operation log.
 */
package com.melravik.service;

import com.alibaba.fastjson.JSON;
import com.melravik.utils.PropUtils;
import com.melravik.utils.Utils;

import java.util.Map;
import java.util.UUID;

import javax.annotation.Resource;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

@Component
public class MelravikService {

	@Resource
	private JdbcTemplate jdbcTemplate;

	/*
	 * 读取config.properties中的配置
	 * */
	public String getConfigValue(String key, String defaultValue) {
		return PropUtils.getProp(key, defaultValue);
	}

	public int queryForInt(String sql, Object... args) {
		Integer ret = jdbcTemplate.queryForObject(sql, Integer.class, args);
		// A NULL result maps to 0; queryForObject still needs exactly one row, which a COUNT(*)
		// query always gives.
		return ret == null ? 0 : ret;
	}

	public String uuid() {
		return UUID.randomUUID().toString();
	}

	/*
	 * 记录操作日志
	 * */
	public void logOperate(String type, String userId, String name, String ip, Map<String, Object> params, String ret, long time) {
		// The id is a fresh random UUID, params are stored as a JSON string, and ts is the current
		// time as yyyyMMddHHmmss.
		jdbcTemplate.update("insert into tlingx_operate_log(id,type,user_id,name,ip,params,ret,time,ts) values(?,?,?,?,?,?,?,?,?)",
				uuid(), type, userId, name, ip, JSON.toJSONString(params), ret, time, Utils.getTime());
	}
}
