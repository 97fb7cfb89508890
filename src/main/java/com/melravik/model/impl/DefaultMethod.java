/*
 * An operation on an entity shown as a button: whether it validates, the view it opens, its
 * visibility, whether it needs a selected row, its button style, an optional field list of its
 * own, and the executors that carry it out.
 */
package com.melravik.model.impl;

import com.alibaba.fastjson.annotation.JSONField;
import com.melravik.model.IExecutor;

/**
 * 操作方法；执行器按代码保存，由ModelService换为同代码的执行器
 */
public class DefaultMethod extends AbstractModel {

	private boolean validation;

	private String viewUri;

	/**
	 * ModelService.getGridParams returns only methods whose visible flag is true.
	 */
	private boolean visible = true;

	private boolean currentRow;

	private String buttonType;

	/**
	 * When this is non-null and non-empty, ModelService.getEditParams shows these fields instead
	 * of the entity's.
	 */
	private DefaultNode<DefaultField> fields;

	/**
	 * ProcessEngineService runs these in list order; only their codes are persisted.
	 */
	private DefaultNode<IExecutor> executors;

	public boolean getValidation() {
		return validation;
	}

	public void setValidation(boolean validation) {
		this.validation = validation;
	}

	public String getViewUri() {
		return viewUri;
	}

	public void setViewUri(String viewUri) {
		this.viewUri = viewUri;
	}

	public boolean getVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public boolean getCurrentRow() {
		return currentRow;
	}

	public void setCurrentRow(boolean currentRow) {
		this.currentRow = currentRow;
	}

	public String getButtonType() {
		return buttonType;
	}

	public void setButtonType(String buttonType) {
		this.buttonType = buttonType;
	}

	public DefaultNode<DefaultField> getFields() {
		return fields;
	}

	public void setFields(DefaultNode<DefaultField> fields) {
		this.fields = fields;
	}

	/**
	 * Hidden from fastjson in both directions; ModelService.toJson writes the executor codes under
	 * "executors" instead, and fromJson resolves them back into the Spring beans.
	 */
	@JSONField(serialize = false, deserialize = false)
	public DefaultNode<IExecutor> getExecutors() {
		return executors;
	}

	@JSONField(serialize = false, deserialize = false)
	public void setExecutors(DefaultNode<IExecutor> executors) {
		this.executors = executors;
	}
}
