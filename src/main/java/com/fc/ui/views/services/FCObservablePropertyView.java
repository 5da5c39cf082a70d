package com.fc.ui.views.services;

public interface FCObservablePropertyView extends FCIdentifiedView {
	/**
	 * Takes a boxed Boolean, unlike the function view's primitive flag. Values travel as strings.
	 */
	public void setUIEnabled (Boolean flag);
	
	/**
	 * Set the value to display / edit for this particular object.
	 */
	public void setUIValue (String value);
	
	/**
	 * Query for current UI value
	 */
	public String getUIValue ();
}
