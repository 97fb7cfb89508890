/*
 * Remembers the last paged grid SQL for each entity and user, as set by GridExecutor, and turns an
 * SQL query into CSV text whose columns are the entity's fields in order.
 */
package com.melravik.service;

import com.melravik.model.impl.DefaultField;
import com.melravik.web.api.IApi;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Resource;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

/**
 * 报表：记录用户最近的表格查询，导出为CSV
 */
@Component
public class ReportService {

	/**
	 * The key is ecode_userId; the map lives only in memory, so entries are lost on restart and
	 * grow with each distinct pair.
	 */
	private Map<String, String> sqlCache = new ConcurrentHashMap<String, String>();

	@Resource
	private JdbcTemplate jdbcTemplate;
	@Resource
	private ModelService modelService;
	@Resource
	private LanguageService languageService;

	public void setSqlBySession(String ecode, String userId, String sql) {
		sqlCache.put(ecode + "_" + userId, sql);
	}

	public String getSqlBySession(String ecode, String userId) {
		return sqlCache.get(ecode + "_" + userId);
	}

	public String createCsvBySQL(String sql, String ecode, Map<String, Object> params) {
		// The language used to translate header names defaults to zh-CN.
		String language = IApi.getParamString(params, "language", "zh-CN");
		List<DefaultField> fields = modelService.getEntity(ecode).getFields().getList();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < fields.size(); i++) {
			// Header cells are the field names translated through LanguageService, in field order.
			sb.append(i > 0 ? "," : "").append(csv(languageService.text(fields.get(i).getName(), language)));
		}
		// The header and each data row end with CRLF.
		sb.append("\r\n");
		for (Map<String, Object> row : jdbcTemplate.queryForList(sql)) {
			for (int i = 0; i < fields.size(); i++) {
				// Cells are looked up by field code in the row map; a missing or null column gives
				// an empty cell.
				Object value = row.get(fields.get(i).getCode());
				sb.append(i > 0 ? "," : "").append(csv(value == null ? "" : value.toString()));
			}
			sb.append("\r\n");
		}
		return sb.toString();
	}

	private String csv(String value) {
		// Values containing a comma, quote or line break are quoted with inner quotes doubled:
		// a"b,c becomes "a""b,c" wrapped in quotes; anything else is written unchanged.
		if (value.contains(",") || value.contains("\"") || value.contains("\n") || value.contains("\r")) {
			return "\"" + value.replace("\"", "\"\"") + "\"";
		}
		return value;
	}
}
