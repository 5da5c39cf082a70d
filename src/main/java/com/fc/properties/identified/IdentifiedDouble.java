/*
 * Stores a Double as an IdentifiedProperty and adds no behaviour of its own, so isDoubleValue() is
 * true once a non-null value is set.
 */
package com.fc.properties.identified;

/**
 * IdentifiedProperty subclass that contains a double value.
 */
public class IdentifiedDouble extends IdentifiedProperty<Double>
{
    public IdentifiedDouble()
    {
        super();
    }

    public IdentifiedDouble(final Double value)
    {
        super(value);
    }

    /**
     * groupKey becomes the base owner, whose class name prefixes default localization keys when it
     * is an FCClass.
     */
    public IdentifiedDouble(final String id, final String name, final String description, final Object groupKey)
    {
        super(id, name, description, groupKey);
    }
}
