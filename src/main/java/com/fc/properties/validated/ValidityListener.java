/*
 * Callback receiving a validated property's value with its old and new validation states.
 */
package com.fc.properties.validated;

public interface ValidityListener<T> {
	public void validityChanged(ValidatedProperty<T> validaterProperty, T newValue, ValidatedProperty.ValidationState oldState, ValidatedProperty.ValidationState newState);
}
