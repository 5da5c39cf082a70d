/*
 * Boolean comparison that is true when the operands hold different strings, with a readable form
 * for display.
 */
package com.fc.properties.expressions.string;

import com.fc.properties.expressions.bool.CompareOperation;
import com.fc.properties.validated.ValidatedProperty;

public class NEQ extends CompareOperation<String> {
	public NEQ(String op1, String op2) {
		super(op1, op2);
	}

	public NEQ(ValidatedProperty op1, ValidatedProperty op2) {
		super(op1, op2);
	}

	@Override
	public void updateCalculated() {
		Object firstOp = op1.getValue();
		
		if(firstOp instanceof String) {
			String op1V = (String) firstOp;
			String op2V = op2.getValue();
			// A first operand that is not a String gives false rather than true, so a missing
			// value counts as neither equal nor unequal. A null second operand gives true.
			calculated.setValue(!op1V.equals(op2V));
		} else {
			calculated.setValue(false);
		}
	}
	
	@Override
	public String toString() {
		return "(" + op1.toString() + " != " + op2.toString() +")";
	}
}
