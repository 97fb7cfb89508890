/*
 * Checks request parameters against the field definitions of a method, and only when the method
 * has validation switched on. Fields are checked in list order: a required field that is empty
 * fails first, then the field's named validator, if one is registered. The first failure writes
 * code -1 and a message in the request's language (default "zh-CN") into ret and returns false;
 * true means every field passed.
 */
package com.melravik.service;

import com.melravik.model.IContext;
import com.melravik.model.IPerformer;
import com.melravik.model.IValidator;
import com.melravik.model.impl.DefaultField;
import com.melravik.model.impl.DefaultMethod;
import com.melravik.utils.Utils;
import com.melravik.web.api.IApi;

import java.util.Map;

import javax.annotation.Resource;

import org.springframework.stereotype.Component;

@Component("melravikValidateService")
public class ValidateService {

	@Resource
	private ModelService modelService;
	@Resource
	private LanguageService languageService;

	public boolean validator(Map<String, Object> params, DefaultMethod method, IContext context, IPerformer performer, Map<String, Object> ret) {
		String language = IApi.getParamString(params, "language", "zh-CN");
		// 是否检验字段
		if (method.getValidation()) {
			for (DefaultField field : method.getFields().getList()) {
				// 为空的验证
				if (field.getIsNotNull()) {
					// A missing key or a null value counts as empty.
					if (params.get(field.getCode()) == null || Utils.isNull(params.get(field.getCode()).toString())) {
						ret.put("code", -1);
						ret.put("message", field.getName() + " " + languageService.text("不可为空", language));
						return false;
					}

				}
				// 设置了字段校验器
				if (Utils.isNotNull(field.getValidator())) {
					// A validator name with no registered validator returns null, and that field
					// is then skipped.
					IValidator obj = modelService.getValidator(field.getValidator());
					if (obj != null) {
						// A validator that throws counts as failed.
						boolean b = false;
						try {
							b = obj.valid(params.get(field.getCode()), field.getValidatorParams(), params, field, context);
						} catch (Exception e) {
							e.printStackTrace();
						}
						if (!b) {
							ret.put("code", -1);
							// The validator's message is translated first, then used as a format
							// template that receives the field name.
							ret.put("message", Utils.formatString(languageService.text(obj.getMessage(), language), field.getName()));
							return false;
						}
					}
				}
			}
		}

		return true;
	}
}
