/*
 * Exposes, as an integer expression, how many elements of a watched list property equal a given
 * value. It recounts after each list change into an internal integer property, which is the
 * expression's first term.
 */
package com.fc.properties.expressions.list;

import com.fc.properties.expressions.integer.IntegerExpression;
import com.fc.properties.observable.ValueChangeListener;
import com.fc.properties.validated.ValidatedInteger;
import com.fc.properties.validated.ValidatedProperty;

import java.util.ArrayList;

public class ListCount<T> extends IntegerExpression {
	protected T countMe;
	protected ValidatedProperty<ArrayList<T>> list;
	protected ValidatedProperty<Integer> count;
	
	public ListCount(ValidatedProperty<ArrayList<T>> list, T countMe) {
		this.countMe = countMe;
		this.list = list;
		this.list.addValueChangeListener(new ValueChangeListener<ArrayList<T>>() {
			@Override
			public void valueChanged() {
				updateCount();
			}
		});
		count = new ValidatedInteger();
		updateCount();
		
		setFirstTerm(count);
	}
	
	/**
	 * Compares each element with equals, so counting a in [a, b, a] gives 2. A list property with
	 * no value gives 0.
	 */
	public void updateCount() {
		int c = 0;
		ArrayList<T> values = list.getValue();
		if(values != null) for(T t : values) {
			if(t.equals(countMe)) c++;
		}
		count.setValue(c);
	}
	
	
	
}
