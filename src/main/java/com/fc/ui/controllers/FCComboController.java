/*
 * Property controller with one setter each for integer, double, string, object, enum and list
 * properties, all forwarding to setFCProperty; enum is the type it accepts that the button and
 * radio group controllers do not.
 */
package com.fc.ui.controllers;

import com.fc.object.FCDouble;
import com.fc.object.FCEnum;
import com.fc.object.FCInteger;
import com.fc.object.FCList;
import com.fc.object.FCObject;
import com.fc.object.FCString;
import com.fc.ui.controllers.services.FCPropertyController;

public class FCComboController extends FCPropertyController {
  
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

  public void setFCEnum(FCEnum fenum) {
    setFCProperty(fenum);
  }
  
  public void setFCList(FCList list) {
    setFCProperty(list);
  }
}
