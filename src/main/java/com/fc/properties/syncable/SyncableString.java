/*
 * SyncableString is a String property that can be bound to another SyncableString or to a
 * StringExpression, and that builds string and boolean expressions from itself. The overridden
 * create methods give the SyncableProperty base the String-specific pieces it needs: validated and
 * bindable value objects, an expression type, an acceptable-values list and a comparator. Int,
 * double and boolean inputs are wrapped in validated properties and passed through
 * StringFromInteger, StringFromDouble or StringFromBoolean before they are bound or concatenated.
 * Comparison methods return EQ, NEQ or Contains nodes that pair this property with the other
 * operand.
 */
package com.fc.properties.syncable;

import com.fc.properties.bindable.BindableConditions;
import com.fc.properties.bindable.BindableProperty;
import com.fc.properties.bindable.BindableString;
import com.fc.properties.expressions.Expression;
import com.fc.properties.expressions.bool.BooleanExpression;
import com.fc.properties.expressions.string.Contains;
import com.fc.properties.expressions.string.EQ;
import com.fc.properties.expressions.string.NEQ;
import com.fc.properties.expressions.string.Plus;
import com.fc.properties.expressions.string.StringExpression;
import com.fc.properties.expressions.string.StringFromBoolean;
import com.fc.properties.expressions.string.StringFromDouble;
import com.fc.properties.expressions.string.StringFromInteger;
import com.fc.properties.expressions.string.StringOperations;
import com.fc.properties.validated.ValidatedBoolean;
import com.fc.properties.validated.ValidatedDouble;
import com.fc.properties.validated.ValidatedInteger;
import com.fc.properties.validated.ValidatedProperty;
import com.fc.properties.validated.ValidatedString;

import java.util.ArrayList;
import java.util.Comparator;

/**
 * SyncableString is a string wrapper that is capable of being binded to other strings or expressions of string calculations.
 *
 */
public class SyncableString extends SyncableProperty<String> implements StringOperations {

	/**
	 * Orders strings with String.compareTo, so the order is lexicographic by UTF-16 code unit and
	 * "B" sorts before "a". A null on either side throws NullPointerException.
	 */
	private static final Comparator<String> DEFAULT_COMPARATOR = new Comparator<String>() {
		@Override
		public int compare(String o1, String o2) {
			return o1.compareTo(o2);
		}
	};

	public SyncableString()
	{
	}

	public SyncableString(String value)
	{
		super(value);
	}

	/**
	 * Boxes the int into a ValidatedInteger and passes it to the ValidatedProperty constructor,
	 * which binds through StringFromInteger instead of storing text.
	 */
	public SyncableString(int value)
	{
		this((new ValidatedInteger(value)));
	}

	public SyncableString(double value)
	{
		this((new ValidatedDouble(value)));
	}

	public SyncableString(boolean value)
	{
		this((new ValidatedBoolean(value)));
	}

	/**
	 * The converter is chosen once, from the runtime type of the wrapped value at construction. A
	 * null value or an unlisted type matches no branch, so bind is never called.
	 */
	public SyncableString(ValidatedProperty value)
	{
		Object validatedValue = value.getValue();
		if(validatedValue instanceof String)
		{
			bind(value);
		}
		else if(validatedValue instanceof Double)
		{
			bind(new StringFromDouble(value));
		}
		else if(validatedValue instanceof Integer)
		{
			bind(new StringFromInteger(value));
		}
		else if(validatedValue instanceof Boolean)
		{
			bind(new StringFromBoolean(value));
		}
	}

	public SyncableString(String minimum, String maximum, String acceptableValues, Object defaultValue) {
		super(minimum, maximum, acceptableValues, defaultValue);
	}

	@Override
	protected ValidatedProperty<String> createRequestedValueObject()
	{
		return new ValidatedString();
	}

	@Override
	protected BindableProperty<String> createMinMaxValueObject(String value)
	{
		return new BindableString(value);
	}

	@Override
	protected Expression createNewExpression()
	{
		return new StringExpression();
	}
	
	public SyncableString bind(SyncableString otherSyncField)
	{
		return (SyncableString)super.bind(otherSyncField);
	}
	
	public SyncableString bindBidirectional(SyncableString otherSyncField)
	{
		// Passing true to the base bind is the only difference from the one-way bind above.
		return (SyncableString)super.bind(otherSyncField,true);
	}
	
	public SyncableString bind(StringExpression expression)
	{
		return (SyncableString)super.bind(expression);
	}

	@Override
	protected ValidatedProperty<String> createObservableProperty(String value) {
		return new ValidatedString(value);
	}

	@Override
	public boolean isIntegerValue() {
		return false;
	}

	@Override
	protected ArrayList<String> createAcceptableValues() {
		return new ArrayList<String>();
	}

	@Override
	public boolean isDoubleValue() {
		return false;
	}

	@Override
	public boolean isBooleanValue() {
		return false;
	}

	@Override
	public boolean isListValue() { return false; }

	@Override
	public boolean isStringValue() { return true; }

	@Override
	protected BindableConditions<String> createBindableConditions() {
		// The trailing {} creates an anonymous subclass of BindableConditions tied to this
		// property.
		return new BindableConditions<String>(this) {};
	}

	@Override
	protected Comparator<String> createValidationComparator() {
		return DEFAULT_COMPARATOR;
	}

	@Override
	public StringExpression plus(String value) {
		// Wraps the literal in a ValidatedString, so plus(ValidatedProperty) takes its String
		// branch.
		return plus(new ValidatedString(value));
	}
	@Override
	public StringExpression plus(Integer value) {
		return plus(new StringFromInteger(value));
	}
	@Override
	public StringExpression plus(Double value) {
		return plus(new StringFromDouble(value));
	}
	@Override
	public StringExpression plus(Boolean value) {
		return plus(new StringFromBoolean(value));
	}

	/**
	 * The operand is converted according to its current value type. For example, a property
	 * holding 5 is wrapped in StringFromInteger, and addTerm then joins it to a new Plus node
	 * rooted at this. A null value or any other type returns null.
	 */
	@Override
	public StringExpression plus(ValidatedProperty value) {
		Object validatedValue = value.getValue();
		if(validatedValue instanceof String)
		{
			return (StringExpression) addTerm(new Plus(this),value);
		}
		else if(validatedValue instanceof Integer)
		{
			return (StringExpression) addTerm(new Plus(this),new StringFromInteger(value));
		}
		else if(validatedValue instanceof Double)
		{
			return (StringExpression) addTerm(new Plus(this),new StringFromDouble(value));
		}
		else if(validatedValue instanceof Boolean)
		{
			return (StringExpression) addTerm(new Plus(this),new StringFromBoolean(value));
		}
		return null;
	}

	@Override
	public BooleanExpression isEQ(ValidatedProperty<String> value) {
		// Builds a BooleanExpression node rather than comparing now; the String overloads wrap the
		// literal in ValidatedString first.
		return new EQ(this,value);
	}

	@Override
	public BooleanExpression isEQ(String value) {
		return new EQ(this,new ValidatedString(value));
	}

	@Override
	public BooleanExpression isNEQ(ValidatedProperty<String> value) {
		return new NEQ(this,value);
	}

	@Override
	public BooleanExpression isNEQ(String value) {
		return new NEQ(this,new ValidatedString(value));
	}

	@Override
	public BooleanExpression contains(ValidatedProperty<String> value) {
		return new Contains(this,value);
	}

	@Override
	public BooleanExpression contains(String value) {
		return new Contains(this,new ValidatedString(value));
	}
}
