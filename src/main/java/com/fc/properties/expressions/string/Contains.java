/*
 * Boolean comparison that is true when the first operand's string contains the second operand's
 * string.
 */
package com.fc.properties.expressions.string;

import com.fc.properties.expressions.bool.CompareOperation;
import com.fc.properties.validated.ValidatedProperty;

public class Contains extends CompareOperation<String> {
	public Contains(String op1, String op2) {
		super(op1, op2);
	}

	public Contains(ValidatedProperty op1, ValidatedProperty op2) {
		super(op1, op2);
	}

	@Override
	public void updateCalculated() {
		Object firstOp = op1.getValue();
		
		if(firstOp instanceof String) {
			String op1V = (String) firstOp;
			String op2V = op2.getValue();
			// A first operand that is missing or not a String gives false, and so does a null
			// second operand.
			calculated.setValue(op2V != null && op1V.contains(op2V));
		} else {
			calculated.setValue(false);
		}
	}
}
