package com.fc.properties.identified.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Use this annotation to mark a field of type IdentifiedProperty,
 * or any of its subclasses for provided id, name and description values.
 */
@Inherited
@Target(value = { ElementType.FIELD, ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
public @interface Identity
{
    /** A unique identifier for the field. */
    String id() default "";

    /** Name of field */
    String name() default "";

    /** Description of field */
    String desc() default "";

    /**
     * Optional fully qualified bundle name for finding localized id, name and description values.
     */
    String bundle() default "";

    /**
     * The key used to lookup the localized NAME value from the bundle.
     */
    String nameKey() default "";

    /**
     * The key used to lookup the localized DESCRIPTION value from the bundle.
     */
    String descKey() default "";

    /**
     * Optional List of 3 String values [type, name, format].
     * <p>
     * The first string is the general type descriptor/category of units ie. length, mass, concentration.
     * The second string is the name of the units to use such as "meters" or "kilograms".
     * The third string is the optional string format for displaying the units ie. "%7.2f".
     *
     * @see com.fc.properties.identified.IdentifiedProperty#setUnits(String, String)
     */
    String[] units() default { "", "", "" };
}
