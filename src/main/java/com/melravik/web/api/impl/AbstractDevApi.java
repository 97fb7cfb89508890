/*
 * Authenticated API base that reports its group as development interfaces.
 */
package com.melravik.web.api.impl;

public abstract class AbstractDevApi extends AbstractAuthApi{
	
	
	@Override
	public String getGroupName(){
		return "开发接口";
	}
}
