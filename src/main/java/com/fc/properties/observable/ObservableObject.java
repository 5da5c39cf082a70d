/*
 * Stores a value of any type T as an ObservableProperty; listeners fire only when areValuesEqual
 * reports a real change.
 */
package com.fc.properties.observable;

/**
 * ObservableProperty subclass that contains an arbitrary T value.
 */
public class ObservableObject<T> extends ObservableProperty<T>
{
    public ObservableObject()
    {
        super();
    }

    public ObservableObject(final T value)
    {
        super(value);
    }

    /**
     * groupKey becomes the base owner, which supplies the prefix for default localization keys.
     */
    public ObservableObject(final String id, final String name, final String description, final Object groupKey)
    {
        super(id, name, description, groupKey);
    }
}
