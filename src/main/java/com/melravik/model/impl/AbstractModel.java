/*
 * Base class for the entity, field, method, config and node models and for the executor and
 * validator beans, holding the id, code, name, icon and leaf flag they share.
 */
package com.melravik.model.impl;

import com.melravik.model.IModel;

/**
 * 模型基类
 */
public abstract class AbstractModel implements IModel {

	private String id;

	private String code;

	private String name;

	private String iconCls;

	/**
	 * Defaults to true; DefaultNode's named constructor sets it to false so that containers are
	 * branches.
	 */
	private Boolean leaf = true;

	private String author;

	private String lastModifyTime;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIconCls() {
		return iconCls;
	}

	public void setIconCls(String iconCls) {
		this.iconCls = iconCls;
	}

	public Boolean getLeaf() {
		return leaf;
	}

	public void setLeaf(Boolean leaf) {
		this.leaf = leaf;
	}

	/**
	 * Taken from the runtime class, so a DefaultField reports "DefaultField", not "AbstractModel".
	 */
	public String getModelType() {
		return getClass().getSimpleName();
	}

	/**
	 * author and lastModifyTime have setters but no getters, so they can be set but are never read
	 * back through this class.
	 */
	public void setAuthor(String author) {
		this.author = author;
	}

	public void setLastModifyTime(String lastModifyTime) {
		this.lastModifyTime = lastModifyTime;
	}
}
