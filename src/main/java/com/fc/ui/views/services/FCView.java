package com.fc.ui.views.services;

/**
 * bind and unBind bracket the period when the view is active.
 */
public interface FCView {
	/**
	 * Initialize the component
	 */
	public void bind ();
	
	/**
	 * Clean up
	 */
	public void unBind ();
	
	/**
	 * Set the visibility
	 */
	public void setViewVisible (boolean flag);
}
