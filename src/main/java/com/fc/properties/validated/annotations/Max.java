/*
 * Runtime-retained field annotation with one value per type plus a free-form exp string; int and
 * double default to their type's maximum, the boolean to true, and both strings to empty.
 */
package com.fc.properties.validated.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface Max {
    public String stringVal() default "";
    public int intVal() default Integer.MAX_VALUE;
    public double doubleVal() default Double.MAX_VALUE;
    public boolean boolVal() default true;
    public String exp() default "";
}
