/*
 * Observable function view that receives the FCFunctionController driving it.
 */
package com.fc.ui.views.services;

import com.fc.ui.controllers.services.FCFunctionController;

public interface FCFunctionView extends FCObservableFunctionView {
	public void setController (FCFunctionController controller);
}
