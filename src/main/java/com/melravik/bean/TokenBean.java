/*
 * Holds the user data carried in a token: the UserBean fields plus the time of the last login.
 */
package com.melravik.bean;

/**
 * token中保存的用户数据
 */
public class TokenBean extends UserBean {

	private long lastLoginTime;

	public long getLastLoginTime() {
		return lastLoginTime;
	}

	public void setLastLoginTime(long lastLoginTime) {
		this.lastLoginTime = lastLoginTime;
	}
}
