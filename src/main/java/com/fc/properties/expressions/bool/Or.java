/*
 * Combines two Boolean operands with logical OR as an Operator; comparedTo ranks it below And.
 */
package com.fc.properties.expressions.bool;

import com.fc.properties.expressions.Operator;

public class Or extends Operator<Boolean> {



    public Or(Object owner) {
        super("OR", "Or", "Ors two booleans", owner);
    }

    protected Boolean performOperator(Boolean op1, Boolean op2) {
        // Unlike And, two nulls give false and a single null yields the other operand unchanged,
        // so null or true gives true and null or false gives false.
        if (op1 == null && op2 == null) {
            return false;
        } else if (op1 == null && op2 != null) {
            return op2;
        } else if (op2 == null && op1 != null) {
            return op1;
        }
        return (op1 || op2);
    }

    public int comparedTo(Operator<Boolean> other) {
        if (other instanceof And) {
            return -1;
        }
        return 0;
    }

    @Override
    public String toString() {
        return "(" + operand1.toString() + " | " + operand2.toString() + ")";
    }
}
