/*
 * Bundles the current user, the entity and the method of one call into a single IContext. The
 * fields are set only in the constructor and are read through getters.
 */
package com.melravik.bean;

import com.melravik.model.IContext;
import com.melravik.model.impl.DefaultEntity;
import com.melravik.model.impl.DefaultMethod;

public class ContextBean implements IContext{

	private UserBean userBean;
	
	private DefaultEntity entity;
	
	private DefaultMethod method;
	
	/**
	 * Arguments are stored as given, with no null checks.
	 */
	public ContextBean(UserBean userBean,DefaultEntity entity,DefaultMethod method) {
		this.userBean = userBean;
		this.entity = entity;
		this.method = method;
	}
	
	public UserBean getUserBean() {
		return userBean;
	}
	

	public DefaultEntity getEntity() {
		return entity;
	}


	public DefaultMethod getMethod() {
		return method;
	}

	
}
