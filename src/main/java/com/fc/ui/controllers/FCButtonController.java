/*
 * Function controller that adds only a public desiresGroup flag, which is false until something
 * sets it.
 */
package com.fc.ui.controllers;

import com.fc.ui.controllers.services.FCFunctionController;

public class FCButtonController extends FCFunctionController {

  public boolean desiresGroup;
  
}
