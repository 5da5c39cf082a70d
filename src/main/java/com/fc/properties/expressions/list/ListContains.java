/*
 * Exposes, as a boolean expression, whether a watched list property currently holds a given value.
 * A listener on the list recomputes an internal boolean property after each change. That property
 * is installed as the expression's first term, so the expression follows the list.
 */
package com.fc.properties.expressions.list;

import com.fc.properties.expressions.bool.BooleanExpression;
import com.fc.properties.observable.ValueChangeListener;
import com.fc.properties.validated.ValidatedBoolean;
import com.fc.properties.validated.ValidatedProperty;

import java.util.ArrayList;

public abstract class ListContains<T> extends BooleanExpression {
	protected T valueToCheck;
	protected ValidatedProperty<ArrayList<T>> list;
	protected ValidatedProperty<Boolean> condition;
	
	public ListContains(ValidatedProperty<ArrayList<T>> list, T valueToCheck) {
		this.valueToCheck = valueToCheck;
		this.list = list;
		this.list.addValueChangeListener(new ValueChangeListener<ArrayList<T>>() {
			@Override
			public void valueChanged() {
				updateCondition();
			}
		});
		condition = new ValidatedBoolean();
		updateCondition();
		
		setFirstTerm(condition);
	}
	
	/**
	 * Uses the list's contains. A list property without a value is treated as not containing the
	 * value, so the result is false.
	 */
	public void updateCondition() {
		if(list.hasValue()) {
			condition.setValue(list.getValue().contains(valueToCheck));
		} else { 
			condition.setValue(false);
		}
	}
	
	
	
}
