/*
 * Field annotation, retained at runtime for reflection, that carries acceptable values in four
 * typed arrays (strings, ints, doubles, booleans), each empty unless set.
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
public @interface AcceptableValues {
    String[] stringVals() default {};
    int[] intVals() default {};
    double[] doubleVals() default {};
    boolean[] boolVals() default {};
}
