/*
 * Executor identified by its ecode string; getData turns the result of execute, together with the
 * input params, into a data map.
 */
package com.melravik.model;

import java.util.Map;

public interface IExtExecutor {
	
	public String ecode();
	
	public Object execute(Map<String,Object> params,IContext context,IPerformer performer) throws Exception;
	
	public Map<String,Object> getData(Object result,Map<String,Object> params);
}
