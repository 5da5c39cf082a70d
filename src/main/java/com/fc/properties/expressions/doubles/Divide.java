/*
 * Double division for expression terms: null when either operand is null, otherwise left / right,
 * so a zero divisor gives Infinity or NaN.
 */
package com.fc.properties.expressions.doubles;

public class Divide extends com.fc.properties.expressions.Divide<Double>{

    public Divide(Object evaluatedBy) {
        super(evaluatedBy);
    }    
    
    @Override
    protected Double performOperator(Double left, Double right) {
        if(left != null && right != null) {
            return left / right;
        } else {
            return null;
        }
    }
}
