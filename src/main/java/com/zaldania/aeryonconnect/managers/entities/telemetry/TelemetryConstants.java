/*
 * Collects the string keys used for telemetry fields in JSON, plus unit labels. The position,
 * orientation, velocity and wind classes key their maps with the lat/lon/height, yaw/roll/pitch
 * and north/east/down tags. Changing a value here therefore renames those map entries.
 */
package com.zaldania.aeryonconnect.managers.entities.telemetry;

public class TelemetryConstants {

    public static final String JSON_TAG_DATA = "data";
    public static final String JSON_TAG_TIME = "time";

    //telemetry states
    public static final String JSON_TAG_ALTITUDE = "altitude";
    public static final String JSON_TAG_ORIENTATION = "orientation";
    public static final String JSON_TAG_VELOCITY = "velocity";
    public static final String JSON_TAG_POSITION = "position";
    public static final String JSON_TAG_HOME_POSITION = "home_position";
    public static final String JSON_TAG_LAT = "lat";
    public static final String JSON_TAG_LON = "lon";
    public static final String JSON_TAG_HEIGHT = "height";
    public static final String JSON_TAG_EAST = "east";
    public static final String JSON_TAG_NORTH = "north";
    public static final String JSON_TAG_DOWN = "down";
    public static final String JSON_TAG_YAW = "yaw";
    public static final String JSON_TAG_ROLL = "roll";
    public static final String JSON_TAG_PITCH = "pitch";
    public static final String JSON_TAG_WIND = "wind";


    //Units
    public static final String UNITS_METER = "m";
    public static final String UNITS_DEG = "deg";
    public static final String UNITS_RAD = "rad";
}
