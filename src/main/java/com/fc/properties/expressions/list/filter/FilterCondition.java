/*
 * Base for per-element conditions used by ListFilter, which sets listFilter and calls previewList
 * with the whole list before matching.
 */
package com.fc.properties.expressions.list.filter;

import java.util.ArrayList;

public abstract class FilterCondition<T> {
	protected ListFilter<T> listFilter;
	
	public void setListFilter(ListFilter listFilter) {
		this.listFilter = listFilter;
	}
	
	public abstract boolean elementMatches(T source);
	
	public abstract void previewList(ArrayList<T> sourceList);
	
	public void unBind() {
		
	}
}
