/*
 * Abstract multiplication node whose subclasses supply performOperator; it ranks with Divide above
 * all others when Expression.addTerm builds the tree.
 */
package com.fc.properties.expressions;

/**
 * This class implements an 'Multiply' operator
 */
public abstract class Multiply<T> extends Operator<T>{

    public Multiply(Object initialValue) {
        super("MULTIPLY", "Multiply", "Multiplies two numbers", initialValue);
    }

    @Override
    public int comparedTo(Operator<T> otherOperator) {
        // Ties with Multiply or Divide and outranks any other operator, so in a + b * c the
        // product takes b as its left operand.
        if (otherOperator instanceof Divide || otherOperator instanceof Multiply){
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public String toString() {
        return "("+operand1.toString() + " * " + operand2.toString()+")";
    }

}
