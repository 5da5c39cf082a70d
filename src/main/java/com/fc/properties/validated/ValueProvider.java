/*
 * Source asked for a value, answering through provideValue or cancelProvide.
 */
package com.fc.properties.validated;

public interface ValueProvider<T> {
	
	public void provideValue(ValidatedProperty<T> ongoingValidation);
}
