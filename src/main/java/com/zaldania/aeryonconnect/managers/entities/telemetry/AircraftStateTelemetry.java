/*
 * Groups one aircraft state sample into six parts: altitude, home position, orientation, position,
 * velocity and wind. Each part is its own object with a plain getter and setter. Nothing is
 * created by default, so every part is null until its setter runs, and readers must check for null
 * before using it.
 */
package com.zaldania.aeryonconnect.managers.entities.telemetry;

public class AircraftStateTelemetry {

    private Altitude altitude;

    /**
     * The underscored field name is spelled like the home_position JSON tag, unlike the camel-case
     * accessors below.
     */
    private HomePosition home_position;

    private Orientation orientation;

    private Position position;

    private Velocity velocity;

    private Wind wind;

    public Orientation getOrientation() {
        return orientation;
    }

    public void setOrientation(Orientation orientation) {
        this.orientation = orientation;
    }

    public Altitude getAltitude() {
        return altitude;
    }

    public void setAltitude(Altitude altitude) {
        this.altitude = altitude;
    }

    public Velocity getVelocity() {
        return velocity;
    }

    public void setVelocity(Velocity velocity) {
        this.velocity = velocity;
    }

    public HomePosition getHomePosition() {
        return home_position;
    }

    public void setHomePosition(HomePosition home_position) {
        this.home_position = home_position;
    }

    public Position getPosition() {
        return position;
    }

    public void setPosition(Position position) {
        this.position = position;
    }

    public Wind getWind() {
        return wind;
    }

    public void setWind(Wind wind) {
        this.wind = wind;
    }
}
