/*
 * Run-time field annotation carrying a single int, val, which reads as -1 wherever the annotation
 * is applied without a value.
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
public @interface UIIndex {
  int val() default -1;
}
