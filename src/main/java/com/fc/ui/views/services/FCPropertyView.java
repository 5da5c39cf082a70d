/*
 * Syncable property view that receives the FCPropertyController driving it.
 */
package com.fc.ui.views.services;

import com.fc.ui.controllers.services.FCPropertyController;

public interface FCPropertyView extends FCSyncablePropertyView {
	public void setController (FCPropertyController controller);
}
