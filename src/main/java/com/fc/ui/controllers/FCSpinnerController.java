/*
 * Property controller for integer and double properties only; both setters hand their argument
 * straight to setFCProperty, with nothing else added.
 */
package com.fc.ui.controllers;

import com.fc.object.FCDouble;
import com.fc.object.FCInteger;
import com.fc.ui.controllers.services.FCPropertyController;

public class FCSpinnerController extends FCPropertyController {

  public void setFCInteger(FCInteger fci) {
    setFCProperty(fci);
  }

  public void setFCDouble(FCDouble fcd) {
    setFCProperty(fcd);
  }

}
