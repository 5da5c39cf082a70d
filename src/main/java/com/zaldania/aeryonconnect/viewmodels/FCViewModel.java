package com.zaldania.aeryonconnect.viewmodels;

import androidx.lifecycle.ViewModel;

import java.util.ArrayList;

/**
 * Base class for all view models
 */
public class FCViewModel extends ViewModel {
    /**
     * Filled by the FCVMProperty constructor. Entries are never removed, so each registered
     * property gets exactly one onCleared() call, and only when this view model is cleared.
     */
    private ArrayList<FCVMProperty> props = new ArrayList<>();

    public FCViewModel() {

    }

    /**
     * Called by FCVMProperty when it is created. Once called, the FCViewModel will
     * destroy the listeners created by the FCVMProperty when FCViewModel#onCleared()
     * is called.
     * @param property the property whose listeners are destroyed with this view model
     */
    public void addProperty(FCVMProperty property) {
        props.add(property);
    }

    @Override
    protected void onCleared() {
        /* Destroy all listeners created by properties */
        for (FCVMProperty property : props) {
            property.onCleared();
        }
    }

}
