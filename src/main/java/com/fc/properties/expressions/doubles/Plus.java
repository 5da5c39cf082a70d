/*
 * Double addition for expression terms: null when either operand is null, otherwise the sum, e.g.
 * 1.5 plus 2.25 gives 3.75.
 */
package com.fc.properties.expressions.doubles;

public class Plus extends com.fc.properties.expressions.Plus<Double>{

    public Plus(Object evaluatedBy) {
        super(evaluatedBy);
    }    
    
    @Override
    protected Double performOperator(Double left, Double right) {
        if(left != null && right != null) {
            return left + right;
        } else {
            return null;
        }
        
    }
}
