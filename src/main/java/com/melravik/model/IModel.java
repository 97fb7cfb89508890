/*
 * Common contract for configurable models. It covers identity, code, name, icon, leaf flag and
 * model type, and adds setters for id, author, last-modify time, code and name.
 */
package com.melravik.model;

public interface IModel {
	
	public static int ID_LEN=16;
	
	public String getId();
	
	public String getCode();

	public String getName();

	public String getIconCls();
	
	public Boolean getLeaf();
	
	public String getModelType();
	
	public void setId(String id);

	public void setAuthor(String author);
	
	public void setLastModifyTime(String time);
	
	public String toString();

	public void setCode(String code);
	
	public void setName(String name);

}
