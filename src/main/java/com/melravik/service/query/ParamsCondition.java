/*
 * Adds equality filters for entity fields that appear in the request, but only when the request
 * also carries a lingxparams key. Each matching field code's value passes through
 * SQLUtils.getValue. If Utils.isNotNull accepts the result, it is emitted as " and code='value' ".
 */
package com.melravik.service.query;

import com.melravik.model.IContext;
import com.melravik.model.IPerformer;
import com.melravik.model.impl.DefaultField;
import com.melravik.utils.SQLUtils;
import com.melravik.utils.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Component;

@Component
public class ParamsCondition implements IGridCondition {

	@Override
	public String getCondition(Map<String, Object> params, IContext context, IPerformer performer) {
		StringBuilder sb = new StringBuilder();
		if (params.containsKey("lingxparams")) {
			// Keyed by field code, so a code listed twice in the entity still yields one filter.
			// The clauses come out in HashMap iteration order, not in field order.
			Map<String, String> map = new HashMap<String, String>();
			List<DefaultField> list = context.getEntity().getFields().getList();
			for (DefaultField field : list) {
				if (params.containsKey(field.getCode())) {
					String temp = SQLUtils.getValue(params.get(field.getCode()));
					if (Utils.isNotNull(temp)) {
						map.put(field.getCode(), temp);
					}
				}
			}
			if (!map.isEmpty()) {
				for (String key : map.keySet()) {
					sb.append(" and ").append(key).append("='").append(map.get(key)).append("' ");
				}
			}
		}
		return sb.toString();
	}

}
