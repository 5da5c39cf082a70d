/*
 * Holds an ordered list of button controllers and passes each bind or unBind call on to every
 * button, in the order they were added.
 */
package com.fc.ui.controllers;

import com.fc.ui.controllers.services.FCController;

import java.util.ArrayList;

public class FCButtonBarController extends FCController {
  
  protected ArrayList<FCButtonController> buttons = new ArrayList<FCButtonController>();

  /**
   * Returns the live list rather than a copy, so a caller's changes to it affect the next bind or
   * unBind pass.
   */
  public ArrayList<FCButtonController> getButtons() {
    return buttons;
  }
  
  /**
   * Duplicates are not checked, so a controller added twice is bound and unbound twice.
   */
  public void addButton(FCButtonController buttonController) {
    this.buttons.add(buttonController);
  }

  public int getSize() {
    return buttons.size();
  }  
  
  @Override
  public void bind() {
    for(FCButtonController buttonCon: buttons) {
      buttonCon.bind();
    }
  }

  @Override
  public void unBind() {
    for(FCButtonController buttonCon: buttons) {
      buttonCon.unBind();
    }
  }
}
