/*
 * Stores a Boolean as an ObservableProperty, so setValue notifies the registered listeners only
 * when the new value is not equal to the current one.
 */
package com.fc.properties.observable;

/**
 * ObservableProperty subclass that contains a boolean value.
 */
public class ObservableBoolean extends ObservableProperty<Boolean>
{
    public ObservableBoolean()
    {
        super();
    }

    public ObservableBoolean(final Boolean value)
    {
        super(value);
    }

    /**
     * groupKey is passed on as the property owner, which is used when building default
     * localization keys.
     */
    public ObservableBoolean(final String id, final String name, final String description, final Object groupKey)
    {
        super(id, name, description, groupKey);
    }
}
