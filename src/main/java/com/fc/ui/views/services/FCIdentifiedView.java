package com.fc.ui.views.services;

/**
 * Name, description and icon are each set and shown or hidden independently; the icon is given by
 * path.
 */
public interface FCIdentifiedView extends FCView {
	public void setUIName (String name);
	public void setUIDescription (String description);
	public void setUIIcon (String iconPath);
	
	public void setUINameVisible (boolean flag);
	public void setUIDescriptionVisible (boolean flag);
	public void setUIIconVisible (boolean flag);
	
	/**
	 * Used by controller to indicate to the view that it should be prepared for the model to change
	 */
	public void updateModelValue ();
}
