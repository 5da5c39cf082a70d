/*
 * Property controller for class-list properties whose model value is always the empty string,
 * overriding the superclass value.
 */
package com.fc.ui.controllers;

import com.fc.object.FCClassList;
import com.fc.ui.controllers.services.FCPropertyController;

public class FCGridController extends FCPropertyController {
  

  public void setFCClassList(FCClassList container) {
    setFCProperty(container);
  }
  
  @Override public String getModelValue() {
    return "";
  }

}
