/*
 * Integer addition for expression terms: null when either operand is null, otherwise the int sum,
 * so Integer.MAX_VALUE plus 1 wraps to Integer.MIN_VALUE.
 */
package com.fc.properties.expressions.integer;

public class Plus extends com.fc.properties.expressions.Plus<Integer>{

    public Plus(Object evaluatedBy) {
        super(evaluatedBy);
    }    
    
    @Override
    protected Integer performOperator(Integer left, Integer right) {
        if(left != null && right != null) {
            return left + right;
        } else {
            return null;
        }
    }
}
