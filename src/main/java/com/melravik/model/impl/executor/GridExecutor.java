/*
 * Answers grid requests with a map holding total, the count over the filtered query, and rows, the
 * same query with paging added. getCondition builds the shared WHERE clause from every
 * IGridCondition bean except the paging one and then appends the data-permission rule;
 * ComboExecutor reuses it. The final paged SQL is also recorded in ReportService for each entity
 * and user.
 */
package com.melravik.model.impl.executor;

import com.melravik.model.IContext;
import com.melravik.model.IExecutor;
import com.melravik.model.IPerformer;
import com.melravik.model.impl.AbstractModel;
import com.melravik.service.MelravikService;
import com.melravik.service.ReportService;
import com.melravik.service.query.IGridCondition;
import com.melravik.service.query.PageCondition;
import com.melravik.service.query.RuleCondition;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.context.ApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

/**
 * 分页表格数据：total为总数，rows为当前页
 */
@Component
public class GridExecutor extends AbstractModel implements IExecutor {

	@Resource
	private ApplicationContext spring;
	@Resource
	private JdbcTemplate jdbcTemplate;
	@Resource
	private MelravikService melravikService;
	@Resource
	private ReportService reportService;
	@Resource
	private PageCondition pageCondition;
	@Resource
	private RuleCondition ruleCondition;

	public GridExecutor() {
		setCode("gridExecutor");
		setName("表格执行器");
	}

	@Override
	public Object execute(Map<String, Object> params, IContext context, IPerformer performer) throws Exception {
		String sql = "select * from " + context.getEntity().getTableName() + getCondition(params, context, performer);
		Map<String, Object> ret = new HashMap<String, Object>();
		// The count wraps the unpaged query as a subquery, so total covers all matches, not just
		// the current page.
		ret.put("total", melravikService.queryForInt("select count(*) from (" + sql + ") t"));
		// Paging is appended only after the count; appending it first would make total equal to
		// the page size.
		sql = sql + pageCondition.getCondition(params, context, performer);
		// Keyed by entity code and user id, so each grid call replaces that user's previous SQL
		// for this entity.
		reportService.setSqlBySession(context.getEntity().getCode(), context.getUserBean().getUserId(), sql);
		ret.put("rows", jdbcTemplate.queryForList(sql));
		return ret;
	}

	/*
	 * 表格条件（分页除外）与数据权限
	 * */
	public String getCondition(Map<String, Object> params, IContext context, IPerformer performer) {
		// Starting with 1=1 lets every condition begin with " and" whether or not others came
		// before it.
		StringBuilder sb = new StringBuilder(" where 1=1");
		for (IGridCondition condition : spring.getBeansOfType(IGridCondition.class).values()) {
			// A reference comparison skips the PageCondition bean, which keeps paging out of both
			// the count and the combo query.
			if (condition != pageCondition) {
				sb.append(condition.getCondition(params, context, performer));
			}
		}
		// The data-permission rule is always appended last, after the bean conditions.
		sb.append(ruleCondition.getCondition(params, context, performer));
		return sb.toString();
	}
}
