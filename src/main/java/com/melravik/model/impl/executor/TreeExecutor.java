/*
 * Returns one level of a tree: the rows whose fid equals the fid parameter, filtered by every
 * ITreeCondition bean and the data-permission rule, each tagged with whether it has children.
 */
package com.melravik.model.impl.executor;

import com.melravik.model.IContext;
import com.melravik.model.IExecutor;
import com.melravik.model.IPerformer;
import com.melravik.model.impl.AbstractModel;
import com.melravik.service.MelravikService;
import com.melravik.service.query.ITreeCondition;
import com.melravik.service.query.RuleCondition;
import com.melravik.web.api.IApi;

import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.context.ApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

/**
 * 树形数据：fid下的行，无子行时leaf为true
 */
@Component
public class TreeExecutor extends AbstractModel implements IExecutor {

	@Resource
	private ApplicationContext spring;
	@Resource
	private JdbcTemplate jdbcTemplate;
	@Resource
	private MelravikService melravikService;
	@Resource
	private RuleCondition ruleCondition;

	public TreeExecutor() {
		setCode("treeExecutor");
		setName("树形执行器");
	}

	@Override
	public Object execute(Map<String, Object> params, IContext context, IPerformer performer) throws Exception {
		String table = context.getEntity().getTableName();
		StringBuilder sb = new StringBuilder("select * from " + table + " where fid=?");
		for (ITreeCondition condition : spring.getBeansOfType(ITreeCondition.class).values()) {
			sb.append(condition.getCondition(params, context, performer));
		}
		sb.append(ruleCondition.getCondition(params, context, performer));
		// fid is bound as a query parameter and defaults to "0" when it is absent.
		List<Map<String, Object>> rows = jdbcTemplate.queryForList(sb.toString(), IApi.getParamString(params, "fid", "0"));
		for (Map<String, Object> row : rows) {
			// This runs one extra count query per row: leaf is true when no row in the same table
			// has this row's id as its fid. The count uses only fid, not the tree or rule
			// conditions.
			row.put("leaf", melravikService.queryForInt("select count(*) from " + table + " where fid=?", row.get("id")) == 0);
		}
		return rows;
	}
}
