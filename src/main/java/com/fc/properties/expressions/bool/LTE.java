package com.fc.properties.expressions.bool;

import com.fc.properties.validated.ValidatedProperty;

/**
 * less than equal to operator.
 */
public class LTE extends CompareOperation<Number> {

    public LTE() {
        super();
    }

    public LTE(Integer left, Integer right) {
        super(left, right);
    }

    public LTE(Double left, Double right) {
        super(left, right);
    }

    public LTE(ValidatedProperty left, ValidatedProperty right) {
        super(left, right);
    }

    /**
     * Null unless both are set. Integer and Double values compare as doubles, so Integer 4 against
     * Double 3.9 gives false.
     */
    public void updateCalculated() {
        if (op1.hasValue() && op2.hasValue()) {
            calculated.setValue(op1.getValue().doubleValue() <= op2.getValue().doubleValue());
        } else {
            calculated.setValue(null);
        }
    }

    @Override
    public String toString() {
        return "(" + op1.toString() +  " <= " + op2.toString() + ")";
    }
}
