/*
 * Stores a String as an ObservableProperty; setting an equal string leaves the value in place and
 * notifies no one.
 */
package com.fc.properties.observable;

/**
 * ObservableProperty subclass that contains a String value.
 */
public class ObservableString extends ObservableProperty<String>
{
    public ObservableString()
    {
        super();
    }

    public ObservableString(final String value)
    {
        super(value);
    }

    /**
     * groupKey is passed on as the owner, whose class name prefixes default localization keys when
     * it is an FCClass.
     */
    public ObservableString(final String id, final String name, final String description, final Object groupKey)
    {
        super(id, name, description, groupKey);
    }
}
