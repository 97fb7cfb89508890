/*
 * Loads and saves entity models stored as JSON in tlingx_model by code, and assembles what the UI
 * and the engine need from them. Executors are Spring beans, so toJson replaces each method's
 * executors with their codes and fromJson maps those codes back to the bean instances; every load
 * and clone goes through fromJson. Method lookup merges the entity's own methods with the
 * DefaultMethod beans. getRuleDataAuth turns an entity's rule into an SQL condition for the
 * current user.
 */
package com.melravik.service;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.melravik.bean.UserBean;
import com.melravik.model.IExecutor;
import com.melravik.model.IValidator;
import com.melravik.model.impl.DefaultEntity;
import com.melravik.model.impl.DefaultMethod;
import com.melravik.model.impl.DefaultNode;
import com.melravik.utils.SQLUtils;
import com.melravik.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.context.ApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

/**
 * 模型以JSON保存在tlingx_model中，方法的执行器按代码保存
 */
@Component
public class ModelService {

	@Resource
	private JdbcTemplate jdbcTemplate;

	@Resource
	private ApplicationContext spring;

	public DefaultEntity getEntity(String code) {
		List<String> list = jdbcTemplate.queryForList("select content from tlingx_model where code=?", String.class, code);
		// An unknown code returns null.
		return list.isEmpty() ? null : fromJson(JSON.parseObject(list.get(0)));
	}

	public void save(DefaultEntity entity) {
		String content = toJson(entity).toJSONString();
		// Updates first and inserts only when no row has this code, so saving an existing code
		// replaces its content.
		if (jdbcTemplate.update("update tlingx_model set content=? where code=?", content, entity.getCode()) == 0) {
			jdbcTemplate.update("insert into tlingx_model(code,content) values(?,?)", entity.getCode(), content);
		}
	}

	public DefaultEntity clone(DefaultEntity entity) {
		// A deep copy through a JSON round trip; the executors in the copy are the same Spring
		// bean instances.
		return fromJson(toJson(entity));
	}

	/*
	 * 对象自身的方法，否则为同代码的默认方法
	 * */
	public DefaultMethod getMethod(DefaultEntity entity, String code) {
		// Searches the merged list from getMethods, so an entity's own method wins over a bean
		// with the same code; no match returns null.
		for (DefaultMethod method : getMethods(entity)) {
			if (code.equals(method.getCode())) {
				return method;
			}
		}
		return null;
	}

	public Map<String, Object> getGridParams(DefaultEntity entity, Map<String, Object> params) {
		Map<String, Object> ret = new HashMap<String, Object>();
		ret.put("code", entity.getCode());
		ret.put("name", entity.getName());
		ret.put("fields", entity.getFields().getList());
		List<DefaultMethod> methods = new ArrayList<DefaultMethod>();
		for (DefaultMethod method : getMethods(entity)) {
			if (method.getVisible()) {
				methods.add(method);
			}
		}
		ret.put("methods", methods);
		// Expects at least one config; the first config's queryField is parsed, and an empty or
		// null value gives an empty JSON array.
		String queryField = entity.getConfigs().getList().get(0).getQueryField();
		ret.put("queryField", Utils.isNull(queryField) ? new JSONArray() : JSON.parse(queryField));
		return ret;
	}

	public Map<String, Object> getEditParams(DefaultEntity entity, String m, String eid, Map<String, Object> params) {
		Map<String, Object> ret = new HashMap<String, Object>();
		DefaultMethod method = getMethod(entity, m);
		ret.put("method", method);
		// Uses the method's own fields only when it has a non-empty list; a missing method or an
		// empty list falls back to the entity's fields.
		boolean own = method != null && method.getFields() != null && !method.getFields().getList().isEmpty();
		ret.put("fields", own ? method.getFields().getList() : entity.getFields().getList());
		// row is set only when eid is non-empty, and it is null when no record has that id.
		if (Utils.isNotNull(eid)) {
			List<Map<String, Object>> rows = jdbcTemplate.queryForList("select * from " + entity.getTableName() + " where id=?", eid);
			ret.put("row", rows.isEmpty() ? null : rows.get(0));
		}
		return ret;
	}

	public IValidator getValidator(String code) {
		// Scans the IValidator beans; the first one whose code matches is returned, and none gives
		// null.
		for (IValidator validator : spring.getBeansOfType(IValidator.class).values()) {
			if (code.equals(validator.getCode())) {
				return validator;
			}
		}
		return null;
	}

	/*
	 * 数据权限条件：{currentUser}为当前用户id，{currentRoleOrg}、{currentRole}为其机构与角色id列表
	 * */
	public String getRuleDataAuth(DefaultEntity entity, UserBean user) {
		if (Utils.isNull(entity.getRule())) {
			return "";
		}
		// Each value is escaped by SQLUtils. Example: the rule "creator={currentUser} or org_id in
		// {currentRoleOrg}" for user u1 with orgIds "o1,o2" becomes " and (creator='u1' or org_id
		// in ('o1','o2'))".
		String rule = entity.getRule().replace("{currentUser}", "'" + SQLUtils.getValue(user.getUserId()) + "'")
				.replace("{currentRoleOrg}", sqlList(user.getOrgIds())).replace("{currentRole}", sqlList(user.getRoleIds()));
		return " and (" + rule + ")";
	}

	private String sqlList(String ids) {
		StringBuilder sb = new StringBuilder("(");
		// Splitting an empty string gives one empty item, so null or empty ids produce "('')" and
		// the IN list still has an element.
		for (String id : (ids == null ? "" : ids).split(",")) {
			// The builder holds only "(" until the first item is added, so the length check puts a
			// comma before every item except the first.
			sb.append(sb.length() > 1 ? "," : "").append("'").append(SQLUtils.getValue(id)).append("'");
		}
		return sb.append(")").toString();
	}

	private List<DefaultMethod> getMethods(DefaultEntity entity) {
		// Copies the entity's list so that adding bean methods does not change the model.
		List<DefaultMethod> list = new ArrayList<DefaultMethod>(entity.getMethods().getList());
		// Example: the entity has "grid" and the beans are "grid" and "add"; the result is the
		// entity's grid followed by the bean's add.
		for (DefaultMethod method : spring.getBeansOfType(DefaultMethod.class).values()) {
			boolean found = false;
			for (DefaultMethod m : list) {
				if (m.getCode().equals(method.getCode())) {
					found = true;
					break;
				}
			}
			if (!found) {
				list.add(method);
			}
		}
		return list;
	}

	private JSONObject toJson(DefaultEntity entity) {
		// JSON.toJSON leaves out executors because of their JSONField annotation.
		JSONObject json = (JSONObject) JSON.toJSON(entity);
		List<DefaultMethod> methods = entity.getMethods().getList();
		JSONArray array = json.getJSONObject("methods").getJSONArray("list");
		// Index i in the JSON array matches index i in methods, because both come from the same
		// list in order.
		for (int i = 0; i < methods.size(); i++) {
			List<String> codes = new ArrayList<String>();
			if (methods.get(i).getExecutors() != null) {
				for (IExecutor executor : methods.get(i).getExecutors().getList()) {
					codes.add(executor.getCode());
				}
			}
			// A method without executors is stored with an empty code list.
			array.getJSONObject(i).put("executors", codes);
		}
		return json;
	}

	private DefaultEntity fromJson(JSONObject json) {
		DefaultEntity entity = json.toJavaObject(DefaultEntity.class);
		JSONArray array = json.getJSONObject("methods").getJSONArray("list");
		Map<String, IExecutor> executors = new HashMap<String, IExecutor>();
		// An index from code to bean; if two beans share a code, whichever comes later in
		// iteration wins.
		for (IExecutor executor : spring.getBeansOfType(IExecutor.class).values()) {
			executors.put(executor.getCode(), executor);
		}
		for (int i = 0; i < array.size(); i++) {
			DefaultNode<IExecutor> node = new DefaultNode<IExecutor>("执行器");
			JSONArray codes = array.getJSONObject(i).getJSONArray("executors");
			// A missing "executors" key gives an empty node; a code with no matching bean adds
			// null.
			for (int j = 0; codes != null && j < codes.size(); j++) {
				node.getList().add(executors.get(codes.getString(j)));
			}
			// Relies on toJavaObject keeping the methods in the same order as the JSON array.
			entity.getMethods().getList().get(i).setExecutors(node);
		}
		return entity;
	}
}
