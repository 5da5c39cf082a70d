/*
 * Makes a Boolean-valued SyncableProperty by overriding the base class's protected factory methods
 * with Boolean versions, and adds typed bind overloads and And/Or operations. Every bind overload
 * ends in the base bind and casts the result back to SyncableBoolean, so calls can be chained. The
 * and/or methods build expression terms through the base addTerm with this property as the first
 * operand. A literal argument is first wrapped in a ValidatedBoolean.
 */
package com.fc.properties.syncable;

import com.fc.properties.bindable.BindableBoolean;
import com.fc.properties.bindable.BindableConditions;
import com.fc.properties.bindable.BindableProperty;
import com.fc.properties.expressions.Expression;
import com.fc.properties.expressions.bool.And;
import com.fc.properties.expressions.bool.BooleanExpression;
import com.fc.properties.expressions.bool.BooleanOperations;
import com.fc.properties.expressions.bool.Or;
import com.fc.properties.validated.ValidatedBoolean;
import com.fc.properties.validated.ValidatedProperty;

import java.util.ArrayList;
import java.util.Comparator;

/**
 * This class defines a synchronizable object whose values are of type
 * 'Boolean'.<br>
 * <br>
 * All of the functionality provided by {@link SyncableProperty} is available,
 * as well as the operations {@link And} and {@link Or}.
 *
 */
public class SyncableBoolean extends
		SyncableProperty<Boolean> implements
		BooleanOperations {

	/**
	 * Shared by all instances. Boolean.compareTo orders false before true, so compare(false, true)
	 * is negative, and a null first argument throws NullPointerException.
	 */
	private static final Comparator<Boolean> DEFAULT_COMPARATOR = new Comparator<Boolean>() {
		@Override
		public int compare(Boolean arg0, Boolean arg1) {
			return arg0.compareTo(arg1);
		}
	};

	public SyncableBoolean() {
		super();
	}

	public SyncableBoolean(Boolean value) {
		super(value);
	}

	public SyncableBoolean(String serviceName, String funcName,
			String returnValue, Object args) {
		super(serviceName, funcName,
				returnValue, args);
	}

	@Override
	protected ValidatedProperty<Boolean> createRequestedValueObject() {
		return new ValidatedBoolean();
	}

	@Override
	protected BindableProperty<Boolean> createMinMaxValueObject(
			Boolean value) {
		return new BindableBoolean(value);
	}

	@Override
	protected BindableConditions<Boolean> createBindableConditions() {
		// An empty anonymous subclass of BindableConditions tied to this property; a new one is
		// made on each call.
		return new BindableConditions<Boolean>(this) {
		};
	}

	@Override
	protected Expression createNewExpression() {
		return new BooleanExpression();
	}

	/**
	 * Binds to a new SyncableBoolean holding the literal, so flag.bind(true) makes this property
	 * follow a fresh property whose value is true.
	 */
	public SyncableBoolean bind(boolean value) {
		return bind(new SyncableBoolean(value));
	}

	public SyncableBoolean bind(SyncableBoolean other) {
		return (SyncableBoolean) super.bind(other);
	}

	/**
	 * Differs from bind(SyncableBoolean) only by passing true as the base bind's second argument.
	 */
	public SyncableBoolean bindBidirectional(SyncableBoolean other) {
		return (SyncableBoolean) super.bind(other, true);
	}

	/**
	 * Binds the value of this property to the value defined by expression.
	 *
	 * @param expression
	 */
	public SyncableBoolean bind(BooleanExpression expression) {
		return (SyncableBoolean) super.bind(expression);
	}

	@Override
	protected ValidatedProperty<Boolean> createObservableProperty(
			Boolean value) {
		return new ValidatedBoolean(value);
	}

	@Override
	protected ArrayList<Boolean> createAcceptableValues() {
		return new ArrayList<Boolean>();
	}

	@Override
	protected Comparator<Boolean> createValidationComparator() {
		return DEFAULT_COMPARATOR;
	}

	/**
	 * Of the five type flags, only this one returns true in this class.
	 */
	@Override
	public boolean isBooleanValue() {
		return true;
	}

	@Override
	public boolean isIntegerValue() {
		return false;
	}

	@Override
	public boolean isStringValue() {
		return false;
	}

	@Override
	public boolean isListValue() {
		return false;
	}

	@Override
	public BooleanExpression and(boolean value) {
		return and(new ValidatedBoolean(value));
	}

	@Override
	public BooleanExpression and(ValidatedProperty<Boolean> value) {
		// Makes an And term with this property as first operand and hands it to addTerm with
		// value; flag.and(true) arrives here with a ValidatedBoolean holding true and passes
		// And(flag) and that operand.
		return (BooleanExpression) addTerm(new And(this), value);
	}

	@Override
	public BooleanExpression or(boolean value) {
		return or(new ValidatedBoolean(value));
	}

	@Override
	public BooleanExpression or(ValidatedProperty<Boolean> value) {
		return (BooleanExpression) addTerm(new Or(this), value);
	}

	public BooleanExpression getBoundBooleanExpression() {
		return (BooleanExpression) getBoundExpression();
	}

	@Override
	public boolean isDoubleValue() {
		return false;
	}

}
