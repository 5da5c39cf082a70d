/*
 * Holds a 2D velocity, with static helpers that the instance methods reuse.
 */
package com.zaldania.aeryonconnect.managers.entities;

import java.util.Objects;

public class Velocity {
    public final double x, y;

    public Velocity(double x, double y) {
        this.x = x;
        this.y = y;
    }

    // Radian direction
    public double getDirection() {
        return getDirection(x, y);
    }

    // Radian direction
    public static double getDirection(double x, double y) {
        return Math.atan2(x, y);
    }

    public double getSize() {
        return getSize(x, y);
    }

    /**
     * Euclidean length; for example, (3, 4) gives 5.
     */
    public static double getSize(double x, double y) {
        return Math.sqrt((x*x) + (y*y));
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof Velocity)) return false;
        Velocity latLon = (Velocity) other;
        return Double.compare(x, latLon.x) == 0 && Double.compare(y, latLon.y) == 0;
    }

    @Override
    public int hashCode() {
        return Objects.hash(x, y);
    }


}
