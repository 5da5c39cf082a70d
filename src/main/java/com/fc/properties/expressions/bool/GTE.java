package com.fc.properties.expressions.bool;

import com.fc.properties.validated.ValidatedProperty;

public class GTE extends CompareOperation<Number> {

    public GTE() {
        super();
    }

    public GTE(Integer left, Integer right) {
        super(left, right);
    }

    public GTE(Double left, Double right) {
        super(left, right);
    }

    public GTE(ValidatedProperty left, ValidatedProperty right) {
        super (left, right);
    }

    /**
     * Null if either operand is unset. Integer and Double values compare as doubles, so Integer 2
     * against Double 2.7 gives false.
     */
    public void updateCalculated() {
        if (! op1.hasValue() || !op2.hasValue()) {
            calculated.setValue(null);
        } else {
            calculated.setValue(op1.getValue().doubleValue() >= op2.getValue().doubleValue());
        }

    }

    @Override
    public String toString() {
        return "(" + op1.toString() + " >= " + op2.toString() + ")";
    }
}
