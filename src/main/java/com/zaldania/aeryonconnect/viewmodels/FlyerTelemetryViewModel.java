/*
 * Feeds per-aircraft telemetry updates to one observer. Each aircraft gets a holder whose
 * listeners on its location and yaw post the aircraft itself into a LiveData observed with the
 * given LifecycleOwner. setSources replaces the whole set, tearing down the previous holders
 * before building new ones. Holders are kept in mSourceHoldersList so that both setSources and
 * onCleared can remove the property listeners and the LiveData observers.
 */
package com.zaldania.aeryonconnect.viewmodels;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;

import com.zaldania.aeryonconnect.managers.entities.Aircraft;
import com.zaldania.aeryonconnect.managers.entities.LatLon;
import com.fc.properties.observable.ValueChangeListener;

import java.util.ArrayList;
import java.util.List;

public class FlyerTelemetryViewModel extends ViewModel {
    private final List<SourceListenersHolder> mSourceHoldersList = new ArrayList<>();
    private LifecycleOwner mOwner;

    public FlyerTelemetryViewModel() {
        super();
    }

    public void setSources(List<Aircraft> sources, LifecycleOwner lifecycleOwner,
                           Observer<Aircraft> locationObserver) {
        mOwner = lifecycleOwner;
        // Cleanup comes before setup; otherwise the previous aircraft's listeners would stay
        // registered and keep posting to their observers.
        cleanupSources();
        setupSources(sources, locationObserver);
    }


    private void cleanupSources() {
        for (SourceListenersHolder holder : mSourceHoldersList) {
            holder.cleanup(mOwner);
        }
        mSourceHoldersList.clear();
    }

    private void setupSources(List<Aircraft> sources, Observer<Aircraft> locationObserver) {
        // With no list or no owner nothing is observed, and any earlier holders have already been
        // cleared by this point.
        if (sources == null || mOwner == null) {
            return;
        }

        for (Aircraft source : sources) {
            mSourceHoldersList.add(setupSource(source, mOwner, locationObserver));
        }
    }

    private SourceListenersHolder setupSource(Aircraft source,
                                              LifecycleOwner lifecycleOwner,
                                              Observer<Aircraft> locationObserver) {
        SourceListenersHolder holder = new SourceListenersHolder(source);
        // The observer is tied to the owner's lifecycle, so LiveData delivers updates only while
        // that owner is active.
        holder.mLiveData.observe(lifecycleOwner, locationObserver);
        return holder;
    }

    @Override
    protected void onCleared() {
        cleanupSources();
        // Drops the owner reference, since the view model can outlive the owner.
        mOwner = null;
        super.onCleared();
    }

    /**
     * Owns one aircraft's location and yaw listeners and the LiveData they feed. Both listeners
     * are registered with the aircraft's properties while the holder is being constructed.
     */
    private static class SourceListenersHolder {
        final Aircraft mSource;
        final MutableLiveData<Aircraft> mLiveData = new MutableLiveData<>();

        final ValueChangeListener<LatLon> mLocationListener;
        final ValueChangeListener<Double> mYawListener;

        SourceListenersHolder(Aircraft source) {
            mSource = source;
            mLocationListener = createLocationListenerFor();
            mYawListener = createYawListenerFor();
        }

        void cleanup(LifecycleOwner viewLifecycle) {
            // A null owner skips removing observers, but the property listeners are still removed.
            if (viewLifecycle != null) {
                mLiveData.removeObservers(viewLifecycle);
            }
            cleanupListeners();
        }

        void cleanupListeners() {
            mSource.location.removeValueChangeListener(mLocationListener);
            mSource.yaw.removeValueChangeListener(mYawListener);
        }

        private ValueChangeListener<LatLon> createLocationListenerFor() {
            ValueChangeListener<LatLon> listener = new ValueChangeListener<LatLon>() {
                @Override
                public void valueChanged() {
                    // The whole aircraft is posted rather than the new LatLon, so the observer
                    // reads location and yaw from one object. Several posts made before the main
                    // thread runs arrive as a single update.
                    mLiveData.postValue(mSource);
                }
            };
            mSource.location.addValueChangeListener(listener);
            return listener;
        }

        private ValueChangeListener<Double> createYawListenerFor() {
            ValueChangeListener<Double> listener = new ValueChangeListener<Double>() {
                @Override
                public void valueChanged() {
                    mLiveData.postValue(mSource);
                }
            };
            mSource.yaw.addValueChangeListener(listener);
            return listener;
        }
    }
}
