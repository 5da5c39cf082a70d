/*
 * Stores a Double as an ObservableProperty; setting an equal Double, or null over null, fires no
 * listeners.
 */
package com.fc.properties.observable;

/**
 * ObservableProperty subclass that contains a double value.
 */
public class ObservableDouble extends ObservableProperty<Double>
{
    public ObservableDouble()
    {
        super();
    }

    public ObservableDouble(final Double value)
    {
        super(value);
    }

    /**
     * groupKey becomes the base owner, whose class name prefixes default localization keys when it
     * is an FCClass.
     */
    public ObservableDouble(final String id, final String name, final String description, final Object groupKey)
    {
        super(id, name, description, groupKey);
    }
}
