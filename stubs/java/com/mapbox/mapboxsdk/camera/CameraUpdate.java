// Stand-in for the Mapbox Maps SDK camera update (the real SDK's renderer cannot load on a JVM).
package com.mapbox.mapboxsdk.camera;

import com.mapbox.mapboxsdk.maps.MapboxMap;

public interface CameraUpdate {
    /**
     * The camera this update moves the given map to.
     */
    CameraPosition getCameraPosition(MapboxMap mapboxMap);
}
