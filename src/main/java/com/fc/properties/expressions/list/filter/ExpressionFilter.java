/*
 * Filter condition that keeps an element when a boolean expression built from that element and the
 * stored expression string is true. Expressions are built the first time an element is checked and
 * are cached in two inverse maps. Each cached expression carries a shared listener, so a change in
 * its value re-runs the owning ListFilter.
 */
package com.fc.properties.expressions.list.filter;

import com.fc.object.FCClass;
import com.fc.properties.expressions.bool.BooleanExpression;
import com.fc.properties.observable.ObservableProperty;
import com.fc.properties.observable.ValueChangeListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * An expression filter filters a list be checking if each element matches an expression.
 * ExpressionFilter is lazy and objects in the list are only used to create a BooleanExpression.
 */
public class ExpressionFilter<T extends FCClass> extends FilterCondition<T> {
	/**
	 * Kept as the inverse of exp2El; each add or remove in this class updates both maps.
	 */
	protected HashMap<FCClass, BooleanExpression> el2Exp = new HashMap<FCClass, BooleanExpression>();
	protected HashMap<BooleanExpression, FCClass> exp2El = new HashMap<BooleanExpression, FCClass>();
	/**
	 * Shared by every cached expression. It passes its sourceProp to updateListFilter, which looks
	 * it up as an expression key.
	 */
	protected ValueChangeListener<Boolean> changeListener = new ValueChangeListener<Boolean>() {
		@Override
		public void valueChanged() {
			updateListFilter(sourceProp);
		}
	};
	protected String exp;
	
	public ExpressionFilter(String exp) {
		this.exp = exp;
	}

	@Override
	public void previewList(ArrayList<T> list) {
		// Remove expressions associated with deleted objects
		ArrayList<BooleanExpression> expsToDelete = new ArrayList<BooleanExpression>();
		// Keys are collected here and removed from exp2El after the loop, because removing from a
		// map while iterating its entry set would break the iteration.
		for(Map.Entry<BooleanExpression, FCClass> entry : exp2El.entrySet()) {
			if(!list.contains(entry.getValue())) {
				expsToDelete.add(entry.getKey());
				el2Exp.remove(entry.getValue());
				entry.setValue(null);
				entry.getKey().unBind();
			}
		}
		
		for(BooleanExpression exp : expsToDelete) {
			exp2El.remove(exp);
		}
	}
	
	@Override
	public boolean elementMatches(T fcc) {
		BooleanExpression matching = el2Exp.get(fcc);
		if(matching == null) {
			matching = createMatchingExpression(fcc);
			el2Exp.put(fcc, matching);
			exp2El.put(matching, fcc);
			matching.addValueChangeListener(changeListener);
		}
		return matching.getValue();
	}
	
	public void updateListFilter(ObservableProperty<Boolean> p) {
		Object fccToBeUpdated = exp2El.get(p);
		
		// If the element is still in the source list, the whole list is refiltered. Otherwise the
		// change came from a deleted element's expression, so its listener and both cache entries
		// are dropped instead.
		if(listFilter.sourceList.hasValue() && listFilter.sourceList.getValue().contains(fccToBeUpdated)) {
			listFilter.updateFilter();
		} else { // A deleted object changed value
			// unbind that object, both ends necessary
			p.removeValueChangeListener(changeListener);
			el2Exp.remove(fccToBeUpdated);
			exp2El.remove(p);
		}
	}
	
	public BooleanExpression createMatchingExpression(FCClass o) {
		try {
			return o.createMemberBooleanExpression(exp);
		} catch(Exception e) {
			e.printStackTrace();
		}
		// Reached only when building the expression threw. A constant false keeps filtering going
		// and leaves that element out.
		return new BooleanExpression(false);
	}
	
	@Override
	public void unBind() {
		super.unBind();
		
		for(Map.Entry<BooleanExpression, FCClass> entry : exp2El.entrySet()) {
			entry.getKey().unBind();
			entry.setValue(null);
		}
		exp2El.clear();
		
		for(Map.Entry<FCClass, BooleanExpression> entry : el2Exp.entrySet()) {
			entry.getValue().unBind();
			entry.setValue(null);
		}
		el2Exp.clear();
	}
	
}
