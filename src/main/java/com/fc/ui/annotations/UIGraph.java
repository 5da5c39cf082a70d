/*
 * Run-time field annotation holding a title, a time field name, and arrays of data and unit field
 * names, each empty unless given.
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
public @interface UIGraph {

  String title() default "";
  
  String timeField() default "";
  
  String[] dataFields() default {};
  
  String[] unitFields() default {};
}
