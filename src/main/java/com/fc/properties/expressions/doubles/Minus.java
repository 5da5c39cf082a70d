/*
 * Double subtraction for expression terms: null when either operand is null, otherwise left minus
 * right, e.g. 5.0 and 1.5 give 3.5.
 */
package com.fc.properties.expressions.doubles;

public class Minus extends com.fc.properties.expressions.Minus<Double>{

    public Minus(Object evaluatedBy) {
        super(evaluatedBy);
    }    
    
    @Override
    protected Double performOperator(Double left, Double right) {
        if(left != null && right != null) {
            return left - right;
        } else {
            return null;
        }
    }
}
