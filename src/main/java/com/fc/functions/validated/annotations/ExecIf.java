/*
 * Declares a runtime-visible, inherited field annotation whose cond array holds condition strings
 * and defaults to a single empty string.
 */
package com.fc.functions.validated.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface ExecIf
{
    String[] cond() default "";
}
