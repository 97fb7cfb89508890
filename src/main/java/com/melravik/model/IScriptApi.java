/*
 * Pairs an API object with the code string that identifies it.
 */
package com.melravik.model;

public interface IScriptApi {
	
	public String getCode();
	
	public Object getApi();

}
