/*
 * Abstract subtraction node whose subclasses supply performOperator; it ranks below Multiply and
 * Divide when Expression.addTerm builds the tree.
 */
package com.fc.properties.expressions;

/**
 * This class implements an 'Minus' operator
 */
public abstract class Minus<T> extends Operator<T>{

    public Minus(Object initialValue) {
        super("MINUS", "Minus", "Subtracts two numbers", initialValue);
    }

    @Override
    public int comparedTo(Operator<T> otherOperator) {
        // Returns -1 against Multiply or Divide and 0 otherwise, so a - b - c groups as ((a - b) -
        // c).
        if (otherOperator instanceof Divide || otherOperator instanceof Multiply ){
            return -1;
        } else {
            return 0;
        }
    }

    @Override
    public String toString() {
        return "("+operand1.toString() + " - " + operand2.toString()+")";
    }

}
