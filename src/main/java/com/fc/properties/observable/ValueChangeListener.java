package com.fc.properties.observable;

/**
 * Extends to set a valueChangeListener callback.
 */
public abstract class ValueChangeListener<T>
{
    /** next-use fields for accessing the observable property and the values */
    public ObservableProperty<T> sourceProp;
    public T oldValue;
    public T newValue;

    /**
     * The fields hold the arguments only while valueChanged() runs and are reset to null
     * afterwards, so read them inside the callback.
     */
    public void valueChanged(final ObservableProperty<T> sourceProp, final T oldValue, final T newValue) {
        this.sourceProp = sourceProp;
        this.oldValue = oldValue;
        this.newValue = newValue;
        valueChanged();
        this.sourceProp = null;
        this.oldValue = null;
        this.newValue = null;
    }

    /**
     * Override to set callback. Use the sourceProp and values for easy access in the callback.
     */
    public abstract void valueChanged();
}
