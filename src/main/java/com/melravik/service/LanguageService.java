/*
 * Translates display text through the tlingx_language table, looking it up by language and source
 * text.
 */
package com.melravik.service;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

@Component
public class LanguageService {

	@Resource
	private JdbcTemplate jdbcTemplate;

	/*
	 * 翻译文本，无译文时原样返回
	 * */
	public String text(Object text, String language) {
		if (text == null) {
			return null;
		}
		// The source is matched on the text's toString; if several rows match, the first one
		// returned is used.
		List<String> list = jdbcTemplate.queryForList("select target from tlingx_language where language=? and source=?", String.class,
				language, text.toString());
		// With no translation, the original text is returned, so untranslated labels still
		// display.
		return list.isEmpty() ? text.toString() : list.get(0);
	}
}
