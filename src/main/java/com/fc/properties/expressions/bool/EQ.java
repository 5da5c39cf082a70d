package com.fc.properties.expressions.bool;

import com.fc.properties.validated.ValidatedInteger;
import com.fc.properties.validated.ValidatedProperty;

public class EQ extends CompareOperation<Object> {

    public EQ() {
        super();
    }

    public EQ(Integer left, Integer right) {
        super(left, right);
    }

    public EQ(Double left, Double right) {
        super(left, right);
    }

    @SuppressWarnings("unchecked")
    public EQ(ValidatedProperty left, ValidatedProperty right) {
        super(left, right);
    }

    public EQ(Boolean right, Boolean left) {
        super(right, left);
    }

    /**
     * Both values are compared as doubles, so 2.9 and 2.1 stay distinct.
     */
    public EQ(Number right, Number left) {
        this(Double.valueOf(right.doubleValue()), Double.valueOf(left.doubleValue()));
    }

    /**
     * The left operand alone picks numeric (as doubles) or boolean comparison. Both unset gives null;
     * exactly one unset gives false.
     */
    public void updateCalculated() {
        if (op1.hasValue() && op2.hasValue()) {
            Object left = op1.getValue();
            if (isDoubleValue(left) || isIntegerValue(left)) {
                // Exact double equality, so 0.1 + 0.2 against 0.3 is false.
                calculated.setValue(getNumberValue(op1).doubleValue() == getNumberValue(op2).doubleValue());
            } else /* it must be a boolean */ {
                calculated.setValue(getBooleanValue(op1).booleanValue() == getBooleanValue(op2).booleanValue());
            }
        } else if (!op1.hasValue() && ! op2.hasValue()){
            calculated.setValue(null);
        } else {
            calculated.setValue(false);
        }
    }

    @Override
    public String toString() {
        return "(" + op1.toString() +  " == " + op2.toString() + ")";
    }
}
