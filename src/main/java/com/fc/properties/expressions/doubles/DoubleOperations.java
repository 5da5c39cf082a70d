/*
 * Contract for the fluent Double operations that DoubleExpression implements: arithmetic that
 * returns the expression for chaining, and comparisons that return a boolean expression. Each
 * operation takes either a raw Double or a ValidatedProperty.
 */
package com.fc.properties.expressions.doubles;

import com.fc.properties.expressions.bool.BooleanExpression;
import com.fc.properties.validated.ValidatedProperty;

public interface DoubleOperations {

    /**
     * Arithmetic methods return a DoubleExpression so further calls can chain on the result.
     */
    public DoubleExpression plus(Double value);

    public DoubleExpression plus(ValidatedProperty<Double> value);

    public DoubleExpression minus(Double value);

    public DoubleExpression minus(ValidatedProperty<Double> value);

    public DoubleExpression multiplyBy(Double value);

    public DoubleExpression multiplyBy(ValidatedProperty<Double> value);

    public DoubleExpression divideBy(Double value);

    public DoubleExpression divideBy(ValidatedProperty<Double> value);

    /**
     * Comparison methods return a BooleanExpression rather than extending the numeric chain.
     */
    public BooleanExpression isEQ(Double value);

    public BooleanExpression isEQ(ValidatedProperty<Double> value);

    public BooleanExpression isNEQ(Double value);

    public BooleanExpression isNEQ(ValidatedProperty<Double> value);

    public BooleanExpression isGT(Double value);

    public BooleanExpression isGT(ValidatedProperty<Double> value);

    public BooleanExpression isGTE(Double value);

    public BooleanExpression isGTE(ValidatedProperty<Double> value);

    public BooleanExpression isLT(Double value);

    public BooleanExpression isLT(ValidatedProperty<Double> value);

    public BooleanExpression isLTE(Double value);

    public BooleanExpression isLTE(ValidatedProperty<Double> value);
}
