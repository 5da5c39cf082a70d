/*
 * Contract for the fluent Integer operations that IntegerExpression implements: arithmetic that
 * returns the expression for chaining, and comparisons that return a boolean expression. Each
 * operation takes either a raw Integer or a ValidatedProperty.
 */
package com.fc.properties.expressions.integer;

import com.fc.properties.expressions.bool.BooleanExpression;
import com.fc.properties.validated.ValidatedProperty;

public interface IntegerOperations {

    /**
     * Arithmetic methods return an IntegerExpression so further calls can chain on the result.
     */
    public IntegerExpression plus(Integer value);

    public IntegerExpression plus(ValidatedProperty<Integer> value);

    public IntegerExpression minus(Integer value);

    public IntegerExpression minus(ValidatedProperty<Integer> value);

    public IntegerExpression multiplyBy(Integer value);

    public IntegerExpression multiplyBy(ValidatedProperty<Integer> value);

    public IntegerExpression divideBy(Integer value);

    public IntegerExpression divideBy(ValidatedProperty<Integer> value);

    /**
     * Comparison methods return a BooleanExpression rather than extending the numeric chain.
     */
    public BooleanExpression isEQ(Integer value);

    public BooleanExpression isEQ(ValidatedProperty<Integer> value);

    public BooleanExpression isNEQ(Integer value);

    public BooleanExpression isNEQ(ValidatedProperty<Integer> value);

    public BooleanExpression isGT(Integer value);

    public BooleanExpression isGT(ValidatedProperty<Integer> value);

    public BooleanExpression isGTE(Integer value);

    public BooleanExpression isGTE(ValidatedProperty<Integer> value);

    public BooleanExpression isLT(Integer value);

    public BooleanExpression isLT(ValidatedProperty<Integer> value);

    public BooleanExpression isLTE(Integer value);

    public BooleanExpression isLTE(ValidatedProperty<Integer> value);
}
