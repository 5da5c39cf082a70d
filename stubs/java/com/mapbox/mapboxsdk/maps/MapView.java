// Stand-in for the Mapbox Maps SDK MapView: the real one renders with native code that cannot load
// on a JVM. This one is a plain FrameLayout that holds marker views over an empty map, with one
// MapboxMap that keeps the camera and places points on the screen.
package com.mapbox.mapboxsdk.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MapView extends FrameLayout {

    public interface OnCameraDidChangeListener {
        void onCameraDidChange(boolean animated);
    }

    private final MapboxMap mapboxMap;
    private final List<OnCameraDidChangeListener> cameraDidChangeListeners = new CopyOnWriteArrayList<>();
    private boolean destroyed;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mapboxMap = new MapboxMap(this);
    }

    // There is no renderer to create, start, pause or stop, and no state to save.

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onLowMemory() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onDestroy() {
        destroyed = true;
        cameraDidChangeListeners.clear();
    }

    /**
     * Delivers the map later on the main thread, as the real view does once its map is ready; never
     * after onDestroy.
     */
    public void getMapAsync(OnMapReadyCallback callback) {
        // Always posts, even when the map was already delivered; the real MapView calls straight
        // back once its map exists.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!destroyed) {
                callback.onMapReady(mapboxMap);
            }
        });
    }

    public void addOnCameraDidChangeListener(OnCameraDidChangeListener listener) {
        cameraDidChangeListeners.add(listener);
    }

    public void removeOnCameraDidChangeListener(OnCameraDidChangeListener listener) {
        cameraDidChangeListeners.remove(listener);
    }

    void notifyCameraDidChange(boolean animated) {
        for (OnCameraDidChangeListener listener : cameraDidChangeListeners) {
            listener.onCameraDidChange(animated);
        }
    }

    /**
     * Touches that no marker view takes go to the map's gesture detectors; the map takes them all.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mapboxMap.getGesturesManager().onTouchEvent(event);
        return true;
    }
}
