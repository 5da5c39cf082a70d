/*
 * Owns the marker views of one MapView. addMarker registers this manager for camera and layout
 * events once, gives the marker the map's projection, adds its view and positions it; after that
 * every camera or layout event repositions all markers. removeMarker undoes one marker's
 * registration, while onDestroy drops all listeners and empties the list.
 */
package com.zaldania.aeryonconnect.views;

import android.view.View;

import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;

import java.util.ArrayList;
import java.util.List;

/**
 * Adds marker views to the MapView and moves them all whenever the camera moves or the map or a
 * marker view is laid out (the listeners offset by view sizes, which are 0 until layout).
 */
public class MapMarkerViewManager implements MapView.OnCameraDidChangeListener, View.OnLayoutChangeListener {
    private final MapView mapView;
    private final MapboxMap mapboxMap;
    private final List<MapMarkerView> markers = new ArrayList<>();
    /**
     * True while registered on the MapView, so the listeners are added once however many markers
     * are added.
     */
    private boolean listening;

    public MapMarkerViewManager(MapView mapView, MapboxMap mapboxMap) {
        this.mapView = mapView;
        this.mapboxMap = mapboxMap;
    }

    public void addMarker(MapMarkerView markerView) {
        if (!listening) {
            mapView.addOnCameraDidChangeListener(this);
            mapView.addOnLayoutChangeListener(this);
            listening = true;
        }

        // Must come before update, which returns early while the projection is null.
        markerView.setProjection(mapboxMap.getProjection());
        mapView.addView(markerView.getView());
        // The marker's own layout also repositions every marker, because a listener's offset can
        // depend on the view's measured size.
        markerView.getView().addOnLayoutChangeListener(this);
        markers.add(markerView);
        markerView.update();
    }

    public void removeMarker(MapMarkerView markerView) {
        // Only a marker that was added is detached; removing an unknown or already removed one
        // does nothing.
        if (markers.remove(markerView)) {
            markerView.getView().removeOnLayoutChangeListener(this);
            mapView.removeView(markerView.getView());
        }
    }

    /**
     * Runs before MapView.onDestroy. The marker views stay in the MapView, which goes with them.
     */
    public void onDestroy() {
        for (MapMarkerView markerView : markers) {
            markerView.getView().removeOnLayoutChangeListener(this);
        }
        markers.clear();
        mapView.removeOnCameraDidChangeListener(this);
        mapView.removeOnLayoutChangeListener(this);
        // Cleared so that a later addMarker registers the listeners again.
        listening = false;
    }

    @Override
    public void onCameraDidChange(boolean animated) {
        updateMarkers();
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        updateMarkers();
    }

    private void updateMarkers() {
        for (MapMarkerView markerView : markers) {
            markerView.update();
        }
    }
}
