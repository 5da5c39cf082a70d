/*
 * Property controller accepting integer, double and boolean properties; each typed setter only
 * forwards its argument to setFCProperty, and nothing else is overridden.
 */
package com.fc.ui.controllers;

import com.fc.object.FCBoolean;
import com.fc.object.FCDouble;
import com.fc.object.FCInteger;
import com.fc.ui.controllers.services.FCPropertyController;

public class FCCheckController extends FCPropertyController {
  
  public void setFCInteger(FCInteger fci) {
    setFCProperty(fci);
  }

  public void setFCDouble(FCDouble fcd) {
    setFCProperty(fcd);
  }

  public void setFCBoolean(FCBoolean fcb) {
    setFCProperty(fcb);
  }
  
  
}
