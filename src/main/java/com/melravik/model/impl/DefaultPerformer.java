/*
 * A per-call parameter store that runs JavaScript through Nashorn. Entity field codes are seeded
 * as null, request parameters then overwrite them, and each script sees every parameter as a
 * variable, plus the call context as "context".
 */
package com.melravik.model.impl;

import com.melravik.model.IContext;
import com.melravik.model.IPerformer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.script.Bindings;
import javax.script.ScriptEngine;

import org.openjdk.nashorn.api.scripting.NashornScriptEngineFactory;

/**
 * 执行者：每次调用一个实例，保存字段参数，以JavaScript执行脚本
 */
public class DefaultPerformer implements IPerformer {

	private Map<String, Object> params = new HashMap<String, Object>();

	@Override
	public void initField(List<DefaultField> list) {
		for (DefaultField field : list) {
			// putIfAbsent keeps any value that was already added, so seeding after addParam does
			// not erase it.
			params.putIfAbsent(field.getCode(), null);
		}
	}

	@Override
	public Object executeScript(String script, IContext context) throws Exception {
		// A fresh engine and fresh bindings are made on each call, so variables defined by one
		// script do not carry over to the next.
		ScriptEngine engine = new NashornScriptEngineFactory().getScriptEngine();
		Bindings bindings = engine.createBindings();
		// The bindings receive a copy of params, so script assignments do not change this map; a
		// parameter named "context" is replaced by the context object.
		bindings.putAll(params);
		bindings.put("context", context);
		return engine.eval(script, bindings);
	}

	@Override
	public void addParam(String code, Object value) {
		params.put(code, value);
	}

	@Override
	public void addParam(Map<String, Object> params) {
		this.params.putAll(params);
	}
}
