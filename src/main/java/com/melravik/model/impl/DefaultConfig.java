/*
 * A model config whose queryField holds the query-bar definitions as JSON text;
 * ModelService.getGridParams parses it from the entity's first config.
 */
package com.melravik.model.impl;

/**
 * 对象配置，queryField为查询栏位JSON，如[{"field":"name","where":" and name like '%${name}%'"}]
 */
public class DefaultConfig extends AbstractModel {

	private String queryField;

	public String getQueryField() {
		return queryField;
	}

	public void setQueryField(String queryField) {
		this.queryField = queryField;
	}
}
