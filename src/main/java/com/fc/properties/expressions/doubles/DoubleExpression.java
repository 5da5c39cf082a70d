/*
 * Fluent builder for arithmetic and comparisons over Double values, built on Expression.
 * Constructors fix the type code and names and may set an owner and an initial property. assign
 * sets the first term through setFirstTerm, and each arithmetic call passes addTerm a new operator
 * from this package that is built with this expression as its evaluator. Raw Double overloads wrap
 * the value in a ValidatedDouble and delegate to the property overload. Comparisons leave this
 * expression unchanged and return a new boolean expression that pairs it with the operand.
 */
package com.fc.properties.expressions.doubles;

import com.fc.properties.expressions.Expression;
import com.fc.properties.expressions.bool.BooleanExpression;
import com.fc.properties.expressions.bool.EQ;
import com.fc.properties.expressions.bool.GT;
import com.fc.properties.expressions.bool.GTE;
import com.fc.properties.expressions.bool.LT;
import com.fc.properties.expressions.bool.LTE;
import com.fc.properties.expressions.bool.NEQ;
import com.fc.properties.validated.ValidatedDouble;
import com.fc.properties.validated.ValidatedProperty;

public class DoubleExpression extends Expression<Double> implements DoubleOperations {

    /**
     * belongsTo is handed to Expression unchanged; every other constructor passes null for it.
     */
    public DoubleExpression(Object belongsTo, ValidatedProperty<Double> property) {
         super("DOUBLE_EXPRESSION","Double Expression", "Double Expression", belongsTo, property);
    }

    public DoubleExpression(ValidatedProperty<Double> property) {
        super("DOUBLE_EXPRESSION","Double Expression" , "Double Expression", null, property);
    }

    /**
     * The raw value is wrapped in a fresh ValidatedDouble so it can serve as the initial property.
     */
    public DoubleExpression(Double value) {
        super("DOUBLE_EXPRESSION","Double Expression" , "Double Expression", null, new ValidatedDouble(value));
    }
    
    /**
     * Uses the Expression constructor form without a property; Power relies on this form and
     * supplies its term afterwards with setFirstTerm.
     */
    public DoubleExpression() {
        super("DOUBLE_EXPRESSION", "Double Expression", "Double Expression", null);
    }

    /**
     * Wraps the raw value and delegates to the property overload, returning this so calls can
     * chain, e.g. new DoubleExpression().assign(1.5).plus(2.0).
     */
    public DoubleExpression assign(Double value) {
        assign(new ValidatedDouble(value));
        return this;
    }

    @Override
    public DoubleExpression assign(ValidatedProperty<Double> value) {
        setFirstTerm(value);
        return this;
    }

    @Override
    public DoubleExpression plus(Double value) {
        plus(new ValidatedDouble(value));
        return this;
    }

    @Override
    public DoubleExpression plus(ValidatedProperty<Double> value) {
        // The Plus operator receives this expression as evaluatedBy, and the operand property
        // becomes the term it combines; minus, multiplyBy and divideBy repeat the pattern with
        // their own operators.
        addTerm(new Plus(this), value);
        return this;
    }

    @Override
    public DoubleExpression minus(Double value) {
        minus(new ValidatedDouble(value));
        return this;
    }

    @Override
    public DoubleExpression minus(ValidatedProperty<Double> value) {
        addTerm(new Minus(this), value);
        return this;
    }

    @Override
    public DoubleExpression multiplyBy(Double value) {
        multiplyBy(new ValidatedDouble(value));
        return this;
    }

    @Override
    public DoubleExpression multiplyBy(ValidatedProperty<Double> value) {
        addTerm(new Multiply(this), value);
        return this;
    }

    @Override
    public DoubleExpression divideBy(Double value) {
        divideBy(new ValidatedDouble(value));
        return this;
    }

    @Override
    public DoubleExpression divideBy(ValidatedProperty<Double> value) {
        // Unlike the integer version, Double Divide returns Infinity or NaN for a zero divisor
        // rather than null.
        addTerm(new Divide(this), value);
        return this;
    }

    @Override
    public BooleanExpression isEQ(Double value) {
        return new EQ(this, new ValidatedDouble(value));
    }

    @Override
    public BooleanExpression isEQ(ValidatedProperty<Double> value) {
        return new EQ(this, value);
    }

    @Override
    public BooleanExpression isNEQ(Double value) {
        return new NEQ(this, new ValidatedDouble(value));
    }

    @Override
    public BooleanExpression isNEQ(ValidatedProperty<Double> value) {
        return new NEQ(this, value);
    }

    @Override
    public BooleanExpression isGT(Double value) {
        return new GT(this, new ValidatedDouble(value));
    }

    @Override
    public BooleanExpression isGT(ValidatedProperty<Double> value) {
        return new GT(this, value);
    }

    @Override
    public BooleanExpression isGTE(Double value) {
        return new GTE(this, new ValidatedDouble(value));
    }

    @Override
    public BooleanExpression isGTE(ValidatedProperty<Double> value) {
        return new GTE(this, value);
    }

    @Override
    public BooleanExpression isLT(Double value) {
        return new LT(this, new ValidatedDouble(value));
    }

    @Override
    public BooleanExpression isLT(ValidatedProperty<Double> value) {
        return new LT(this, value);
    }

    @Override
    public BooleanExpression isLTE(Double value) {
        return new LTE(this, new ValidatedDouble(value));
    }

    @Override
    public BooleanExpression isLTE(ValidatedProperty<Double> value) {
        return new LTE(this, value);
    }

    @Override
    public boolean isBooleanValue() {
        return false;
    }

    @Override
    public boolean isDoubleValue() {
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
}
