/*
 * Carries the current user's id, name, account, organizations and roles. The organization and role
 * ids are each one comma-separated string, which ModelService.getRuleDataAuth turns into quoted
 * SQL lists for data-permission rules.
 */
package com.melravik.bean;

/**
 * 当前用户：机构与角色id均以逗号分隔
 */
public class UserBean {

	private String userId;

	private String userName;

	private String account;

	/**
	 * Comma-separated ids such as "o1,o2"; ModelService treats null as one empty id.
	 */
	private String orgIds;

	private String roleIds;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getOrgIds() {
		return orgIds;
	}

	public void setOrgIds(String orgIds) {
		this.orgIds = orgIds;
	}

	public String getRoleIds() {
		return roleIds;
	}

	public void setRoleIds(String roleIds) {
		this.roleIds = roleIds;
	}
}
