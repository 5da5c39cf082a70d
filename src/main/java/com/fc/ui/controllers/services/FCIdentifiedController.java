/*
 * Controller for views that show a model's name, description and icon. Subclasses supply these
 * through the three getters. bind pushes the show flags and then, when a model is set, each
 * enabled and non-null value. The view must be attached before bind or unBind, because both call
 * it without a null check.
 */
package com.fc.ui.controllers.services;

import com.fc.ui.views.services.FCIdentifiedView;

public abstract class FCIdentifiedController extends FCController{

	protected boolean showName = true;
	protected boolean showDesc = true;
	protected boolean showIcon = false;
	
	protected FCIdentifiedView identifiedView;
	

	public abstract String getModelName();
	public abstract String getModelDescription();
	public abstract String getModelID();
	
	public void setShowName(boolean showName)
	{
		this.showName = showName;
		if(identifiedView != null)
			identifiedView.setUINameVisible(this.showName);
	
	}
	
	public void setShowDesc(boolean showDesc)
	{
		this.showDesc = showDesc;
		if(identifiedView != null)
			identifiedView.setUIDescriptionVisible(this.showDesc);
	}
	
	
	/**
	 * Unlike the name and description setters, this does not update an attached view; the icon
	 * flag only takes effect on the next bind.
	 */
	public void setShowIcon(boolean showIcon)
	{
		this.showIcon = showIcon;
		
	}


	
	public boolean getShowName()
	{
		return showName;
	}
	
	public boolean getShowDesc()
	{
		return showDesc;
	}

	public boolean getShowIcon()
	{
		return showIcon;
	}
	
	
	
	public void setView(FCIdentifiedView view)
	{
		this.identifiedView = view;
		setView((Object)identifiedView);
	}
	
	
	
	@Override	
	public void bind()
	{

		identifiedView.setUINameVisible(showName);
		identifiedView.setUIDescriptionVisible(showDesc);
		identifiedView.setUIIconVisible(showIcon);
		
		if(model != null)
		{
			if(showName && getModelName() != null)
				identifiedView.setUIName(getModelName());
			
			if(showDesc && getModelDescription() != null)
				identifiedView.setUIDescription(getModelDescription());

			if(showIcon && getModelID() != null)
				identifiedView.setUIIcon(getModelID());
		}
	}

	@Override
	public void unBind() {
		super.unBind();

		// Clears the texts left over from the previous model.
		identifiedView.setUIName("");
		identifiedView.setUIDescription("");
	}
	
	
	
	
	
}
