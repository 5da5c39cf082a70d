// Stand-in for the Mapbox Maps SDK LatLngBounds (the real SDK's renderer cannot load on a JVM): the
// smallest box holding the points given to its Builder.
package com.mapbox.mapboxsdk.geometry;

import java.util.ArrayList;
import java.util.List;

public class LatLngBounds {
    private final double latNorth;
    private final double latSouth;
    private final double lonEast;
    private final double lonWest;

    private LatLngBounds(double latNorth, double lonEast, double latSouth, double lonWest) {
        this.latNorth = latNorth;
        this.lonEast = lonEast;
        this.latSouth = latSouth;
        this.lonWest = lonWest;
    }

    public double getLatNorth() {
        return latNorth;
    }

    public double getLatSouth() {
        return latSouth;
    }

    public double getLonEast() {
        return lonEast;
    }

    public double getLonWest() {
        return lonWest;
    }

    public static final class Builder {
        private final List<LatLng> latLngs = new ArrayList<>();

        public Builder includes(List<LatLng> latLngs) {
            this.latLngs.addAll(latLngs);
            return this;
        }

        /**
         * Builds from any number of points, unlike the real Builder, which throws
         * InvalidLatLngBoundsException for fewer than two. With no points the box comes out
         * inverted: north -90, south 90.
         */
        public LatLngBounds build() {
            double north = -90;
            double south = 90;
            double east = -180;
            double west = 180;
            for (LatLng latLng : latLngs) {
                north = Math.max(north, latLng.getLatitude());
                south = Math.min(south, latLng.getLatitude());
                east = Math.max(east, latLng.getLongitude());
                west = Math.min(west, latLng.getLongitude());
            }
            return new LatLngBounds(north, east, south, west);
        }
    }
}
