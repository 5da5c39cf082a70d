package com.fc.properties.bindable.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a field as a property that should be bound to many other properties
 */
@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target(value = ElementType.FIELD)
public @interface BindMany {

    /**
     * The expressions to use in the bindings
     */
    public String[] exp() default {""};

    /**
     * The targets to build binding for
     */
    public String[] targets() default {""};
}
