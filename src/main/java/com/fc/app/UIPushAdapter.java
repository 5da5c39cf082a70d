/*
 * Supplies empty implementations of all four UIPushListener callbacks, so subclasses override only
 * the ones they need.
 */
package com.fc.app;

import com.fc.object.FCClass;

public class UIPushAdapter<T extends FCClass> extends UIPushListener<T> {
	
	public UIPushAdapter(T model){
		super(model);
	}
	
	public UIPushAdapter(){
		super();
	}
	
	@Override
	public void uiHidden() {
	}
	
	@Override
	public void uiPushed() {
	}
	
	@Override
	public void uiRevealed() {
	}
	
	@Override
	public void uiPopped() {
	}
	
}
