package com.fc.properties.observable;

import java.util.ArrayList;

/**
 * ObservableProperty implementation that contains a ArrayList of <T> objects.
 * <p>
 * <b>Memory and CPU overhead</b> :
 * <br>
 *  Any modification to the list creates a new list.
 * </p>
 */
public abstract class ObservableList<T> extends ObservableProperty<ArrayList<T>>
{
    public ObservableList()
    {
        super();
    }

    public ObservableList(final ArrayList<T> value)
    {
        super(value);
    }

    public ObservableList(final String id, final String name, final String description, final Object groupKey)
    {
        super(id, name, description, groupKey);
    }

    /**
     * Shallow copy: elements are shared with the current list. A null value yields an empty list,
     * so the first mutation creates one.
     */
    protected ArrayList<T> cloneValue()
    {
        if (value != null) {
            return (ArrayList<T>)value.clone();
        }
        return new ArrayList<T>();
    }

    /**
     * Adds an object to the end of the list.
     */
    public void add(final T object)
    {
        // Mutating a copy keeps the old list intact for listeners; changing the current list in
        // place would make old and new equal and suppress notification.
        final ArrayList<T> list = cloneValue();
        list.add(object);
        setValue(list);
    }

    /**
     * Adds an object at the provided index to the list.
     */
    public void add(final int index, final T object)
    {
        final ArrayList<T> list = cloneValue();
        list.add(index, object);
        setValue(list);
    }

    /**
     * Removes an object from the list.
     */
    public void remove(final T object)
    {
        final ArrayList<T> list = cloneValue();
        // If the object is absent, the copy equals the current list and no listeners fire. For
        // Integer elements, a call with an int literal selects remove(int) instead.
        list.remove(object);
        setValue(list);
    }

    /**
     * Removes the object at the specified index from the list.
     */
    public void remove(final int index)
    {
        final ArrayList<T> list = cloneValue();
        list.remove(index);
        setValue(list);
    }

    /**
     * Replaces the object at the specified index in the list with the provided object.
     */
    public void set(final int index, final T object)
    {
        final ArrayList<T> list = cloneValue();
        list.set(index, object);
        setValue(list);
    }

    /**
     * Returns the object in the list at the specified index.
     */
    public T get(final int index)
    {
        // Throws NullPointerException when no list has been set, unlike size() and isEmpty().
        return value.get(index);
    }

    /**
     * Returns the size of the list.
     */
    public int size()
    {
        if (value == null) {
            return 0;
        }
        return value.size();
    }

    /**
     * Clears all objects in the list.
     */
    public void clear()
    {
        // Fires only when the current list is non-empty or null, since two empty lists compare
        // equal.
        setValue(new ArrayList<T>());
    }

    /**
     * Returns true if the list contains the provided object.
     */
    public boolean contains(final T object)
    {
        if (value != null) {
            return value.contains(object);
        }
        return false;
    }

    /**
     * Returns true if the list contains no objects.
     */
    public boolean isEmpty()
    {
        if (value != null) {
            return value.isEmpty();
        }
        return true;
    }
}
