package com.fc.properties.bindable.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a field as a property that should be bound to other properties depending on conditions
 */
@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target(value = ElementType.FIELD)
public @interface BindIf {

    /**
     * The conditions to use for binding
     */
    public String[] cond() default {""};

    /**
     * The expressions to bind to
     */
    public String[] exp() default {""};

    /**
     * The else condition
     */
    public String elseExp() default "";
}
