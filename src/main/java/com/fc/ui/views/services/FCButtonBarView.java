/*
 * Bar view that takes function views through add; finalizeView cleans up.
 */
package com.fc.ui.views.services;

public interface FCButtonBarView extends FCView {
	public void add (FCFunctionView view);
	
	/**
	 * Clean up
	 */
	public void finalizeView();
}
