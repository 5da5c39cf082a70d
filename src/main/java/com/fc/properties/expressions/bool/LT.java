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
     * Null unless both are set. The left type decides: for Integer 2 against Double 2.5, the right
     * truncates to 2, so false.
     */
    public void updateCalculated() {
        if (op1.hasValue() && op2.hasValue()) {
            if (op1.getValue() instanceof Double) {
                calculated.setValue(op1.getValue().doubleValue() < op2.getValue().doubleValue());
            } else {
                calculated.setValue(op1.getValue().intValue() < op2.getValue().intValue());
            }
        } else {
            calculated.setValue(null);
        }
    }

    @Override
    public String toString() {
        return "(" + op1.toString() +  " < " + op2.toString() + ")";
    }
}
