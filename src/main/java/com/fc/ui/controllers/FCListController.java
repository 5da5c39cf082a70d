/*
 * Property controller accepting list, integer, double and string properties; each setter only
 * forwards its argument to setFCProperty, and no superclass behavior is overridden.
 */
package com.fc.ui.controllers;

import com.fc.object.FCDouble;
import com.fc.object.FCInteger;
import com.fc.object.FCList;
import com.fc.object.FCString;
import com.fc.ui.controllers.services.FCPropertyController;

public class FCListController extends FCPropertyController {



  public void setFCList(FCList list) {
    setFCProperty(list);
  }

  public void setFCInteger(FCInteger fci) {
    setFCProperty(fci);
  }


  public void setFCDouble(FCDouble fcd) {
    setFCProperty(fcd);
  }


  public void setFCString(FCString string) {
    setFCProperty(string);
  }

  
}
