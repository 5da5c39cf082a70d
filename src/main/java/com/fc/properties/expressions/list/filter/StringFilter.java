/*
 * Filter condition that keeps an element when the text of any of its properties contains the
 * filter string, ignoring case. Without a name list, all of the element's properties are searched;
 * with one, only the named properties that exist are searched.
 */
package com.fc.properties.expressions.list.filter;

import com.fc.object.FCClass;
import com.fc.object.FCList;
import com.fc.properties.identified.IdentifiedProperty;

import java.util.ArrayList;

public class StringFilter<T extends FCClass> extends FilterCondition<T> {
	protected String filterString;
	protected ArrayList<String> filterPropertyNames;
	public StringFilter(String filter) {
		filterString = filter.toLowerCase();
	}
	public StringFilter(String filter, ArrayList<String> propertyNames) {
		filterString = filter.toLowerCase();
		filterPropertyNames = propertyNames;
	}
	
	@Override
	public boolean elementMatches(T source) {
		FCList filterList;
		if(filterPropertyNames == null) {
			filterList = source.properties;
		} else {
			ArrayList<IdentifiedProperty> propList = new ArrayList<IdentifiedProperty>();
			
			for(String name : filterPropertyNames) {
				IdentifiedProperty ip = source.getProperty(name);
				if(ip != null) propList.add(ip);
			}
			
			filterList = new FCList<>();
			filterList.setValue(propList);
		}
		
		// Both sides are lower-cased, so filter "Ab" matches a property whose value is "CAB".
		// Properties without a value are skipped, and an element with no match gives false.
		for(IdentifiedProperty prop : (ArrayList<IdentifiedProperty>)filterList.getValue()) {
			if(prop.hasValue()) {
				String strVal = prop.getValue().toString();
				if(strVal.toLowerCase().contains(filterString)) return true;
			}
		}
		
		return false;
	}
	
	public void setFilterString(String filterString) {
		// Matching compares against lower-cased values
		this.filterString = filterString == null ? null : filterString.toLowerCase();
	}

	@Override
	public void previewList(ArrayList<T> sourceList) {
		// Pre-fetching not needed
	}

}
