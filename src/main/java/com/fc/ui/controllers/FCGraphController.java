/*
 * Property controller for a class-list property that also stores graph settings: a title, a time
 * field id, and arrays of data and unit field ids. Each array is cloned when set and when
 * returned, so neither the caller's array nor a returned copy can change the stored one, and null
 * stays null.
 */
package com.fc.ui.controllers;

import com.fc.object.FCClassList;
import com.fc.ui.controllers.services.FCPropertyController;

public class FCGraphController extends FCPropertyController {

  protected String[] dataFieldIDs, unitFieldIDs;
  protected String timeFieldID, title;
  
  public void setFCClassList(FCClassList container) {
    setFCProperty(container);
  }
  
  public void setDataFields(String[] fields) {
    this.dataFieldIDs = (fields != null) ? fields.clone() : null;
  }
  public String[] getDataFields() {
    return (dataFieldIDs != null) ? dataFieldIDs.clone() : null;
  }

  public void setUnitFields(String[] fields) {
    this.unitFieldIDs = (fields != null) ? fields.clone() : null;
  }
  public String[] getUnitFields() {
    return (unitFieldIDs != null) ? unitFieldIDs.clone() : null;
  }

  public void setTimeField(String field) {
    this.timeFieldID = field;
  }
  
  public String getTimeField() {
    return timeFieldID;
  }

  public void setTitle(String title) {
    this.title = title;
  }
  
  public String getTitle() {
    return title;
  }
  
  /**
   * Overrides the superclass so the model value is always the empty string.
   */
  @Override public String getModelValue() {
    return "";
  }

}
