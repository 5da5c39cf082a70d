/*
 * Double multiplication for expression terms: null when either operand is null, otherwise the
 * product, e.g. 2.5 times 4.0 gives 10.0.
 */
package com.fc.properties.expressions.doubles;

public class Multiply extends com.fc.properties.expressions.Multiply<Double>{

    public Multiply(Object evaluatedBy) {
        super(evaluatedBy);
    }    
    
    @Override
    protected Double performOperator(Double left, Double right) {
        if(left != null && right != null) {
            return left * right;
        } else {
            return null;
        }
    }
}
