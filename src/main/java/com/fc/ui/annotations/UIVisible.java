/*
 * Run-time field annotation carrying one string, exp, which is the empty string unless a value is
 * given where it is applied.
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
public @interface UIVisible {
  
  String exp() default "";

}
