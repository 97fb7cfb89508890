/*
 * Escapes a value for use inside a single-quoted SQL literal: null gives "", backslashes and
 * single quotes are doubled, so O'Brien becomes O''Brien.
 */
package com.melravik.utils;

public class SQLUtils {

	/*
	 * 转为可放入SQL单引号字符串中的文本
	 * */
	public static String getValue(Object value) {
		if (value == null) {
			return "";
		}
		return value.toString().replace("\\", "\\\\").replace("'", "''");
	}
}
