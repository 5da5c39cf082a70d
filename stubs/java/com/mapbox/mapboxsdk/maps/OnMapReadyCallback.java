// Stand-in for the Mapbox Maps SDK map-ready callback (the real SDK's renderer cannot load on a JVM).
package com.mapbox.mapboxsdk.maps;

public interface OnMapReadyCallback {
    void onMapReady(MapboxMap mapboxMap);
}
