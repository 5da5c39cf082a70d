/*
 * Controller for a function model whose identity comes from the function. bind adds one shared
 * listener to the function's name and description, so the view's texts refresh when either
 * changes. unBind removes that listener again.
 */
package com.fc.ui.controllers.services;

import com.fc.object.FCFunction;
import com.fc.properties.observable.ValueChangeListener;
import com.fc.ui.views.services.FCIdentifiedView;

public abstract class FCIdentifiedFunctionController extends FCIdentifiedController {

	protected FCFunction func;
	
	
	@Override
	public void setView(FCIdentifiedView view)
	{
		this.identifiedView = view;
		setView((Object)identifiedView);
	}

	
	public void setFCFunction(FCFunction function)
	{
		setModel(function);
		
		// Unbinding before func is replaced removes the listeners from the previous function
		// rather than from the new one.
		if(this.func != null)
			unBind();
		
		this.func = function;

	}
	
	public FCFunction getFCFunction()
	{
		return this.func;
	}

	
	/**
	 * Requires a function to have been set first.
	 */
	public void executeFunction()
	{
		func.execute();
	}
	
	 /**
	  * A single field instance is used so that removeValueChangeListener can match what bind
	  * added.
	  */
	 protected ValueChangeListener identityListener = new ValueChangeListener() {
			@Override
			public void valueChanged() {
				updateIdentity();
			}
		};
	
	
	@Override
	public String getModelName()
	{
		return this.func.getNameLocalized();
	}


	@Override
	public String getModelDescription()
	{
		return this.func.getDescriptionLocalized();
	}


	@Override
	public String getModelID()
	{
		return this.func._id.getValue();
	}



	protected void updateIdentity()
	{

		identifiedView.setUIName(func.getNameLocalized());
		identifiedView.setUIDescription(func.getDescriptionLocalized());

	}
	
	@Override
	public void bind()
	{
		
		super.bind();
		if(this.func != null)
		{
			func._name.addValueChangeListener(identityListener);
			func._description.addValueChangeListener(identityListener);
		}

		
	}


	@Override
	public void unBind()
	{
		super.unBind();
		if(this.func != null)
		{
			func._name.removeValueChangeListener(identityListener);
			func._description.removeValueChangeListener(identityListener);
		}

		
	}

	
}
