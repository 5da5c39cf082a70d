/*
 * Abstract division node whose subclasses supply performOperator; it gives Expression.addTerm its
 * precedence and prints itself in brackets.
 */
package com.fc.properties.expressions;

/**
 * This class implements an 'Divide' operator
 */
public abstract class Divide<T> extends Operator<T>{

    public Divide(Object initialValue) {
        super("DIVIDE", "Divide", "Multiplies two numbers", initialValue);
    }

    @Override
    public int comparedTo(Operator<T> otherOperator) {
        // Returns 0 against Multiply or Divide and 1 against any other operator, so division binds
        // tighter than the rest.
        if (otherOperator instanceof Divide || otherOperator instanceof Multiply ){
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public String toString() {
        return "("+operand1.toString() + " / " + operand2.toString()+")";
    }
}
