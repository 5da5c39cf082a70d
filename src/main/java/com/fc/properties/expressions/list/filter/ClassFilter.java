/*
 * Filter condition that keeps list elements whose runtime class is the given class or a subtype of
 * it.
 */
package com.fc.properties.expressions.list.filter;

import com.fc.object.FCClass;

import java.util.ArrayList;

public class ClassFilter<T extends FCClass> extends FilterCondition<T> {
	protected Class clazz;
	
	public ClassFilter(Class clazz) {
		this.clazz = clazz;
	}

	@Override
	public boolean elementMatches(T fcc) {
		// isAssignableFrom accepts subclasses as well as the exact class.
		return clazz.isAssignableFrom(fcc.getClass());
	}

	@Override
	public void previewList(ArrayList<T> list) {
		// Don't care
	}

}
