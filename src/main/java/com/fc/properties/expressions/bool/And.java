/*
 * Combines two Boolean operands with logical AND as an Operator; comparedTo ranks it above Or and
 * returns 0 against anything else.
 */
package com.fc.properties.expressions.bool;

import com.fc.properties.expressions.Operator;

public class And extends Operator<Boolean> {

    public And(Object owner) {
        super("AND", "And", "Ands two booleans", owner);
    }

    protected Boolean performOperator(Boolean op1, Boolean op2) {
        // Two nulls stay null, but one null forces false whatever the other holds, so null and
        // true gives false.
        if (op1 == null && op2 == null) {
            return null;
        } else if (op1 == null) {
            return false;
        } else if (op2 == null) {
            return false;
        }
        return (op1 && op2);
    }

    public int comparedTo(Operator<Boolean> other) {
        if (other instanceof Or) {
            return 1;
        }
        return 0;
    }

    @Override
    public String toString() {
        return "(" + operand1.toString() + " & " + operand2.toString() + ")";
    }
}
