package com.fc.properties.observable;

import com.fc.properties.identified.IdentifiedProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * ValueProperty class that has an observers of changes.
 * <p>
 * Use this class to provide value tracking and observation for a property.
 */
public abstract class ObservableProperty<T> extends IdentifiedProperty<T>
{
    /**
     * Listeners notified on every change of this property's value.
     *
     * The valueChangeListeners uses a copy-on-modify mechanism so that observers can register a
     * listener during a change notification. The contents of the ArrayList are only updated when
     * a listener is added or removed, so we wont create a new list every time we need to fire an update.
     */
    private ArrayList<ValueChangeListener<T>> valueChangeListeners;

    /** A collection of listeners that will be only notified during the next value change notification, and then cleared. */
    private ArrayList<ValueChangeListener<T>> nextValueChangeListeners;

    /*******************************************************************************************************************
     * Construction
     *******************************************************************************************************************/

    public ObservableProperty()
    {
        super();
    }

    public ObservableProperty(final T value)
    {
        super(value);
    }

    public ObservableProperty(final String id, final String name, final String description, final Object groupKey)
    {
        super(id, name, description, groupKey);
    }

    /*******************************************************************************************************************
     * Change observers
     *******************************************************************************************************************/

    /**
     * Adds the provided listener to be notified on property changes.
     * <p>
     * Listeners are notified whenever the property's value is set to a different value than its existing value.
     *
     * @param listener Listener to invoke on value change.
     *
     * @see #notifyChangeListeners(Object, Object)
     */
    public synchronized void addValueChangeListener(final ValueChangeListener<T> listener)
    {
        // A null listener is ignored rather than stored, so notification loops never meet null
        // entries.
        if (listener == null) {
            return;
        }
        /** Copy the list on modification so running notifications keep their own list. */
        if (valueChangeListeners == null) {
            valueChangeListeners = new ArrayList<ValueChangeListener<T>>(3);
        }
        else {
            valueChangeListeners = new ArrayList<ValueChangeListener<T>>(valueChangeListeners);
        }
        valueChangeListeners.add(listener);
    }

    /**
     * Removes the provided listener from this property's list of listeners.
     *
     * @see #notifyChangeListeners(Object, Object)
     */
    public synchronized void removeValueChangeListener(final ValueChangeListener<T> listener)
    {
        if (listener == null) {
            return;
        }
        if (valueChangeListeners == null) {
            return;
        }
        /** Copy the list on modification so running notifications keep their own list. */
        valueChangeListeners = new ArrayList<ValueChangeListener<T>>(valueChangeListeners);
        // Removes only the first matching entry; a listener added twice is still registered once
        // after this call.
        valueChangeListeners.remove(listener);
    }

    /**
     * Adds a listener to the group of next-listeners that will be only notified
     * during the next value change, and then cleared.
     * <p>
     * Listeners are automatically removed when the are invoked by the property on value changes.
     *
     * @param listener
     */
    public synchronized void addNextChangeListener(final ValueChangeListener<T> listener)
    {
        if (listener == null) {
            return;
        }
        /** Copy the list on modification so running notifications keep their own list. */
        if (nextValueChangeListeners == null) {
            nextValueChangeListeners = new ArrayList<ValueChangeListener<T>>(3);
        }
        else {
            nextValueChangeListeners = new ArrayList<ValueChangeListener<T>>(nextValueChangeListeners);
        }
        nextValueChangeListeners.add(listener);
    }

    /**
     * Removes the provided listener from this property's list of one-time listeners.
     * <p>
     * <b>Note: </b> listeners are automatically removed when the are invoked by the property on value changes.
     *
     * @see #notifyNextChangeListeners(Object, Object)
     */
    public synchronized void removeNextChangeListener(final ValueChangeListener<T> listener)
    {
        if (listener == null) {
            return;
        }
        if (nextValueChangeListeners == null) {
            return;
        }
        /** Copy the list on modification so running notifications keep their own list. */
        nextValueChangeListeners = new ArrayList<ValueChangeListener<T>>(nextValueChangeListeners);
        nextValueChangeListeners.remove(listener);
    }

    /** Registers a listener that will be invoked only on the next property change, then sets the value. */
    public void setValue(final T value, final ValueChangeListener<T> listener)
    {
        // Registered before the set: if the value does not differ, the listener stays pending
        // until the next real change.
        addNextChangeListener(listener);
        setValue(value);
    }

    /**
     * Sets the value of this property to the provided object and notifies the registered listeners.
     * <p>
     * Overrides the {@link IdentifiedProperty#setValue(Object)} to call associated valueChangeListeners.
     *
     * @see #notifyChangeListeners(Object, Object)
     * @see #notifyNextChangeListeners(Object, Object)
     */
    @Override
    public void setValue(final T newValue)
    {
        // The new value is stored before notifying, so listeners that call getValue see it.
        // Standing listeners run before one-time listeners. This method is not synchronized, so
        // the comparison and the assignment are not atomic with respect to other threads.
        if (isDifferent(newValue)) { // compare with the previous value (only fire updates when this property's value changes)
            final T oldValue = value;
            super.setValue(newValue);
            notifyChangeListeners(oldValue, newValue);
            notifyNextChangeListeners(oldValue, newValue);
        }
    }

    /**
     * Uses areValuesEqual, so a registered comparator decides what counts as a change.
     */
    public boolean isDifferent(final T newValue) {
        return !areValuesEqual(value, newValue);
    }


    /**
     * Notifies all listeners in the one-time listener list and clears them from this property.
     * <p>
     * <b>Note: </b> This method is called by {@link #setValue} whenever a
     * new value is set for this object.
     *
     * @see #setValue(Object)
     */
    protected void notifyNextChangeListeners(final T oldValue, final T newValue)
    {
        final List<ValueChangeListener<T>> notifyActions;
        /** Take and clear the list when a value set is fired. */
        synchronized (this) {
            // Taking and nulling the list under the lock ensures each one-time listener runs at
            // most once. A listener added while these run waits for the following change.
            if (nextValueChangeListeners == null) {
                return; // avoid additional work when we dont have to since this method is called by setValue()
            }
            notifyActions = nextValueChangeListeners;
            /** Clear observers since we will be running them. */
            nextValueChangeListeners = null;
        }

        for (final ValueChangeListener<T> action : notifyActions) { // for each registered listener
            try {
                // A failing listener is logged and the loop continues, so one exception does not
                // block the others.
                action.valueChanged(this, oldValue, newValue);
            }
            catch (final Exception ex) {
                System.err.println("Error while notifying change listener on property: \"" + id + "\" having value: " + toString());
                ex.printStackTrace();
            }
        }
    }

    /**
     * Notifies all listeners in the value change listener list.
     * <p>
     * <b>Note: </b> This method is called by {@link #setValue} whenever a
     * new value is set for this object.
     *
     * @see #setValue(Object)
     */
    protected void notifyChangeListeners(final T oldValue, final T newValue)
    {
        final List<ValueChangeListener<T>> notifyActions;
        synchronized (this) {
            // The snapshot is fixed here, so a listener removed during this loop still receives
            // this notification.
            if (valueChangeListeners == null) {
                return; // avoid additional work when we dont have to since this method is called by setValue()
            }
            /** The list is replaced, not modified, on changes, so it is safe to iterate outside the lock. */
            notifyActions = valueChangeListeners;
        }

        for (final ValueChangeListener<T> action : notifyActions) { // for each registered listener
            try {
                action.valueChanged(this, oldValue, newValue);
            }
            catch (final Exception ex) {
                System.err.println("Error while notifying change listener on property: \"" + id + "\" having value: " + toString());
                ex.printStackTrace();
            }
        }
    }
}
