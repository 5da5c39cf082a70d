/*
 * Integer division for expression terms: null when either operand is null or the divisor is zero,
 * otherwise truncating division, e.g. 7 / 2 gives 3 and -7 / 2 gives -3.
 */
package com.fc.properties.expressions.integer;

public class Divide extends com.fc.properties.expressions.Divide<Integer>{

    public Divide(Object evaluatedBy) {
        super(evaluatedBy);
    }    
    
    @Override
    protected Integer performOperator(Integer left, Integer right) {
        if(left != null && right != null && right != 0) {
            return left / right;
        } else {
            return null;
        }
    }
}
