/*
 * String-valued expression built from a string, a string property, or an integer, double or
 * boolean converted to text, which can then be chained. assign replaces the first term, and plus
 * appends a concatenation term; both return this expression for further chaining. isEQ, isNEQ and
 * contains return a new comparison that has this expression as its first operand.
 */
package com.fc.properties.expressions.string;

import com.fc.properties.expressions.Expression;
import com.fc.properties.expressions.bool.BooleanExpression;
import com.fc.properties.validated.ValidatedProperty;
import com.fc.properties.validated.ValidatedString;

public class StringExpression extends Expression<String> implements StringOperations {
	public StringExpression(Object firstTerm, ValidatedProperty<String> root) {
		super("STRING_EXPRESSION", "String Expression", "String Expression", firstTerm, root);
	}
	
	public StringExpression(ValidatedProperty<String> root) {
		super("STRING_EXPRESSION", "String Expression", "String Expression", null, root);
	}

	/**
	 * Integer, double and boolean values are held through converters that supply their string
	 * forms as the root.
	 */
	public StringExpression(String val) {
		super("STRING_EXPRESSION", "String Expression", "String Expression", null, new ValidatedString(val));
	}

	public StringExpression(Integer val) {
		super("STRING_EXPRESSION", "String Expression", "String Expression", null, new StringFromInteger(val));
	}

	public StringExpression(Double val) {
		super("STRING_EXPRESSION", "String Expression", "String Expression", null, new StringFromDouble(val));
	}

	public StringExpression(Boolean bool) {
		super("STRING_EXPRESSION", "String Expression", "String Expression", null, new StringFromBoolean(bool));
	}

	public StringExpression() {
		super("STRING_EXPRESSION", "String Expression", "String Expression", null);
	}
	
	/**
	 * Each assign overload replaces the current first term with the new one and returns this
	 * expression.
	 */
	public StringExpression assign(String s) {
		assign(new ValidatedString(s));
		return this;
	}
	
	public StringExpression assign(ValidatedProperty<String> toAssign) {
		setFirstTerm(toAssign);
		return this;
	}

	public StringExpression assign(Integer i) {
		setFirstTerm(new StringFromInteger(i));
		return this;
	}

	public StringExpression assign(Double d) {
		setFirstTerm(new StringFromDouble(d));
		return this;
	}

	public StringExpression assign(Boolean b) {
		setFirstTerm(new StringFromBoolean(b));
		return this;
	}

	// Operations
	public BooleanExpression isEQ(ValidatedProperty<String> otherOp) {
		// Each comparison is returned as a new boolean expression whose first operand is this
		// expression.
		return new EQ(this, otherOp);
	}

	public BooleanExpression isEQ(String otherOp) {
		return new EQ(this, new ValidatedString(otherOp));
	}

	public BooleanExpression isNEQ(ValidatedProperty<String> otherOp) {
		return new NEQ(this, otherOp);
	}

	public BooleanExpression isNEQ(String otherOp) {
		return new NEQ(this, new ValidatedString(otherOp));
	}

	public BooleanExpression contains(ValidatedProperty<String> otherOp) {
		return new Contains(this, otherOp);
	}

	public BooleanExpression contains(String otherOp) {
		return new Contains(this, new ValidatedString(otherOp));
	}

	public StringExpression plus(String other) {
		plus(new ValidatedString(other));
		return this;
	}

	public StringExpression plus(Integer other) {
		plus(new StringFromInteger(other));
		return this;
	}

	public StringExpression plus(Double other) {
		plus(new StringFromDouble(other));
		return this;
	}

	public StringExpression plus(Boolean other) {
		plus(new StringFromBoolean(other));
		return this;
	}

	public StringExpression plus(ValidatedProperty other) {
		// The converter is chosen by the type of the property's current value; for example, a
		// property holding 3 is wrapped in StringFromInteger. A null or other-typed value adds no
		// term and returns this expression as it was.
		Object o = other.getValue();

		if(o instanceof String) addTerm(new Plus(this), other);
		else if(o instanceof Integer) addTerm(new Plus(this), new StringFromInteger(other));
		else if(o instanceof Double) addTerm(new Plus(this), new StringFromDouble(other));
		else if(o instanceof Boolean) addTerm(new Plus(this), new StringFromBoolean(other));

		return this;
	}

	/**
	 * These flags report this expression's value type to callers that branch on it; only the
	 * string flag is true.
	 */
	public boolean isStringValue() {
		return true;
	}

	public boolean isIntegerValue() { 
		return false;
	}

	public boolean isDoubleValue() { 
		return false;
	}

	public boolean isBooleanValue() { 
		return false;
	}
	
	public boolean isListValue() { 
		return false;
	}
}
