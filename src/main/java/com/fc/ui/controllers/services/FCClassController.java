/*
 * Concrete class controller; its setView takes a layout view and passes it to the superclass.
 */
package com.fc.ui.controllers.services;

import com.fc.ui.views.services.FCLayoutView;

public class FCClassController extends FCIdentifiedClassController {

	public void setView(FCLayoutView view) {
		super.setView(view);
	}
	
}
