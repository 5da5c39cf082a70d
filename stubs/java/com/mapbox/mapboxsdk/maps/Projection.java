// Stand-in for the Mapbox Maps SDK projection (the real SDK's renderer cannot load on a JVM): Web
// Mercator with a world 512 px wide at zoom 0, doubling with each zoom level, and the camera target
// at the centre of the map view.
package com.mapbox.mapboxsdk.maps;

import android.graphics.PointF;

import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.geometry.LatLng;

public class Projection {
    static final double TILE_SIZE = 512;

    // Web Mercator cannot show the poles; latitudes are clamped to the square world's edge.
    private static final double MAX_LATITUDE = 85.05112878;

    private final MapboxMap mapboxMap;
    private final MapView mapView;

    Projection(MapboxMap mapboxMap, MapView mapView) {
        this.mapboxMap = mapboxMap;
        this.mapView = mapView;
    }

    /**
     * Screen px of the point in the map view, for the current camera.
     */
    public PointF toScreenLocation(LatLng latLng) {
        // Uses only target and zoom, unlike the real projection, which also applies the camera's
        // bearing and tilt.
        CameraPosition camera = mapboxMap.getCameraPosition();
        double worldSize = TILE_SIZE * Math.pow(2, camera.zoom);
        double x = (mercatorX(latLng.getLongitude()) - mercatorX(camera.target.getLongitude())) * worldSize;
        double y = (mercatorY(latLng.getLatitude()) - mercatorY(camera.target.getLatitude())) * worldSize;
        return new PointF((float) (x + mapView.getWidth() / 2.0), (float) (y + mapView.getHeight() / 2.0));
    }

    /**
     * 0 at longitude -180 to 1 at 180.
     */
    static double mercatorX(double longitude) {
        return (longitude + 180) / 360;
    }

    /**
     * 0 at the north edge to 1 at the south edge.
     */
    static double mercatorY(double latitude) {
        double phi = Math.toRadians(Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, latitude)));
        return 0.5 - Math.log(Math.tan(Math.PI / 4 + phi / 2)) / (2 * Math.PI);
    }

    static double longitude(double mercatorX) {
        return mercatorX * 360 - 180;
    }

    static double latitude(double mercatorY) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * mercatorY))));
    }
}
