/*
 * Delegates to ModelService.getRuleDataAuth for the rule-based data condition of the current
 * entity and user; params and performer play no part.
 */
package com.melravik.service.query;

import com.melravik.model.IContext;
import com.melravik.model.IPerformer;
import com.melravik.model.IRuleCondition;
import com.melravik.service.ModelService;

import java.util.Map;

import javax.annotation.Resource;

import org.springframework.stereotype.Component;

@Component
public class RuleCondition implements ICondition, IRuleCondition {

	/**
	 * Injected by the container; getCondition fails if it is not set.
	 */
	@Resource
	private ModelService modelService;

	@Override
	public String getCondition(Map<String, Object> params, IContext context, IPerformer performer) {
		return modelService.getRuleDataAuth(context.getEntity(), context.getUserBean());
	}
}
