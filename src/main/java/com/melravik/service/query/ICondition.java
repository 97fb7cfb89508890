/*
 * Contract for builders that turn request parameters, context and performer into a query text
 * fragment.
 */
package com.melravik.service.query;

import com.melravik.model.IContext;
import com.melravik.model.IPerformer;

import java.util.Map;

public interface ICondition {

	String getCondition(Map<String,Object> params, IContext context, IPerformer performer);
}
