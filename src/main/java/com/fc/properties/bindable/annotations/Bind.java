package com.fc.properties.bindable.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a field as a property that should be bound to another property
 */
@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target(value = ElementType.FIELD)
public @interface Bind {

    /**
     * The source list to reference
     */
    public String sourceList() default "";

    /**
     * The target class field to reference
     */
    public String target() default "";

    /**
     * The expression to use in the binding
     */
    public String exp() default "";

    /**
     * Filter to select the correct class
     */
    public String classFilter() default "";
}
