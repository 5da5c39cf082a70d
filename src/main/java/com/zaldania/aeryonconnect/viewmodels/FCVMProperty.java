package com.zaldania.aeryonconnect.viewmodels;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.fc.properties.observable.ValueChangeListener;
import com.fc.properties.syncable.SyncableProperty;

/**
 * Wrapper class for exposing a SyncableProperty to the UI via a view model.
 * @param <T> Type of the property.
 */
public class FCVMProperty<T> {
    /**
     * The no-argument constructor leaves vm and prop null. Only a subclass that overrides every
     * method that touches prop, as the mock does, can use it.
     */
    private FCViewModel vm; /* Parent view model for destroying listeners when it is destroyed */
    private SyncableProperty<T> prop; /* Property from which data is listened for */
    private MutableLiveData<T> vmValue; /* Mirror value of the property for use in the UI */
    private MutableLiveData<Boolean> vmEnabled; /* Mirror enabled status of the property */
    private MutableLiveData<Boolean> vmValid; /* Mirror valid status of the property */
    private MutableLiveData<Boolean> vmSyncing; /* Mirror syncing status of the property */

    private ValueChangeListener<T> valueListener; /* Listener to the property value changes */
    private ValueChangeListener<Boolean> enabledListener;	/* Listener to the property enabled status */
    private ValueChangeListener<Boolean> validListener; /* Listener to the property valid status */
    private ValueChangeListener<Boolean> syncingListener; /* Listener to the property syncing status */

    public FCVMProperty() {

    }

    /**
     * Create a new view model property wrapper from a SyncableProperty
     * @param vm Parent view model used to destroy listeners when the view model is destroyed
     * @param prop Syncable property that this view model will listen to
     */
    public FCVMProperty(FCViewModel vm, SyncableProperty<T> prop) {
        this.vm = vm;
        this.prop = prop;
        // Registering here means onCleared() runs when the parent view model is cleared. vm must
        // be non-null.
        this.vm.addProperty(this);
    }

    /**
     * Destroys all listeners
     * Called by FCViewModel on #onCleared()
     */
    public void onCleared() {
        // The init methods create listeners lazily, so only the ones that were created are
        // removed.
        if (valueListener != null) prop.removeValueChangeListener(valueListener);
        if (enabledListener != null) prop.enabled.removeValueChangeListener(enabledListener);
        if (validListener != null) prop.valid.removeValueChangeListener(validListener);
        if (syncingListener != null) prop.isSyncSending.removeValueChangeListener(syncingListener);
    }

    /**
     * Initialize the value then get the property LiveData for observation by the UI
     * @return properties LiveData for observation by UI
     */
    public LiveData<T> getLiveData() {
        // The first call creates the LiveData and the listener, so it must run on the main thread,
        // where setValue is required.
        initValue();
        return vmValue;
    }

    /**
     * @return the name of the property, as set by the SyncableProperty implementation
     */
    public String getName() {
        return prop.getName();
    }

    /**
     * Get the current value of the property.
     * @return The current value of the property
     */
    public T getValue() {
        initValue();
        return vmValue.getValue();
    }

    /**
     * Sets the value of the property (and underlying SyncableProperty) to the value
     * @param value new value to set this property and underlying SyncableProperty
     * to.
     */
    public void setValue(T value) {
        // Writes only to the SyncableProperty. vmValue follows later, through the listener, and
        // only once initValue has run.
        prop.setValue(value);
    }

    /**
     * Observe the value of the property. The observer will be called any time the
     * value changes on the underlying SyncableProperty.
     * @param owner Owning activity or fragment of the observer. Used to determine
     *              the lifecycle state of the activity or fragment. If the
     *              activity or fragment is destroyed, the observer will be
     *              destroyed with it.
     * @param observer Observer of the property value. Will be called any time the
     *                 value changes.
     */
    public void observe(LifecycleOwner owner, Observer<T> observer) {
        initValue();
        vmValue.observe(owner, observer);
    }

    /**
     * vmValue exists only after observe, getLiveData or getValue has run. Before that it is null
     * and this call throws.
     */
    public void removeObserver(Observer<T> observer) {
        vmValue.removeObserver(observer);
    }

    /**
     * The initial value uses setValue so getValue() sees it immediately. Later changes use
     * postValue because the listener may fire off the main thread. Posted values land on the main
     * thread later, so getValue() can return the previous value briefly.
     */
    private void initValue() {
        if (vmValue == null) {
            /* Initialize the live data and set its initial value */
            vmValue = new MutableLiveData<>();
            vmValue.setValue(prop.getValue());
        }

        if (valueListener == null) {
            /* Create listener for value changes. Post the new value any time the property value changes. */
            valueListener = new ValueChangeListener<T>() {
                @Override
                public void valueChanged() {
                    vmValue.postValue(newValue);
                }
            };
            prop.addValueChangeListener(valueListener);
        }
    }

    /**
     * Get the String representation of the value.
     * @return String representation of the property value.
     */
    public String getStringValue() {
        // Returns "" when the property holds no value, so getValue() is not dereferenced in that
        // case.
        if (!prop.hasValue()) return "";
        return getValue().toString();
    }

    /**
     * Get the enabled status of the property.
     * @return true if the property is enabled, false otherwise
     */
    public boolean isEnabled() {
        initEnabled();
        return vmEnabled.getValue();
    }

    /**
     * Observe the enabled status of the property. The observer will be called any time
     * the property is enabled or disabled.
     * @param owner Owning activity or fragment of the observer. Used to determine
     *              the lifecycle state of the activity or fragment. If the
     *              activity or fragment is destroyed, the observer will be
     *              destroyed with it.
     * @param observer Observer of the property enabled status. Will be called any
     *                 time the property is enabled or disabled.
     */
    public void observeEnabled(LifecycleOwner owner, Observer<Boolean> observer) {
        initEnabled();
        vmEnabled.observe(owner, observer);
    }

    /**
     * Same lazy pattern as initValue: the first call must be on the main thread, and later changes
     * arrive through postValue.
     */
    private void initEnabled() {
        if (vmEnabled == null) {
            /* Init live data and set initial value */
            vmEnabled = new MutableLiveData<>();
            vmEnabled.setValue(prop.isEnabled());
        }

        if (enabledListener == null) {
            /* Create new listener for enabled changes. Post the new value to the live data when it changes.*/
            enabledListener = new ValueChangeListener<Boolean>() {
                @Override
                public void valueChanged() {
                    vmEnabled.postValue(newValue);
                }
            };
            prop.enabled.addValueChangeListener(enabledListener);
        }
    }

    /**
     * Get the valid status of the property.
     * @return true if the property is valid, false otherwise
     */
    public boolean isValid() {
        initValid();
        return vmValid.getValue();
    }

    /**
     * Observe the valid status of the property. The observer will be called any time
     * the property is set to valid or invalid.
     * @param owner Owning activity or fragment of the observer. Used to determine
     *              the lifecycle state of the activity or fragment. If the
     *              activity or fragment is destroyed, the observer will be
     *              destroyed with it.
     * @param observer Observer of the property valid status. Will be called any
     *                 time the property is set to valid or invalid.
     */
    public void observeValid(LifecycleOwner owner, Observer<Boolean> observer) {
        initValid();
        vmValid.observe(owner, observer);
    }

    private void initValid() {
        if (vmValid == null) {
            /* Init live data and set initial value */
            vmValid = new MutableLiveData<>();
            vmValid.setValue(prop.isValid());
        }

        if (validListener == null) {
            /* Create valid listener and post new values to live data when it changes */
            validListener = new ValueChangeListener<Boolean>() {
                @Override
                public void valueChanged() {
                    vmValid.postValue(newValue);
                }
            };
            prop.valid.addValueChangeListener(validListener);
        }
    }

    /**
     * Get the syncing status of the property.
     * @return true if the property is sending a sync, false otherwise
     */
    public boolean isSyncing() {
        initSyncing();
        return vmSyncing.getValue();
    }

    /**
     * Observe the syncing status of the property. The observer will be called
     * any time the property's sync-sending status changes.
     * @param owner Owning activity or fragment of the observer. Used to determine
     *              the lifecycle state of the activity or fragment. If the
     *              activity or fragment is destroyed, the observer will be
     *              destroyed with it.
     * @param observer Observer of the property syncing status. Will be called
     *                 any time the sync-sending status changes
     */
    public void observeSyncing(LifecycleOwner owner, Observer<Boolean> observer) {
        initSyncing();
        vmSyncing.observe(owner, observer);
    }

    /**
     * Mirrors isSyncSending, so isSyncing reports that a sync is being sent, not received.
     */
    private void initSyncing() {
        if (vmSyncing == null) {
            /* Init live data and set initial value */
            vmSyncing = new MutableLiveData<>();
            vmSyncing.setValue(prop.isSyncSending());
        }

        if (syncingListener == null) {
            /* Create syncing listener and post data to live data when listener is called */
            syncingListener = new ValueChangeListener<Boolean>() {
                @Override
                public void valueChanged() {
                    vmSyncing.postValue(newValue);
                }
            };
            prop.isSyncSending.addValueChangeListener(syncingListener);
        }
    }
}
