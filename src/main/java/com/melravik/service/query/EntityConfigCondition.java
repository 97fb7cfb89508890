/*
 * Returns the current entity's script as the grid condition, or an empty string when
 * Utils.isNotNull rejects the script.
 */
package com.melravik.service.query;

import com.melravik.model.IContext;
import com.melravik.model.IPerformer;
import com.melravik.utils.Utils;

import java.util.Map;

import org.springframework.stereotype.Component;

@Component
public class EntityConfigCondition implements IGridCondition {

	@Override
	public String getCondition(Map<String, Object> params, IContext context, IPerformer performer) {
		String sql = context.getEntity().getScript();
		if(Utils.isNotNull(sql)) {
			return sql;
		}
		return "";
	}

}
