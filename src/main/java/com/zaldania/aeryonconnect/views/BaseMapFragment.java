/*
 * Forwards each Fragment lifecycle callback to the MapView held in mMapView, and skips every call
 * while that field is null. LatLngEvaluator lets a property animator move a LatLng in a straight
 * line between two coordinates.
 */
package com.zaldania.aeryonconnect.views;

import android.animation.TypeEvaluator;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapView;

/**
 * {@link BaseMapFragment} is a Fragment implementation that automatically hooks in the appropriate
 * lifecycle methods to the underlying MapView. This class also contains static nested classes that
 * contain common code used by inheritors.
 */
public class BaseMapFragment extends Fragment {

    /**
     * Set by subclasses. It must be assigned before onViewCreated runs, for example in
     * onCreateView; otherwise the MapView never receives onCreate and every forwarded call is
     * skipped.
     */
    protected MapView mMapView;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (mMapView != null) {
            mMapView.onCreate(savedInstanceState);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mMapView != null) {
            mMapView.onStart();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mMapView != null) {
            mMapView.onStop();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mMapView != null) {
            // The map is destroyed together with the fragment's view, not the fragment, so a
            // subclass that recreates its view must assign a new MapView.
            mMapView.onDestroy();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mMapView != null) {
            mMapView.onResume();
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (mMapView != null) {
            mMapView.onLowMemory();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mMapView != null) {
            mMapView.onPause();
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mMapView != null) {
            mMapView.onSaveInstanceState(outState);
        }
    }

    /**
     * {@link LatLngEvaluator} is a {@link TypeEvaluator} for LatLng coordinate pairs.
     */
    public static class LatLngEvaluator implements TypeEvaluator<LatLng> {

        // Reusable container for output values
        private LatLng latLng = new LatLng();

        /**
         * Interpolates latitude and longitude separately and linearly. For example, with fraction
         * 0.5, start (10, 20) and end (20, 40), the result is 10 + 10·0.5 = 15 and 20 + 20·0.5 =
         * 30. The same LatLng instance is returned on every call, so a caller that keeps a value
         * must copy it.
         */
        @Override
        public LatLng evaluate(float fraction, LatLng startValue, LatLng endValue) {
            latLng.setLatitude(startValue.getLatitude()
                    + ((endValue.getLatitude() - startValue.getLatitude()) * fraction));
            latLng.setLongitude(startValue.getLongitude()
                    + ((endValue.getLongitude() - startValue.getLongitude()) * fraction));
            return latLng;
        }
    }
}
