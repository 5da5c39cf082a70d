/*
 * Controller whose model is a class object: name, description and ID come from that object. It
 * keeps a list of child controllers so that unbinding also unbinds each child.
 */
package com.fc.ui.controllers.services;

import com.fc.object.FCClass;
import com.fc.ui.views.services.FCIdentifiedView;

import java.util.ArrayList;

public abstract class FCIdentifiedClassController extends FCIdentifiedController {

	protected FCClass obj;
	protected ArrayList<FCController> childControllers;

	@Override
	public void setView(FCIdentifiedView view)
	{
		this.identifiedView = view;
		setView((Object)identifiedView);
	}
	
	
	public void setFCClass(FCClass classObj)
	{
		setModel(classObj);

		// Unbinding happens before obj is reassigned, so it acts on the previous class.
		// childControllers must be set by then, because the loop does not check for null.
		if(this.obj != null)
			unBind();
		
		this.obj = classObj;

	}
	
	public FCClass getFCClass()
	{
		return this.obj;
	}

	public void setChildControllers(ArrayList<FCController> obsrvCtrls)
	{
		childControllers = obsrvCtrls;
	}
	

	public ArrayList<FCController> getChildControllers()
	{
		return childControllers;
	}
	
	@Override
	public void unBind()
	{
		super.unBind();
		for(FCController child : childControllers)
		{
			child.unBind();
		}
	}
	
	

	

	@Override
	public String getModelName()
	{
		return this.obj.getNameLocalized();
	}


	@Override
	public String getModelDescription()
	{
		return this.obj.getDescriptionLocalized();
	}


	@Override
	public String getModelID()
	{
		return this.obj._id.getValue();
	}


	
	
	
}
