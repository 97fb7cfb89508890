/*
 * Builds a condition string from the params, the call context and the performer.
 */
package com.melravik.model;

import java.util.Map;

public interface IRuleCondition {
	
	public String getCondition(Map<String,Object> params,IContext context,IPerformer performer);

}
