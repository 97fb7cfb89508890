/*
 * Row formatter picked by its ecode and applied either to one grid row or to a whole list of rows.
 */
package com.melravik.model;

import java.util.List;
import java.util.Map;

public interface IGridRowsFomat {
	
	Map<String,Object> format(Map<String,Object> row);
	
	List<Map<String,Object>> format(List<Map<String,Object>> rows);
	
	public String ecode();
	
}
