/*
 * Builds a LIMIT offset,count clause from the page and limit request parameters, with the row
 * count clamped to a fixed range.
 */
package com.melravik.service.query;

import com.melravik.model.IContext;
import com.melravik.model.IPerformer;
import com.melravik.web.api.IApi;

import java.util.Map;

import org.springframework.stereotype.Component;

@Component
public class PageCondition implements IGridCondition {

	@Override
	public String getCondition(Map<String, Object> params, IContext context, IPerformer performer) {
		String page = "1";
		String rows = "20";
		StringBuilder sb = new StringBuilder();
		String temp = IApi.getParamString(params, "page", "1");
		// The local defaults apply only if the helper returns null.
		page = (temp == null) ? page : temp;
		temp = IApi.getParamString(params, "limit", "10");
		rows = (temp == null) ? rows : temp;
		int rowInt = Integer.parseInt(rows);
		// Clamps the row count to 1..1000, so limit=5000 gives 1000 and limit=0 gives 1.
		if (rowInt > 1000) {
			rowInt = 1000;
		} else if (rowInt < 1) {
			rowInt = 1;
		}
		// Pages below 1 count as page 1; for example, page=3 with 20 rows gives (3-1)*20, which
		// yields " LIMIT 40,20".
		sb.append(" LIMIT ").append((Math.max(Integer.parseInt(page), 1) - 1) * rowInt).append(",").append(rowInt);
		return sb.toString();
	}

}
