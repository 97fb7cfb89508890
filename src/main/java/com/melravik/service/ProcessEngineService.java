/*
 * Runs one entity method for a request. It resolves the entity and method codes and checks the
 * token user's permission. It then builds a context and a performer seeded with the field codes
 * and request params, and validates. Finally it runs the method's executors in order and returns
 * the last executor's result as data.
 */
package com.melravik.service;

import com.melravik.bean.ContextBean;
import com.melravik.bean.TokenBean;
import com.melravik.model.IExecutor;
import com.melravik.model.IPerformer;
import com.melravik.model.impl.DefaultEntity;
import com.melravik.model.impl.DefaultMethod;
import com.melravik.model.impl.DefaultPerformer;
import com.melravik.utils.TokenUtils;
import com.melravik.utils.Utils;
import com.melravik.web.api.IApi;

import java.util.Map;

import javax.annotation.Resource;

import org.springframework.stereotype.Component;

/**
 * 执行对象的方法：权限、校验，再依次运行执行器
 */
@Component
public class ProcessEngineService {

	@Resource
	private ModelService modelService;
	@Resource
	private UserService userService;
	@Resource
	private ValidateService validateService;

	public Map<String, Object> process(Map<String, Object> params) throws Exception {
		// e falls back to ecode, and m defaults to "grid".
		String e = IApi.getParamString(params, "e", IApi.getParamString(params, "ecode", ""));
		String m = IApi.getParamString(params, "m", "");
		if (Utils.isNull(m)) {
			m = "grid";
		}
		TokenBean user = TokenUtils.getTokenData(IApi.getParamString(params, "lingxtoken", ""));
		// A null token user and a denied function both return 40002, naming the entity and method.
		if (user == null || !userService.isAuthFunc(user.getUserId(), e, m)) {
			return IApi.getRetMap(40002, "权限不足，" + e + "-" + m);
		}
		DefaultEntity entity = modelService.getEntity(e);
		DefaultMethod method = modelService.getMethod(entity, m);
		ContextBean context = new ContextBean(user, entity, method);
		IPerformer performer = new DefaultPerformer();
		// Field codes are added first as null and the request params after, so every field exists
		// as a script variable even when it was not sent.
		performer.initField(entity.getFields().getList());
		performer.addParam(params);
		Map<String, Object> ret = IApi.getRetMap(1, "操作成功");
		// ret is passed in so validation can change it; when validation fails, it is returned as
		// it stands.
		if (!validateService.validator(params, method, context, performer, ret)) {
			return ret;
		}
		Object data = null;
		// Executors share params, context and performer, so earlier ones can add params for later
		// ones; only the last result is kept.
		for (IExecutor executor : method.getExecutors().getList()) {
			data = executor.execute(params, context, performer);
		}
		ret.put("data", data);
		return ret;
	}
}
