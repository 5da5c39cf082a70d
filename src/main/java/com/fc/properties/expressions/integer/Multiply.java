/*
 * Integer multiplication for expression terms: null when either operand is null, otherwise the int
 * product, which wraps, e.g. 65536 times 65536 gives 0.
 */
package com.fc.properties.expressions.integer;

public class Multiply extends com.fc.properties.expressions.Multiply<Integer>{

    public Multiply(Object evaluatedBy) {
        super(evaluatedBy);
    }    
    
    @Override
    protected Integer performOperator(Integer left, Integer right) {
        if(left != null && right != null) {
            return left * right;
        } else {
            return null;
        }
    }
}
