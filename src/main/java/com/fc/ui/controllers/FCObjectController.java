/*
 * Property controller for object properties whose model value is always the empty string,
 * overriding the superclass value.
 */
package com.fc.ui.controllers;

import com.fc.object.FCObject;
import com.fc.ui.controllers.services.FCPropertyController;

public class FCObjectController extends FCPropertyController {
  
  public void setFCObject(FCObject object) {
    setFCProperty(object);
  }
  
  @Override public String getModelValue() {
    return "";
  }

}
