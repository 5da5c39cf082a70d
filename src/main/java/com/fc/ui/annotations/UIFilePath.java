/*
 * Field annotation read at run time by FCFilePathController.setView, which turns its descKey and
 * fileTypes into a file-type setting for the view.
 */
package com.fc.ui.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.FIELD })
public @interface UIFilePath {
  
  String descKey() default ""; // bundle key for description
  // Handed unchanged to the view as the suffix array; an empty array is passed when none is given.
  String[] fileTypes() default {};
}
