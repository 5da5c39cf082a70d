/*
 * Integer subtraction for expression terms: null when either operand is null, otherwise left minus
 * right, which wraps around on int overflow.
 */
package com.fc.properties.expressions.integer;

public class Minus extends com.fc.properties.expressions.Minus<Integer>{

    public Minus(Object evaluatedBy) {
        super(evaluatedBy);
    }    
    
    @Override
    protected Integer performOperator(Integer left, Integer right) {
        if(left != null && right != null) {
            return left - right;
        } else {
            return null;
        }
    }
}
