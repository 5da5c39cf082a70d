/*
 * Stores a String as an IdentifiedProperty and adds no behaviour of its own, so isStringValue() is
 * true once a non-null value is set.
 */
package com.fc.properties.identified;

/**
 * IdentifiedProperty subclass that contains a String value.
 */
public class IdentifiedString extends IdentifiedProperty<String>
{
    public IdentifiedString()
    {
        super();
    }

    public IdentifiedString(final String value)
    {
        super(value);
    }

    /**
     * groupKey becomes the base owner, which supplies the prefix for generated name and
     * description keys.
     */
    public IdentifiedString(final String id, final String name, final String description, final Object groupKey)
    {
        super(id, name, description, groupKey);
    }
}
