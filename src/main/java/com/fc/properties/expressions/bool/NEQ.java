/*
 * Reports whether two operands differ, mirroring EQ. With both set, the left value decides between
 * a numeric comparison as doubles and a Boolean one; both unset gives null and exactly one set
 * gives true.
 */
package com.fc.properties.expressions.bool;

import com.fc.properties.validated.ValidatedProperty;

public class NEQ extends CompareOperation<Object> {
    public NEQ() {
        super();
    }

    /**
     * Numbers are passed unconverted.
     */
    public NEQ(Number left, Number right) {
        super(left, right);
    }

    public NEQ(Double left, Double right) {
        super(left, right);
    }

    public NEQ(Boolean left, Boolean right) {
        super(left, right);
    }

    @SuppressWarnings("unchecked")
    public NEQ(ValidatedProperty left, ValidatedProperty right) {
        super(left, right);
    }

    public void updateCalculated() {
        if (op1.hasValue() && op2.hasValue()) {
            Object left = op1.getValue();
            if (isDoubleValue(left) || isIntegerValue(left)) {
                // Both sides convert to double, so Integer 3 against Double 3.0 compares 3.0 with
                // 3.0 and gives false.
                calculated.setValue(getNumberValue(op1).doubleValue() != getNumberValue(op2).doubleValue());
            } else /* it must be a boolean */ {
                calculated.setValue(getBooleanValue(op1).booleanValue() != getBooleanValue(op2).booleanValue());
            }
        } else if (! op1.hasValue() && !  op2.hasValue())  {
            calculated.setValue(null);
        } else {
            // For example, left 5 with right unset counts as different.
            calculated.setValue(true);
        }
    }

    @Override
    public String toString() {
        return "(" + op1.toString() +  " != " + op2.toString() + ")";
    }
}
