/*
 * One field of an entity or method: its code is the row-column and parameter key, along with
 * whether it is required and which validator code and parameters check it.
 */
package com.melravik.model.impl;

/**
 * 字段
 */
public class DefaultField extends AbstractModel {

	private boolean isNotNull;

	private String validator;// 校验器代码

	private String validatorParams;

	/**
	 * The getter is named getIsNotNull so that the JSON property name is isNotNull.
	 */
	public boolean getIsNotNull() {
		return isNotNull;
	}

	public void setIsNotNull(boolean isNotNull) {
		this.isNotNull = isNotNull;
	}

	public String getValidator() {
		return validator;
	}

	public void setValidator(String validator) {
		this.validator = validator;
	}

	public String getValidatorParams() {
		return validatorParams;
	}

	public void setValidatorParams(String validatorParams) {
		this.validatorParams = validatorParams;
	}
}
