/*
 * Runs scripts for a call. Fields are initialised from a list, parameters are added one at a time
 * or from a map, and scripts are executed against an IContext.
 */
package com.melravik.model;

import com.melravik.model.impl.DefaultField;

import java.util.List;
import java.util.Map;

public interface IPerformer {
	
	/*
	 * 初始化字段
	 * */
	public void initField(List<DefaultField> list);
	
	public Object executeScript(String script,IContext context) throws Exception;
	
	public void addParam(String code,Object value);
	
	public void addParam(Map<String,Object> params);

}
