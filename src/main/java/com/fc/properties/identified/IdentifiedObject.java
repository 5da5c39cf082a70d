/*
 * Stores a value of any type T as an IdentifiedProperty, for values with no dedicated subclass;
 * each constructor hands its arguments to the base class.
 */
package com.fc.properties.identified;

/**
 * IdentifiedProperty subclass that contains an arbitrary T value.
 */
public class IdentifiedObject<T> extends IdentifiedProperty<T>
{
    public IdentifiedObject()
    {
        super();
    }

    public IdentifiedObject(final T value)
    {
        super(value);
    }

    /**
     * groupKey is stored as the owner, and equality checks still go through the base class's
     * comparator or Objects.equals.
     */
    public IdentifiedObject(final String id, final String name, final String description, final Object groupKey)
    {
        super(id, name, description, groupKey);
    }
}
