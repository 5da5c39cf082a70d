/*
 * Property controller whose setters for integer, double, string, object and list properties all
 * forward to setFCProperty; the setters shown here accept only those five types, and no superclass
 * behavior is overridden.
 */
package com.fc.ui.controllers;

import com.fc.object.FCDouble;
import com.fc.object.FCInteger;
import com.fc.object.FCList;
import com.fc.object.FCObject;
import com.fc.object.FCString;
import com.fc.ui.controllers.services.FCPropertyController;

public class FCButtonGroupController extends FCPropertyController {
  
  public void setFCInteger(FCInteger fci) {
    setFCProperty(fci);
  }

  public void setFCDouble(FCDouble fcd) {
    setFCProperty(fcd);
  }

  public void setFCString(FCString string) {
    setFCProperty(string);
  }
  
  public void setFCObject(FCObject object) {
    setFCProperty(object);
  }

  public void setFCList(FCList list) {
    setFCProperty(list);
  }
  
}
