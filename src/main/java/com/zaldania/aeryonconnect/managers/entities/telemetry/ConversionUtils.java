/*
 * Static helpers that wrap angles and split an Android Location's speed into north and east
 * components.
 */
package com.zaldania.aeryonconnect.managers.entities.telemetry;

import android.location.Location;

public class ConversionUtils {

    private static final double TWO_PI = Math.PI * 2;

    /**
     * The result lies in [center - π, center + π). For angle 4 and center 0, floor(7.14 / 6.28) =
     * 1, so the result is 4 - 2π ≈ -2.28.
     */
    public static double normalizeRadAngle(double angle, double center) {
        return angle - TWO_PI * Math.floor((angle + Math.PI - center) / TWO_PI);
    }

    public static double getNorthVelocity(Location location) {
        double bearing = location.getBearing();
        double speed = location.getSpeed();

        // bearing is reported in degrees
        double velocity = (bearing > 0.0 && speed > 0.0) ? (speed * Math.cos(Math.toRadians(bearing))) : 0.0;

        return velocity;
    }

    public static double getEastVelocity(Location location) {
        double bearing = location.getBearing();
        double speed = location.getSpeed();

        // bearing is reported in degrees
        double velocity = (bearing > 0.0 && speed > 0.0) ? (speed * Math.sin(Math.toRadians(bearing))) : 0.0;

        return velocity;
    }
}
