/*
 * Fluent builder for arithmetic and comparisons over Integer values, built on Expression.
 * Constructors fix the type code and names and may set an owner and an initial property. assign
 * sets the first term through setFirstTerm, and each arithmetic call passes addTerm a new operator
 * from this package that is built with this expression as its evaluator. Raw Integer overloads
 * wrap the value in a ValidatedInteger and delegate to the property overload. Comparisons leave
 * this expression unchanged and return a new boolean expression that pairs it with the operand.
 */
package com.fc.properties.expressions.integer;

import com.fc.properties.expressions.Expression;
import com.fc.properties.expressions.bool.BooleanExpression;
import com.fc.properties.expressions.bool.EQ;
import com.fc.properties.expressions.bool.GT;
import com.fc.properties.expressions.bool.GTE;
import com.fc.properties.expressions.bool.LT;
import com.fc.properties.expressions.bool.LTE;
import com.fc.properties.expressions.bool.NEQ;
import com.fc.properties.validated.ValidatedInteger;
import com.fc.properties.validated.ValidatedProperty;

public class IntegerExpression extends Expression<Integer> implements IntegerOperations {

    /**
     * belongsTo is handed to Expression unchanged; every other constructor passes null for it.
     */
    public IntegerExpression(Object belongsTo, ValidatedProperty<Integer> property) {
         super("INTEGER_EXPRESSION","Integer Expression", "Integer Expression", belongsTo, property);
    }

    public IntegerExpression(ValidatedProperty<Integer> property) {
        super("INTEGER_EXPRESSION","Integer Expression" , "Integer Expression" ,null, property);
    }

    /**
     * The raw value is wrapped in a fresh ValidatedInteger so it can serve as the initial
     * property.
     */
    public IntegerExpression(Integer value) {
        super("INTEGER_EXPRESSION","Integer Expression" , "Integer Expression", null, new ValidatedInteger(value));
    }
    
    /**
     * Uses the Expression constructor form without a property; Power relies on this form and
     * supplies its term afterwards with setFirstTerm.
     */
    public IntegerExpression() {
        super("INTEGER_EXPRESSION", "Integer Expression","Integer Expression", null);
    }

    /**
     * Wraps the raw value and delegates to the property overload, returning this so calls can
     * chain, e.g. new IntegerExpression().assign(3).plus(4).
     */
    public IntegerExpression assign(Integer value) {
        assign(new ValidatedInteger(value));
        return this;
    }

    @Override
    public IntegerExpression assign(ValidatedProperty<Integer> value) {
        setFirstTerm(value);
        return this;
    }

    @Override
    public IntegerExpression plus(Integer value) {
        plus(new ValidatedInteger(value));
        return this;
    }

    @Override
    public IntegerExpression plus(ValidatedProperty<Integer> value) {
        // The Plus operator receives this expression as evaluatedBy, and the operand property
        // becomes the term it combines; minus, multiplyBy and divideBy repeat the pattern with
        // their own operators.
        addTerm(new Plus(this), value);
        return this;
    }

    @Override
    public IntegerExpression minus(Integer value) {
        minus(new ValidatedInteger(value));
        return this;
    }

    @Override
    public IntegerExpression minus(ValidatedProperty<Integer> value) {
        addTerm(new Minus(this), value);
        return this;
    }

    @Override
    public IntegerExpression multiplyBy(Integer value) {
        multiplyBy(new ValidatedInteger(value));
        return this;
    }

    @Override
    public IntegerExpression multiplyBy(ValidatedProperty<Integer> value) {
        addTerm(new Multiply(this), value);
        return this;
    }

    @Override
    public IntegerExpression divideBy(Integer value) {
        divideBy(new ValidatedInteger(value));
        return this;
    }

    @Override
    public IntegerExpression divideBy(ValidatedProperty<Integer> value) {
        // Integer Divide yields null for a zero divisor and truncates otherwise, so dividing by 2
        // turns 7 into 3.
        addTerm(new Divide(this), value);
        return this;
    }

    @Override
    public BooleanExpression isEQ(Integer value) {
        return new EQ(this, new ValidatedInteger(value));
    }

    @Override
    public BooleanExpression isEQ(ValidatedProperty<Integer> value) {
        return new EQ(this, value);
    }

    @Override
    public BooleanExpression isNEQ(Integer value) {
        return new NEQ(this, new ValidatedInteger(value));
    }

    @Override
    public BooleanExpression isNEQ(ValidatedProperty<Integer> value) {
        return new NEQ(this, value);
    }

    @Override
    public BooleanExpression isGT(Integer value) {
        return new GT(this, new ValidatedInteger(value));
    }

    @Override
    public BooleanExpression isGT(ValidatedProperty<Integer> value) {
        return new GT(this, value);
    }

    @Override
    public BooleanExpression isGTE(Integer value) {
        return new GTE(this, new ValidatedInteger(value));
    }

    @Override
    public BooleanExpression isGTE(ValidatedProperty<Integer> value) {
        return new GTE(this, value);
    }

    @Override
    public BooleanExpression isLT(Integer value) {
        return new LT(this, new ValidatedInteger(value));
    }

    @Override
    public BooleanExpression isLT(ValidatedProperty<Integer> value) {
        return new LT(this, value);
    }

    @Override
    public BooleanExpression isLTE(Integer value) {
        return new LTE(this, new ValidatedInteger(value));
    }

    @Override
    public BooleanExpression isLTE(ValidatedProperty<Integer> value) {
        return new LTE(this, value);
    }

    @Override
    public boolean isBooleanValue() {
        return false;
    }

    @Override
    public boolean isDoubleValue() {
        return false;
    }

    @Override
    public boolean isIntegerValue() {
        return true;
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
