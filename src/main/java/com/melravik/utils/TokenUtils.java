/*
 * Issues tokens and maps each to its TokenBean in an in-memory Guava cache. The cache holds at
 * most 100,000 entries and drops entries left unaccessed for the expiry period. The first getToken
 * call builds the cache lazily, so every lookup treats a null cache as holding no tokens. Each
 * token is a prefix made once per JVM, followed by a dash-less UUID.
 */
package com.melravik.utils;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.melravik.bean.TokenBean;
import com.melravik.model.annotation.Keep;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/**
 * token管理：token与用户数据保存在本地缓存中，按最后访问时间过期
 */
@Keep
public class TokenUtils {
	/**
	 * volatile, so the cache built inside the synchronized getToken is seen by readers that do not
	 * lock.
	 */
	private static volatile Cache<String, TokenBean> TOKEN_CACHE = null;
	/**
	 * 过期时间 30分钟
	 */
	private static final long EXPIRE_TIME = 1800 * 1000;
	/**
	 * token前缀
	 */
	private static final String TOKEN_SECRET = Utils.getRandomString(32);

	/**
	 * 获取token
	 */
	public static String getToken(TokenBean token) {
		return getToken(token, EXPIRE_TIME);
	}

	/**
	 * 清除Token
	 */
	public static void logout(String account) {
		String token = null;
		if (TOKEN_CACHE == null) {
			return;
		}
		Map<String, TokenBean> map = TOKEN_CACHE.asMap();
		for (String key : map.keySet()) {
			TokenBean bean = map.get(key);
			// Stops at the first match, so an account with several live tokens keeps the others.
			if (bean.getAccount().equals(account)) {
				token = key;
				break;
			}
		}
		if (token != null) {
			TOKEN_CACHE.invalidate(token);
		}
	}

	/**
	 * 获取token
	 *
	 * @param tokenBean
	 * @param expire_time 过期时间(毫秒)
	 * @return
	 */
	public static synchronized String getToken(TokenBean tokenBean, long expire_time) {
		String token = TOKEN_SECRET + UUID.randomUUID().toString().replaceAll("-", "");
		if (TOKEN_CACHE == null) {// 惰性创建
			// The expiry is converted to whole minutes: 1,800,000 ms gives 30, while anything
			// under 60,000 ms gives 0, which expires entries at once. Only the first call's expiry
			// counts; later values are ignored.
			TOKEN_CACHE = CacheBuilder.newBuilder().maximumSize(100000).expireAfterAccess(expire_time / 1000 / 60, TimeUnit.MINUTES).build();
		}
		TOKEN_CACHE.put(token, tokenBean);
		return token;
	}

	/**
	 * 获取Token数据
	 *
	 * @param tokenStr
	 * @return TokenBean
	 */
	public static TokenBean getTokenData(String tokenStr) {
		if (TOKEN_CACHE == null)
			return null;
		return TOKEN_CACHE.getIfPresent(tokenStr);
	}

	/**
	 * 获取Token
	 *
	 * @param userId
	 * @param userName
	 * @param orgIds
	 * @param roleIds
	 * @return
	 */
	public static String creatToken(String userId, String userName, String orgIds, String roleIds) {
		TokenBean tk = new TokenBean();
		tk.setUserId(userId);
		tk.setUserName(userName);
		tk.setOrgIds(orgIds);
		tk.setRoleIds(roleIds);
		tk.setLastLoginTime(System.currentTimeMillis());
		return getToken(tk);
	}

	/**
	 * token验证
	 *
	 * @param token
	 * @return true-合法; false-非法
	 */
	public static boolean verifyToken(String token) {
		if (TOKEN_CACHE == null)
			return false;
		// getIfPresent counts as an access, so each verification also resets the token's idle
		// timer.
		return TOKEN_CACHE.getIfPresent(token) != null;
	}

	public static String getTokenDataUserId(String token) {
		if (TOKEN_CACHE != null && TOKEN_CACHE.getIfPresent(token) != null) {
			return TOKEN_CACHE.getIfPresent(token).getUserId();
		}
		return null;

	}

	public static void invalidate(String token) {
		if (TOKEN_CACHE == null)
			return;
		TOKEN_CACHE.invalidate(token);
	}

}
