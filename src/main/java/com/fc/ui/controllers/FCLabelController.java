/*
 * Display controller accepting integer, double, string, boolean, object and enum properties, each
 * through a setter that forwards to setFCProperty. It overrides getUIValue so that a boolean
 * property with a value shows bundle text, and every other case uses the superclass text.
 */
package com.fc.ui.controllers;

import com.fc.object.FCBoolean;
import com.fc.object.FCDouble;
import com.fc.object.FCEnum;
import com.fc.object.FCInteger;
import com.fc.object.FCObject;
import com.fc.object.FCString;
import com.fc.ui.controllers.services.FCPropertyController;

import java.util.ResourceBundle;

public class FCLabelController extends FCPropertyController {

  public void setFCInteger(FCInteger fci) {
    setFCProperty(fci);
  }

  public void setFCDouble(FCDouble fcd) {
    setFCProperty(fcd);
  }

  public void setFCString(FCString string) {
    setFCProperty(string);
  }
  
  public void setFCBoolean(FCBoolean fcb) {
    setFCProperty(fcb);
  }
  
  public void setFCObject(FCObject object) {
    setFCProperty(object);
  }
  
  public void setFCEnum(FCEnum fenum) {
    setFCProperty(fenum);
  }

  // booleans are shown as localized yes/no, falling back to the default text
  @Override
  public String getUIValue() {
    if(prop.hasValue() && prop instanceof FCBoolean) {
      try {
        ResourceBundle bundle = prop.getBundle();
        // Any value other than Boolean.TRUE selects the NO key.
        if(Boolean.TRUE.equals(prop.getValue())) return bundle.getString("YES");
        else return bundle.getString("NO");
      } catch (Exception e) {}
    } 
    return super.getUIValue();
  }
  
}
