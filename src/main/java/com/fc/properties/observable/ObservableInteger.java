/*
 * Stores an Integer as an ObservableProperty, so isIntegerValue() is true once a non-null value is
 * set, and changes notify the registered listeners.
 */
package com.fc.properties.observable;

/**
 * ObservableProperty subclass that contains an integer value.
 */
public class ObservableInteger extends ObservableProperty<Integer>
{
    public ObservableInteger()
    {
        super();
    }

    public ObservableInteger(final Integer value)
    {
        super(value);
    }

    /**
     * groupKey is stored as the owner that the identified base uses for localization keys.
     */
    public ObservableInteger(final String id, final String name, final String description, final Object groupKey)
    {
        super(id, name, description, groupKey);
    }
}
