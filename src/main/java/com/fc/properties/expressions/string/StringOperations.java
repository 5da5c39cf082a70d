/*
 * Operations a string expression offers: equality, inequality and substring tests that produce
 * boolean expressions, and concatenation with strings, numbers, booleans or properties that yields
 * a string expression. StringExpression implements all of them and returns itself from each plus,
 * so calls can be chained.
 */
package com.fc.properties.expressions.string;

import com.fc.properties.expressions.bool.BooleanExpression;
import com.fc.properties.validated.ValidatedProperty;

public interface StringOperations {
	
	// Eq and NEQ
	public BooleanExpression isEQ(ValidatedProperty<String> otherOp);
	public BooleanExpression isEQ(String otherOp);
	public BooleanExpression isNEQ(ValidatedProperty<String> otherOp);
	public BooleanExpression isNEQ(String otherOp);
	
	// Substring
	public BooleanExpression contains(ValidatedProperty<String> otherOp);
	public BooleanExpression contains(String otherOp);
	
	// Plus
	public StringExpression plus(String other);
	public StringExpression plus(Integer other);
	public StringExpression plus(Double other);
	public StringExpression plus(Boolean other);
	public StringExpression plus(ValidatedProperty<String> other);
	
}
