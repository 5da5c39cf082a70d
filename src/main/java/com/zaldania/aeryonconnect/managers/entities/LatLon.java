/*
 * Holds a geographic coordinate pair. The constructor and both setters pass through range checks,
 * so a stored latitude stays within -90 to 90 degrees and a longitude within -180 to 180. Equality
 * and hashing compare both values exactly.
 */
package com.zaldania.aeryonconnect.managers.entities;

import java.util.Objects;

public class LatLon {
    /**
     * Bounds are inclusive: 90 and -90 pass, while 90.0001 throws.
     */
    private static final double MAX_LAT = 90;
    private static final double MAX_LON = 180;

    private double latitude;
    private double longitude;

    public LatLon(double latitude, double longitude) {
        setLatImpl(latitude);
        setLonImpl(longitude);
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLatitude(double latitude) {
        setLatImpl(latitude);
    }

    public void setLongitude(double longitude) {
        setLonImpl(longitude);
    }

    /**
     * The value is checked before it is assigned, so a rejected call leaves the old value in
     * place. For example, setLatitude(91) throws and latitude keeps its previous value.
     */
    private void setLatImpl(double latitude) {
        if (latitude > MAX_LAT || latitude < -MAX_LAT)
            throw new IllegalArgumentException("Latitude " + latitude +
                    " outside bounds of " + -MAX_LAT + " to " + MAX_LAT);
        this.latitude = latitude;
    }

    private void setLonImpl(double longitude) {
        if (longitude > MAX_LON || longitude < -MAX_LON)
            throw new IllegalArgumentException("Longitude " + longitude +
                    " outside bounds of " + -MAX_LON + " to " + MAX_LON);

        this.longitude = longitude;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof LatLon)) return false;
        LatLon latLon = (LatLon) other;
        // Double.compare treats 0.0 and -0.0 as different, which matches what Objects.hash
        // produces for them.
        return Double.compare(latitude, latLon.latitude) == 0 &&
                Double.compare(longitude, latLon.longitude) == 0;
    }

    @Override
    public int hashCode() {
        return Objects.hash(latitude, longitude);
    }
}
