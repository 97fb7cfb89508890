/*
 * Holds a stored source value and resolves a target value from the params and the context.
 */
package com.melravik.model;

import java.util.Map;

public interface IValue {

	public String getSourceValue();
	
	public String getTargetValue(Map<String,Object> params,IContext context);
}
