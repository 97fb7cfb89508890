/*
 * Turns the queryField JSON array of the entity's first config into search conditions. Each array
 * element names a field and a where template. When the request holds a non-empty value for that
 * field, the cleaned value replaces ${field} in the template. The filled templates are
 * concatenated with no separator.
 */
package com.melravik.service.query;

import com.alibaba.fastjson.JSON;
import com.melravik.model.IContext;
import com.melravik.model.IPerformer;
import com.melravik.utils.SQLUtils;
import com.melravik.utils.Utils;

import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

import org.springframework.stereotype.Component;

@Component
public class SearchCondition implements IGridCondition {

	/**
	 * For example, formatString("name like '%${name}%'", "name", "bob") gives "name like '%bob%'".
	 * quoteReplacement keeps a $ or a backslash in value literal.
	 */
	public static final String formatString(String temp, String key, String value) {
		temp = temp.replaceAll("\\$\\{" + key + "\\}", Matcher.quoteReplacement(value));
		return temp;
	}

	@Override
	public String getCondition(Map<String, Object> params, IContext context, IPerformer performer) {
		String temp = "";
		if (Utils.isNotNull(context.getEntity().getConfigs().getList().get(0).getQueryField())) {
			String json = context.getEntity().getConfigs().getList().get(0).getQueryField();
			// Only text starting with '[' is parsed; any other queryField leaves the result empty.
			if (json.charAt(0) == '[') {
				List<Map<String, Object>> list = (List<Map<String, Object>>) JSON.parse(json);
				StringBuilder sb = new StringBuilder();
				for (Map<String, Object> map : list) {
					String fieldcode = map.get("field").toString();
					if (params.containsKey(fieldcode) && !"".equals(params.get(fieldcode).toString())) {// 查询栏位值不为空时才添加查询条件
						temp = SQLUtils.getValue(params.get(fieldcode)).trim();

						// A value that is blank after SQLUtils.getValue and trim adds no
						// condition.
						if (Utils.isNull(temp)) {
							continue;
						}
						sb.append(formatString(map.get("where").toString(), fieldcode, temp));

					}
				}
				temp = sb.toString();
			}
		}
		return temp;
	}

}
