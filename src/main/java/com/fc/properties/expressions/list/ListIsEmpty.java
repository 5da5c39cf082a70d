/*
 * Exposes, as a boolean expression, whether a watched list property is empty. It is recomputed
 * after each list change into an internal boolean property, which is the expression's first term.
 */
package com.fc.properties.expressions.list;

import com.fc.properties.expressions.bool.BooleanExpression;
import com.fc.properties.observable.ValueChangeListener;
import com.fc.properties.validated.ValidatedBoolean;
import com.fc.properties.validated.ValidatedProperty;

import java.util.ArrayList;

public abstract class ListIsEmpty<T> extends BooleanExpression {
	protected ValidatedProperty<ArrayList<T>> list;
	protected ValidatedProperty<Boolean> condition;
	
	public ListIsEmpty(ValidatedProperty<ArrayList<T>> list) {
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
	 * A list property with no value is reported as empty, so the condition is true.
	 */
	public void updateCondition() {
		if(list.hasValue()) {
			condition.setValue(list.getValue().isEmpty());
		} else condition.setValue(true);
	}
	
	
	
}
