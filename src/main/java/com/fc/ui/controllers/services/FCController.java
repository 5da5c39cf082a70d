/*
 * Base for UI controllers: holds an untyped view and model, plus a visible flag that drives the
 * view's visibility. setView stores the view and pushes the flag at once, so the view must
 * implement FCView. setVisibleExpression parses a boolean expression against the model's owning
 * class, binds the flag to it and refreshes the view on each change, so setModel must run first.
 * unBind releases that binding.
 */
package com.fc.ui.controllers.services;

import com.fc.object.FCBoolean;
import com.fc.object.FCClass;
import com.fc.object.utils.FCExpressionParser;
import com.fc.properties.identified.IdentifiedProperty;
import com.fc.properties.observable.ValueChangeListener;
import com.fc.ui.views.services.FCView;

public abstract class FCController extends FCUIIndexed {

	public FCBoolean visible = new FCBoolean(true);

	protected Object view;
	protected Object model;
	private boolean useEmbeddedStyle;
	
	private String visibleExpression;

	public abstract void bind();

	
	public void setUseEmbeddedStyle(boolean embeddedStyle)
	{
		this.useEmbeddedStyle = embeddedStyle;
	}
	public boolean isUseEmbeddedStyle()
	{
		return this.useEmbeddedStyle;
	}

	
	protected void setView(Object view)
	{
		this.view = view;
		updateVisibility();
	}


	protected void updateVisibility() {
		((FCView)view).setViewVisible(visible.getValue());
	}
	

	protected void setModel(Object model)
	{
		this.model = model;
	}

	
	public void setVisibleExpression(String visibleExpression)
	{
		this.visibleExpression = visibleExpression;
		 
		FCClass fcc = null;
		
		// A class model resolves expressions against its own owner; any other model is cast to
		// IdentifiedProperty and uses that property's owner.
		if(model instanceof FCClass)
			fcc = ((FCClass)model)._owner.getValue();
		else
			fcc = (FCClass)((IdentifiedProperty)model).getOwner();
        FCExpressionParser parser = new FCExpressionParser(fcc);
        try
        {
		//Expression parsing
		visible.bind(parser.parseBoolean(visibleExpression));
        visible.addValueChangeListener(new ValueChangeListener<Boolean>() {
			@Override
			public void valueChanged() {
				updateVisibility();				
			}
		});
        // The view may not be attached yet; in that case setView pushes the flag later.
        if (view != null)
        	updateVisibility();

        }catch (Exception e)
        {
        	e.printStackTrace();
        }
	}
	

	public String getVisibileExpression()
	{
		return visibleExpression;
	}
	
	public Object getModel()
	{
		return model;
	}

	
	public void unBind() {
		visible.unBind();
	}

}
