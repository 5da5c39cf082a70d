/*
 * String validated property that orders values with String.compareTo for min and max checks, so
 * "B" ranks below "a"; each instance starts with its own empty, growable list of acceptable
 * values.
 */
package com.fc.properties.validated;

import java.util.ArrayList;
import java.util.Comparator;

public class ValidatedString extends ValidatedProperty<String> {

	private static final Comparator<String> DEFAULT_COMPARATOR = new Comparator<String>(){
		@Override
		public int compare(String o1, String o2) {
			return o1.compareTo(o2);
		}
	};

	public ValidatedString() { super(); }
	
	public ValidatedString(String value) {
		super(value);
	}
	
	public ValidatedString(String name, String label, String description, Object owner) {
		super(name, label, description, owner);
	}
	
	@Override
	protected Comparator<String> createValidationComparator() {
		return DEFAULT_COMPARATOR;
	}
	
	@Override
	protected ArrayList<String> createAcceptableValues() {
		return new ArrayList<>();
	}
}
