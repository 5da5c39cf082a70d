/*
 * Keeps targetList equal to the elements of sourceList that pass a filter condition. The
 * constructor links the condition back to this filter, registers as a listener on the condition
 * wrapper and on the source list, and filters once. Any later change to either one recomputes the
 * whole target list.
 */
package com.fc.properties.expressions.list.filter;

import com.fc.object.FCObject;
import com.fc.properties.bindable.BindableProperty;
import com.fc.properties.observable.ValueChangeListener;

import java.util.ArrayList;

/**
 * Filters sourceList using the supplied FilterCondition.
 */
public class ListFilter<T> extends ValueChangeListener  {
	public FCObject<FilterCondition> filterCondition;
	public BindableProperty<ArrayList<T>> sourceList, targetList;
	
	public ListFilter(FilterCondition<T> filterCondition, BindableProperty<ArrayList<T>> sourceList, BindableProperty<ArrayList<T>> targetList) {
		this.filterCondition = new FCObject(filterCondition);
		this.sourceList = sourceList;
		this.targetList = targetList;
		
		filterCondition.setListFilter(this);
		init();
		updateFilter();
	}
	
	public void init() {
		filterCondition.addValueChangeListener(this);
		sourceList.addValueChangeListener(this);
	}	
	
	public void valueChanged() {
		updateFilter();
	}
	
	/**
	 * Builds a fresh list each time and calls previewList before the matching loop. A source with
	 * no value gives an empty target list.
	 */
	public void updateFilter() {
		FilterCondition filterCondition = this.filterCondition.getValue();
		
		ArrayList<T> targetList = new ArrayList<T>();
		if(this.sourceList.hasValue()) {
			ArrayList<T> array = this.sourceList.getValue();
			filterCondition.previewList(array);
			for(T element : array) {
				if(filterCondition.elementMatches(element)) {
					targetList.add(element);
				}
			}
		}
		this.targetList.setValue(targetList);
	}
	
	public void unBind() {
		filterCondition.removeValueChangeListener(this);
		filterCondition.getValue().unBind();
		sourceList.removeValueChangeListener(this);
	}

}
