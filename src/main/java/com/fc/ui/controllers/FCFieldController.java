/*
 * Property controller for integer, double and string properties that also stores a password flag,
 * starting false and changed only through setIsPassword.
 */
package com.fc.ui.controllers;

import com.fc.object.FCDouble;
import com.fc.object.FCInteger;
import com.fc.object.FCString;
import com.fc.ui.controllers.services.FCPropertyController;

public class FCFieldController extends FCPropertyController {
  
  /**
   * Only stored and returned here; nothing in this class treats the value differently when the
   * flag is true.
   */
  protected boolean isPassword = false;
  
  public void setFCInteger(FCInteger fci) {
    setFCProperty(fci);
  }

  public void setFCDouble(FCDouble fcd) {
    setFCProperty(fcd);
  }

  public void setFCString(FCString string) {
    setFCProperty(string);
  }
  
  public void setIsPassword(boolean isPassword) {
    this.isPassword = isPassword;
  }
  
  public boolean isPassword() {
    return isPassword;
  }
  
}
