/*
 * Value converter model with a type: input transforms incoming values and output transforms
 * outgoing ones, and both receive the request params.
 */
package com.melravik.model;

import java.util.Map;

public interface IInterpreter extends IModel{
	
	public String getType();
	
	public Object input(Object value,Map<String,Object> params) throws Exception;
	
	public Object output(Object value,Map<String,Object> params) throws Exception;

}
