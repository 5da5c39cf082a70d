/*
 * String form of the generic plus expression: terms are joined by concatenation, so "ab" and "cd"
 * give "abcd".
 */
package com.fc.properties.expressions.string;

public class Plus extends com.fc.properties.expressions.Plus<String> {

	public Plus(Object firstTerm) {
		super(firstTerm);
	}
	
	@Override
	protected String performOperator(String t1, String t2) {
		return t1 + t2;
	}

}
