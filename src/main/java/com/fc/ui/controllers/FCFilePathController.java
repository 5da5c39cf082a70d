/*
 * Binds string properties and, when given a view, also sends that view file-type settings. setView
 * reads the UIFilePath annotation of the bound property and, only for views that implement the
 * nested FilePathViewInterface, passes a description looked up in the property's bundle together
 * with the annotation's suffix list.
 */
package com.fc.ui.controllers;

import com.fc.object.FCString;
import com.fc.ui.FCControllerGenerator;
import com.fc.ui.annotations.UIFilePath;
import com.fc.ui.controllers.services.FCPropertyController;
import com.fc.ui.views.services.FCSyncablePropertyView;

public class FCFilePathController extends FCPropertyController {

  public void setFCString(FCString string) {
    setFCProperty(string);
  }
  
  @Override public void setView(FCSyncablePropertyView view) {
    super.setView(view);
    if(!(view instanceof FilePathViewInterface)) return;
    FilePathViewInterface fpvi = (FilePathViewInterface) view;
    // Relies on prop already being set when setView is called, since the annotation and the bundle
    // both come from it.
    UIFilePath annotation = (UIFilePath) FCControllerGenerator.getAnnotation(prop, UIFilePath.class);
    String key = annotation.descKey();
    // An empty or null key, or a missing bundle, gives a null description without a lookup; for
    // example, the default descKey "" yields null.
    String descString = (key != null && key.length() != 0 && prop.getBundle() != null) ? prop.getBundle().getString(key) : null;
    fpvi.setFileTypes(descString, annotation.fileTypes());
  }

  public interface FilePathViewInterface {
    public void setFileTypes(String description, String[] suffices);
  }
  
}
