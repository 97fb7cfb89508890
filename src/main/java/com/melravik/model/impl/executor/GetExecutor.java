/*
 * Loads the single row of the entity's table whose id equals the request's id parameter.
 */
package com.melravik.model.impl.executor;

import com.melravik.model.IContext;
import com.melravik.model.IExecutor;
import com.melravik.model.IPerformer;
import com.melravik.model.impl.AbstractModel;
import com.melravik.web.api.IApi;

import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

/**
 * 单条记录：id为参数id的行
 */
@Component
public class GetExecutor extends AbstractModel implements IExecutor {

	@Resource
	private JdbcTemplate jdbcTemplate;

	public GetExecutor() {
		setCode("getExecutor");
		setName("单条记录执行器");
	}

	@Override
	public Object execute(Map<String, Object> params, IContext context, IPerformer performer) throws Exception {
		// The id is bound as a query parameter; a missing id parameter defaults to the empty
		// string.
		List<Map<String, Object>> list = jdbcTemplate.queryForList("select * from " + context.getEntity().getTableName() + " where id=?",
				IApi.getParamString(params, "id", ""));
		// With several matches, only the first is returned; with none, the result is null.
		return list.isEmpty() ? null : list.get(0);
	}
}
