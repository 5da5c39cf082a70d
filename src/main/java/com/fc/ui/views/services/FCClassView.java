/*
 * Identified view that receives the FCClassController driving it.
 */
package com.fc.ui.views.services;

import com.fc.ui.controllers.services.FCClassController;

public interface FCClassView extends FCIdentifiedView {
	public void setController (FCClassController controller);
}
