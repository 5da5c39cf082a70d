/*
 * One display method per validation state. FCValidatedPropertyController calls at most one per
 * update, and none for properties without validation.
 */
package com.fc.ui.views.services;

public interface FCValidatedPropertyView extends FCObservablePropertyView {
	public void updateUIToValid ();
	public void updateUIToProviderWaiting ();
	public void updateUIToProviderCanceled ();
	public void updateUIToNoProvider ();
	public void updateUIToInvalidNoValue ();
	public void updateUIToInvalidLessThanMin ();
	public void updateUIToInvalidMoreThanMax ();
	public void updateUIToInvalidUnacceptableValue ();
}
