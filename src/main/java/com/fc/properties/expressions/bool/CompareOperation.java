/*
 * Base for comparisons that feed a BooleanExpression from two watched operands. The constructor
 * subscribes one listener to both operands that reruns the subclass's updateCalculated. That
 * method writes the result into a ValidatedBoolean, whose own listener copies it into this
 * expression's value. The static type tests and unwrapping getters let subclasses choose how to
 * compare, and read raw, Expression or IdentifiedProperty values.
 */
package com.fc.properties.expressions.bool;

import com.fc.properties.expressions.Expression;
import com.fc.properties.expressions.doubles.DoubleExpression;
import com.fc.properties.expressions.integer.IntegerExpression;
import com.fc.properties.identified.IdentifiedProperty;
import com.fc.properties.observable.ValueChangeListener;
import com.fc.properties.validated.ValidatedBoolean;
import com.fc.properties.validated.ValidatedObject;
import com.fc.properties.validated.ValidatedProperty;

/**
 * Base class for compare operations.
 */
public abstract class CompareOperation <T> extends BooleanExpression {

    /**
     * Holds the latest comparison result and serves as this expression's first term.
     */
    protected ValidatedProperty<Boolean> calculated;
    protected ValidatedProperty<T> op1;
    protected ValidatedProperty<T> op2;
    protected ValueChangeListener<T> operandListener;
    protected ValueChangeListener<Boolean> calculatedListener;

    /**
     * Leaves every field null and registers no listeners, so nothing recomputes in this form.
     */
    public CompareOperation () {}

    /**
     * Bridge constructor to allow non observable values to be used.
     */
    @SuppressWarnings("UnusedDeclaration")
    public CompareOperation(T op1, T op2) {
        this(new ValidatedObject(op1), new ValidatedObject(op2));
    }

    @SuppressWarnings("UnusedDeclaration")
    public CompareOperation(ValidatedProperty<T> op1, ValidatedProperty<T> op2) {
        calculated = new ValidatedBoolean();
        this.op1 = op1;
        this.op2 = op2;

        operandListener = new ValueChangeListener<T>() {
            @Override
            public void valueChanged() {
                CompareOperation.this.updateCalculated();
            }
        };

        calculatedListener = new ValueChangeListener<Boolean>() {
            @Override
            public void valueChanged() {
                CompareOperation.this.setValue(calculated.getValue());
            }
        };
        // Listeners are attached before setFirstTerm and the first updateCalculated call, so the
        // initial result already travels through calculatedListener into this expression's value.
        op1.addValueChangeListener(operandListener);
        op2.addValueChangeListener(operandListener);
        calculated.addValueChangeListener(calculatedListener);
        setFirstTerm(calculated);
        updateCalculated();
    }

    protected static boolean isIntegerValue(Object arg) {
        // True for a raw Integer, an IdentifiedProperty reporting an integer value, or an
        // IntegerExpression; isDoubleValue applies the same three checks for doubles.
        return (arg instanceof Integer) || (arg instanceof IdentifiedProperty && ((IdentifiedProperty)arg).isIntegerValue()) || (arg instanceof IntegerExpression);
    }

    protected static boolean isDoubleValue(Object arg) {
        return (arg instanceof Double) || (arg instanceof IdentifiedProperty && ((IdentifiedProperty)arg).isDoubleValue()) || (arg instanceof DoubleExpression);
    }

    protected Number getNumberValue(ValidatedProperty arg) {
        // Unwraps one level: an Expression or IdentifiedProperty held as the value yields its own
        // value; otherwise the value itself is cast, so a non-Number throws ClassCastException.
        Object rts = arg.getValue();
        if (rts instanceof Expression) {
            return (Number) ((Expression)rts).getValue();
        } else if (rts instanceof IdentifiedProperty) {
            return (Number) ((IdentifiedProperty) rts).getValue();
        } else {
            return (Number) rts;
        }
    }

    protected Boolean getBooleanValue(ValidatedProperty arg) {
        Object rts = arg.getValue();
        if (rts instanceof Expression) {
            return (Boolean) ((Expression)rts).getValue();
        } else if (rts instanceof IdentifiedProperty) {
            return (Boolean) ((IdentifiedProperty)rts).getValue();
        } else {
            return (Boolean) rts;
        }
    }

    public abstract void updateCalculated();
}
