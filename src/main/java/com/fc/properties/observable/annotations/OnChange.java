/*
 * Marks fields with an annotation kept at run time, so reflection can read its one string element,
 * exec.
 */
package com.fc.properties.observable.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface OnChange {
	public String exec() default "";
}
