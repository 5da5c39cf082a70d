package com.zaldania.aeryonconnect.viewmodels;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

/**
 * Mock property VM that can be edited manually, instead of listening to SyncableProperties
 */
public class FCVMMockProperty<T> extends FCVMProperty<T> {
    /**
     * getLiveData hands out this LiveData. It holds the initial value and each value set by
     * updateValue.
     */
    private MutableLiveData<T> liveData = new MutableLiveData<>();

    private T value;
    private Boolean isEnabled = true;
    private Boolean isValid = true;
    private Boolean isSyncing = false;
    private Boolean valueChanged = false;

    private Observer<T> valueObserver;
    private Observer<Boolean> enabledObserver;
    private Observer<Boolean> validObserver;
    private Observer<Boolean> syncingObserver;

    /**
     * Creates the mock property VM with the initial value set to defaultValue
     * @param defaultValue the starting value for the VM property
     */
    public FCVMMockProperty(T defaultValue) {
        this.value = defaultValue;
        liveData.setValue(defaultValue);
    }

    @Override
    public LiveData<T> getLiveData() {
        return liveData;
    }

    @Override
    public T getValue() { return value; }

    /**
     * Records a UI write so isValueChanged() reports it. Unlike updateValue, it notifies no
     * observer.
     */
    @Override
    public void setValue(T value) {
        this.value = value;
        this.valueChanged = true;
    }

    /**
     * Set the mock value and notify listeners
     * @param value the new value to set on this mock property
     */
    public void updateValue(T value) {
        this.value = value;
        this.valueChanged = true;
        if (valueObserver != null) valueObserver.onChanged(this.value);
        liveData.setValue(this.value);
    }

    /**
     * @return whether or not the value was modified by the UI
     */
    public boolean isValueChanged() {
        return valueChanged;
    }

    /**
     * Set the value changed status to false
     */
    public void clearValueChanged() {
        this.valueChanged = false;
    }

    /**
     * Keeps a single observer, so a later call replaces the earlier one. The owner is ignored, so
     * the observer is not tied to any lifecycle.
     */
    @Override
    public void observe(LifecycleOwner owner, Observer<T> observer) {
        this.valueObserver = observer;
    }

    @Override
    public boolean isEnabled() {
        return isEnabled;
    }

    @Override
    public void observeEnabled(LifecycleOwner owner, Observer<Boolean> observer) {
        this.enabledObserver = observer;
    }

    /**
     * Set enabled status on this mock property and notify listeners
     * @param isEnabled the new enabled status
     */
    public void updateEnabled(Boolean isEnabled) {
        this.isEnabled = isEnabled;
        if (enabledObserver != null) enabledObserver.onChanged(this.isEnabled);
    }

    @Override
    public boolean isValid() {
        return isValid;
    }

    @Override
    public void observeValid(LifecycleOwner owner, Observer<Boolean> observer) {
        this.validObserver = observer;
    }

    /**
     * Set valid status on this mock property and notify listeners
     * @param isValid the new valid status
     */
    public void updateValid(Boolean isValid) {
        this.isValid = isValid;
        if (validObserver != null) validObserver.onChanged(this.isValid);
    }

    @Override
    public boolean isSyncing() {
        return isSyncing;
    }

    @Override
    public void observeSyncing(LifecycleOwner owner, Observer<Boolean> observer) {
        this.syncingObserver = observer;
    }

    /**
     * Set syncing status on this mock property and notify listeners
     * @param isSyncing the new syncing status
     */
    public void updateSyncing(Boolean isSyncing) {
        this.isSyncing = isSyncing;
        if (syncingObserver != null) syncingObserver.onChanged(this.isSyncing);
    }

    /**
     * There is nothing to detach, because this class never registers on a SyncableProperty.
     */
    @Override
    public void onCleared() { }
}
