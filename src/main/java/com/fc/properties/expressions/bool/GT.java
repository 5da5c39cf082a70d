package com.fc.properties.expressions.bool;

import com.fc.properties.validated.ValidatedProperty;

public class GT extends CompareOperation<Number> {

    public GT() {
        super();
    }

    public GT(Integer left, Integer right) {
        super(left, right);
    }

    public GT(Double left, Double right) {
        super(left, right);
    }

    public GT(ValidatedProperty left, ValidatedProperty right) {
        super(left, right);
    }

    /**
     * Null if either value is null. Integer and Double values compare as doubles, so Integer 3
     * against Double 3.5 gives false.
     */
    public void updateCalculated() {
        if (op1.getValue() == null || op2.getValue() == null) {
            calculated.setValue(null);
        } else {
            calculated.setValue(op1.getValue().doubleValue() > op2.getValue().doubleValue());
        }

    }

    @Override
    public String toString() {
        return "(" + op1.toString() +  " > " + op2.toString() + ")";
    }
}
