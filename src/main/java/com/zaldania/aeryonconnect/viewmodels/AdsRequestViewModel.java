/*
 * Exposes the manager's active broadcast prompt event as LiveData. The first
 * getActiveBroadcastPromptEvent call creates the LiveData, subscribes to
 * AdsRequestManager.activeBroadcastPromptEvent and copies in its current value. Later events
 * arrive through the listener, and onCleared unsubscribes.
 */
package com.zaldania.aeryonconnect.viewmodels;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.zaldania.aeryonconnect.managers.AdsRequestManager;
import com.zaldania.aeryonconnect.managers.events.broadcast.request.BroadcastPromptEvent;
import com.fc.properties.observable.ValueChangeListener;

public class AdsRequestViewModel extends ViewModel  {

    private MutableLiveData<BroadcastPromptEvent> mBroadcastPromptEvent;


    /**
     * Posts each new event rather than setting it, so the manager may notify from any thread;
     * observers receive the values on the main thread.
     */
    private ValueChangeListener<BroadcastPromptEvent> mBroadcastPromptEventListener =
            new ValueChangeListener<BroadcastPromptEvent>() {
                @Override
                public void valueChanged() {
                    mBroadcastPromptEvent.postValue(newValue);
                }
            };

    @Override
    protected void onCleared() {
        super.onCleared();

        AdsRequestManager.getInstance().activeBroadcastPromptEvent.removeValueChangeListener(mBroadcastPromptEventListener);
    }

    public AdsRequestViewModel() {
    }

    public LiveData<BroadcastPromptEvent> getActiveBroadcastPromptEvent() {
        if (mBroadcastPromptEvent == null) {
            mBroadcastPromptEvent = new MutableLiveData<>();
            loadActiveBroadcastPromptEvent();
        }
        return mBroadcastPromptEvent;
    }

    private void loadActiveBroadcastPromptEvent() {
        AdsRequestManager manager = AdsRequestManager.getInstance();
        // Subscribing before reading the current value means an event raised between the two steps
        // is not missed.
        manager.activeBroadcastPromptEvent.addValueChangeListener(mBroadcastPromptEventListener);
        mBroadcastPromptEvent.setValue(manager.activeBroadcastPromptEvent.getValue());
    }
}
