/*
 * Bundles one mobile device telemetry sample from four parts: altitude, velocity, orientation and
 * position. The mobile variants hold only an estimate, while velocity reuses the aircraft Velocity
 * class. Every part is null until its setter runs, because the constructor creates none.
 */
package com.zaldania.aeryonconnect.managers.entities.telemetry;

public class MobileTelemetry {
    private MobileAltitude altitude;
    private Velocity velocity;
    private MobileOrientation orientation;
    private MobilePosition position;

    public MobileTelemetry() {
    }

    public MobileAltitude getAltitude() {
        return altitude;
    }

    public void setAltitude(MobileAltitude altitude) {
        this.altitude = altitude;
    }

    public Velocity getVelocity() {
        return velocity;
    }

    public void setVelocity(Velocity velocity) {
        this.velocity = velocity;
    }

    public MobileOrientation getOrientation() {
        return orientation;
    }

    public void setOrientation(MobileOrientation orientation) {
        this.orientation = orientation;
    }

    public MobilePosition getPosition() {
        return position;
    }

    public void setPosition(MobilePosition position) {
        this.position = position;
    }
}
