/*
 * Property controller that accepts only boolean properties, forwarding each one to setFCProperty.
 */
package com.fc.ui.controllers;

import com.fc.object.FCBoolean;
import com.fc.ui.controllers.services.FCPropertyController;

public class FCToggleButtonController extends FCPropertyController {
  
  public void setFCBoolean(FCBoolean fcb) {
    setFCProperty(fcb);
  }
  
}
