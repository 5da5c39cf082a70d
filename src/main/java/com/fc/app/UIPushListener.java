/*
 * Callbacks for a pushed UI's lifecycle, holding an optional model that stays null when the
 * no-argument constructor is used.
 */
package com.fc.app;

import com.fc.object.FCClass;

public abstract class UIPushListener<T extends FCClass> {
	
	protected final T model;
	
	public abstract void uiHidden();
	
	public abstract void uiPushed();
	
	public abstract void uiRevealed();
	
	public abstract void uiPopped();
	
	public UIPushListener(T model){
		this.model=model;
	}
	
	public UIPushListener(){
		this.model=null;
	}
	
}
