/*
 * Property controller for class-list properties that stores column property ids, cloning the array
 * on set and get so outside code cannot change the stored copy.
 */
package com.fc.ui.controllers;

import com.fc.object.FCClassList;
import com.fc.ui.controllers.services.FCPropertyController;

public class FCTableController extends FCPropertyController {
  

  public void setFCClassList(FCClassList container) {
    setFCProperty(container);
  }
  protected String[] propIDs;
  
  public void setColumns(String[] propIDs) {
    this.propIDs = (propIDs != null) ? propIDs.clone() : null;
  }
  public String[] getColumns() {
    return (propIDs != null) ? propIDs.clone() : null;
  }
  
  /**
   * Overrides the superclass so the model value is always the empty string.
   */
  @Override public String getModelValue() {
    return "";
  }

}
