/*
 * Stores a Boolean as an IdentifiedProperty, with one primitive getter added on top; the
 * constructors hand everything else to the base class.
 */
package com.fc.properties.identified;

/**
 * IdentifiedProperty subclass that contains a boolean value.
 */
public class IdentifiedBoolean extends IdentifiedProperty<Boolean>
{

    public IdentifiedBoolean()
    {
        super();
    }

    public IdentifiedBoolean(final Boolean value)
    {
        super(value);
    }

    public IdentifiedBoolean(final String id, final String name, final String description, final Object groupKey)
    {
        super(id, name, description, groupKey);
    }

    public boolean getBooleanValue()
    {
        // Unboxes the stored value, so this throws NullPointerException while no value is set.
        return getValue().booleanValue();
    }
}
