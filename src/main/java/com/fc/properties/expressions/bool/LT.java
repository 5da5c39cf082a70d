package com.fc.properties.expressions.bool;

import com.fc.properties.validated.ValidatedProperty;

public class LT extends CompareOperation<Number> {

    public LT() {
        super();
    }

    public LT(Integer left, Integer right) {
        super(left, right);
    }

    public LT(Double left, Double right) {
        super(left, right);
    }

    public LT(ValidatedProperty left, ValidatedProperty right) {
        super(left, right);
    }

    /**
     * Null unless both are set. Integer and Double values compare as doubles, so Integer 2 against
     * Double 2.5 gives true.
     */
    public void updateCalculated() {
        if (op1.hasValue() && op2.hasValue()) {
            calculated.setValue(op1.getValue().doubleValue() < op2.getValue().doubleValue());
        } else {
            calculated.setValue(null);
        }
    }

    @Override
    public String toString() {
        return "(" + op1.toString() +  " < " + op2.toString() + ")";
    }
}
