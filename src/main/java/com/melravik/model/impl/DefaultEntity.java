/*
 * Describes one data object: the table it maps to, an extra SQL condition, a data-permission rule,
 * and node lists of its fields, methods and configs. ModelService stores it as JSON and
 * re-attaches the executor beans on load. The executors query tableName, and the rule is turned
 * into SQL by ModelService.getRuleDataAuth.
 */
package com.melravik.model.impl;

/**
 * 数据对象：表、字段、方法、配置与数据权限规则
 */
public class DefaultEntity extends AbstractModel {

	/**
	 * Concatenated into the SELECT statements built by the executors and by
	 * ModelService.getEditParams.
	 */
	private String tableName;

	private String script;// 附加的SQL条件

	/**
	 * May contain {currentUser}, {currentRoleOrg} and {currentRole}; if it is empty or null,
	 * getRuleDataAuth adds no condition.
	 */
	private String rule;// 数据权限规则

	private DefaultNode<DefaultField> fields;

	private DefaultNode<DefaultMethod> methods;

	private DefaultNode<DefaultConfig> configs;

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public String getScript() {
		return script;
	}

	public void setScript(String script) {
		this.script = script;
	}

	public String getRule() {
		return rule;
	}

	public void setRule(String rule) {
		this.rule = rule;
	}

	public DefaultNode<DefaultField> getFields() {
		return fields;
	}

	public void setFields(DefaultNode<DefaultField> fields) {
		this.fields = fields;
	}

	public DefaultNode<DefaultMethod> getMethods() {
		return methods;
	}

	public void setMethods(DefaultNode<DefaultMethod> methods) {
		this.methods = methods;
	}

	public DefaultNode<DefaultConfig> getConfigs() {
		return configs;
	}

	public void setConfigs(DefaultNode<DefaultConfig> configs) {
		this.configs = configs;
	}
}
