/*
 * Model that also holds a list of child items of type T, which is read and replaced as a whole.
 */
package com.melravik.model;

import java.util.List;

public interface INode<T> extends IModel{
	
	public List<T> getList();

	public void setList(List<T> list);
	
	
}
