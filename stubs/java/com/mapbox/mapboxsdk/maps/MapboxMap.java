// Stand-in for the Mapbox Maps SDK MapboxMap: the real one drives a native renderer that cannot load
// on a JVM. This one keeps the camera (target, zoom), applies camera updates at once and tells the
// MapView's camera listeners; its Projection places points with Web Mercator. Gestures use the real
// mapbox-android-gestures library.
package com.mapbox.mapboxsdk.maps;

import com.mapbox.android.gestures.AndroidGesturesManager;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdate;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;

public class MapboxMap {
    // The real map's default zoom range.
    private static final double MIN_ZOOM = 0;
    private static final double MAX_ZOOM = 25.5;

    private final MapView mapView;
    private final UiSettings uiSettings = new UiSettings();
    private final AndroidGesturesManager gesturesManager;
    private final Projection projection;
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(), MIN_ZOOM);

    MapboxMap(MapView mapView) {
        this.mapView = mapView;
        gesturesManager = new AndroidGesturesManager(mapView.getContext());
        projection = new Projection(this, mapView);
    }

    /**
     * The stand-in draws no tiles, so the style is not loaded.
     */
    public void setStyle(Style.Builder builder) {
    }

    /**
     * Moves the camera at once: the stand-in draws no frames in between, so the duration has no
     * effect.
     */
    public void animateCamera(CameraUpdate update, int durationMs) {
        cameraPosition = update.getCameraPosition(this);
        // Camera listeners run before this returns, with animated true. The real map moves over
        // durationMs and reports the change from its render loop.
        mapView.notifyCameraDidChange(true);
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    /**
     * The camera that centres the bounds at the largest zoom that keeps them inside the map view
     * less padding px on each side. A view not laid out yet counts as 1 px, which gives the
     * smallest zoom.
     */
    public CameraPosition getCameraForLatLngBounds(LatLngBounds bounds, int padding) {
        double west = Projection.mercatorX(bounds.getLonWest());
        double east = Projection.mercatorX(bounds.getLonEast());
        double north = Projection.mercatorY(bounds.getLatNorth());
        double south = Projection.mercatorY(bounds.getLatSouth());

        double width = Math.max(1, mapView.getWidth() - 2 * padding);
        double height = Math.max(1, mapView.getHeight() - 2 * padding);
        double scale = Math.min(width / ((east - west) * Projection.TILE_SIZE),
                height / ((south - north) * Projection.TILE_SIZE));
        double zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, Math.log(scale) / Math.log(2)));

        LatLng target = new LatLng(Projection.latitude((north + south) / 2),
                Projection.longitude((west + east) / 2));
        return new CameraPosition(target, zoom);
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public AndroidGesturesManager getGesturesManager() {
        return gesturesManager;
    }

    public Projection getProjection() {
        return projection;
    }
}
