/*
 * A named container whose list holds child items; it is used for an entity's fields, methods and
 * configs and for a method's executors.
 */
package com.melravik.model.impl;

import com.melravik.model.INode;

import java.util.ArrayList;
import java.util.List;

/**
 * 节点：名称与子项列表
 */
public class DefaultNode<T> extends AbstractModel implements INode<T> {

	/**
	 * Starts as an empty list, so callers such as ModelService.fromJson can add to a new node
	 * straight away.
	 */
	private List<T> list = new ArrayList<T>();

	public DefaultNode() {
	}

	/**
	 * Named nodes are branches, so leaf becomes false; the no-argument constructor keeps the
	 * inherited true.
	 */
	public DefaultNode(String name) {
		this.setName(name);
		this.setLeaf(false);
	}

	public List<T> getList() {
		return list;
	}

	public void setList(List<T> list) {
		this.list = list;
	}
}
