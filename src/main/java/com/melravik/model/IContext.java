/*
 * Read-only view of one call's user, entity and method, handed to executors, validators, rule
 * conditions, values and performers.
 */
package com.melravik.model;

import com.melravik.bean.UserBean;
import com.melravik.model.impl.DefaultEntity;
import com.melravik.model.impl.DefaultMethod;

public interface IContext {
	
	public UserBean getUserBean();
	
	public DefaultEntity getEntity();
	
	public DefaultMethod getMethod();
	
}
