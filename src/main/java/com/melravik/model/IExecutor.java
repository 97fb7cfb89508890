/*
 * Contract for one step of a method: it gets the params map, the call context and a performer, and
 * returns an Object result.
 */
package com.melravik.model;

import java.util.Map;

public interface IExecutor extends IModel{

	/*
	 * 执行数据处理动作
	 * @param params
	 * 字段值列表
	 * */
	public Object execute(Map<String,Object> params,IContext context,IPerformer performer) throws Exception;
	
}
