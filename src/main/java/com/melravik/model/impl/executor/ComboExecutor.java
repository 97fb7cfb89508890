/*
 * Returns every row of the entity's table that matches the grid filters and the data-permission
 * rule, with no count or paging. It reuses GridExecutor.getCondition, so the combo and grid views
 * filter the same way.
 */
package com.melravik.model.impl.executor;

import com.melravik.model.IContext;
import com.melravik.model.IExecutor;
import com.melravik.model.IPerformer;
import com.melravik.model.impl.AbstractModel;

import java.util.Map;

import javax.annotation.Resource;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

/**
 * 列表数据：表格条件选出的全部行，不分页
 */
@Component
public class ComboExecutor extends AbstractModel implements IExecutor {

	@Resource
	private JdbcTemplate jdbcTemplate;
	@Resource
	private GridExecutor gridExecutor;

	public ComboExecutor() {
		setCode("comboExecutor");
		setName("列表执行器");
	}

	@Override
	public Object execute(Map<String, Object> params, IContext context, IPerformer performer) throws Exception {
		// The result is a list of column-to-value maps, one per row; with no matches it is an
		// empty list.
		return jdbcTemplate.queryForList("select * from " + context.getEntity().getTableName() + gridExecutor.getCondition(params, context, performer));
	}
}
