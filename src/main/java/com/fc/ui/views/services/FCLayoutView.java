package com.fc.ui.views.services;

/**
 * This interface is used by objects that require child representation of FCViews and the like
 */
public interface FCLayoutView extends FCView {
	/**
	 * The title and description label the container. All addFCView calls come before
	 * doneAddingFCViews.
	 */
	public void setTitle (String title);
	public void setDescription (String description);
	
	/**
	 * Place the given view in the appropriate place
	 */
	public void addFCView (FCView view);
	
	/**
	 * The invoking controller indicates that no further views will be added
	 */
	public void doneAddingFCViews ();
	
	/**
	 * Removes borders and box
	 */
	public void setUseEmbeddedStyle (boolean useEmbeddedStyle);
	
	/**
	 * Removes border
	 */
	public void setUseTabEmbeddedStyle (boolean useTabEmbeddedStyle);
}
