/*
 * Field validator model. valid checks one value using its field code, field definition, params and
 * context, getMessage supplies the error text, and getType names the kind of validator.
 */
package com.melravik.model;

import com.melravik.model.impl.DefaultField;

import java.util.Map;

public interface IValidator extends IModel{
	
	public static String DEFAULT_MESSAGE="{}参数无效";
	
	public static String TYPE_NO_NULL="no_null";

	public boolean valid(Object value,String fieldCode,Map<String,Object> params,DefaultField field,IContext context) throws Exception;

	public String getMessage();
	
	/*
	 * 验证器类型
	 * */
	public String getType();
	
}
