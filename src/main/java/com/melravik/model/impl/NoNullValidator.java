/*
 * A required-field validator registered as a Spring bean, which ModelService.getValidator finds by
 * code.
 */
package com.melravik.model.impl;

import com.melravik.model.IContext;
import com.melravik.model.IValidator;

import java.util.Map;

import org.springframework.stereotype.Component;

/**
 * 非空校验器
 */
@Component
public class NoNullValidator extends AbstractModel implements IValidator {

	public NoNullValidator() {
		setCode(TYPE_NO_NULL);
		setName("非空");
	}

	@Override
	public boolean valid(Object value, String fieldCode, Map<String, Object> params, DefaultField field, IContext context) throws Exception {
		// Fails on null and on any value whose text is empty; whitespace such as " " passes.
		return value != null && !"".equals(value.toString());
	}

	@Override
	public String getMessage() {
		return DEFAULT_MESSAGE;
	}

	@Override
	public String getType() {
		return TYPE_NO_NULL;
	}
}
