/*
 * Converts Android Location fixes into map LatLng values and into the app's telemetry objects.
 * convert assembles a MobileTelemetry from four independent conversions of the same fix. Angles
 * and coordinates in the telemetry are in radians, and fields a Location does not supply are set
 * to zero.
 */
package com.zaldania.aeryonconnect.utils;

import android.location.Location;

import com.zaldania.aeryonconnect.managers.entities.LatLon;
import com.zaldania.aeryonconnect.managers.entities.telemetry.ConversionUtils;
import com.zaldania.aeryonconnect.managers.entities.telemetry.MobileAltitude;
import com.zaldania.aeryonconnect.managers.entities.telemetry.MobileOrientation;
import com.zaldania.aeryonconnect.managers.entities.telemetry.MobilePosition;
import com.zaldania.aeryonconnect.managers.entities.telemetry.MobileTelemetry;
import com.zaldania.aeryonconnect.managers.entities.telemetry.Velocity;
import com.mapbox.mapboxsdk.geometry.LatLng;

public class LocationUtil {

    public static LatLng toLatLng(LatLon latLon) {
        LatLng latLng = new LatLng();
        latLng.setLatitude(latLon.getLatitude());
        latLng.setLongitude(latLon.getLongitude());
        return latLng;
    }

    public static LatLng toLatLng(Location location) {
        LatLng latLng = new LatLng();
        latLng.setLatitude(location.getLatitude());
        latLng.setLongitude(location.getLongitude());
        return latLng;
    }

    public static Velocity toVelocity(Location location) {
        float northSpeed = (float) ConversionUtils.getNorthVelocity(location);
        float eastSpeed = (float) ConversionUtils.getEastVelocity(location);

        Velocity velocity = new Velocity();
        // The first component of the estimate is fixed at 0, and the east and north speeds fill
        // the second and third, each narrowed to float.
        velocity.setEstimate(0.0f, eastSpeed, northSpeed);

        return velocity;
    }

    public static MobileOrientation toMobileOrientation(Location location) {
        // The bearing comes in degrees and is converted to radians before normalizing; for
        // example, 180 degrees becomes π.
        double bearing = ConversionUtils.normalizeRadAngle(Math.toRadians(location.getBearing()), 0.0);

        MobileOrientation orientation = new MobileOrientation();
        // Only the first component carries data, the normalized bearing; the other two are 0.
        orientation.setEstimate((float) bearing, 0.0f, 0.0f);

        return orientation;
    }

    public static MobilePosition toMobilePosition(Location location) {
        // Stored in radians rather than degrees, so a latitude of 45 becomes about 0.785. The
        // third component is 0.0.
        double latitude = Math.toRadians(location.getLatitude());
        double longitude = Math.toRadians(location.getLongitude());

        MobilePosition position = new MobilePosition();
        position.setEstimate(latitude, longitude, 0.0);

        return position;
    }

    public static MobileAltitude toMobileAltitude(Location location) {
        MobileAltitude altitude = new MobileAltitude();
        // The altitude is narrowed from double to float.
        altitude.setEstimate((float) location.getAltitude());

        return altitude;
    }

    public static MobileTelemetry convert(Location location) {
        Velocity velocity = toVelocity(location);
        MobileOrientation orientation = toMobileOrientation(location);
        MobilePosition position = toMobilePosition(location);
        MobileAltitude altitude = toMobileAltitude(location);

        MobileTelemetry telemetry = new MobileTelemetry();
        telemetry.setVelocity(velocity);
        telemetry.setPosition(position);
        telemetry.setOrientation(orientation);
        telemetry.setAltitude(altitude);

        return telemetry;
    }
}
