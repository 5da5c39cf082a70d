/*
 * Each constant maps an aircraft telemetry topic to its full schema name in str; all four names
 * also appear in CommunicationSchema under other constant names.
 */
package com.zaldania.aeryonconnect.managers.entities.schemas;

public enum AircraftSchema {

    TELEMETRY_AIRCRAFT_STATE("com.zaldania.ads.aircraft_telemetry.aircraft_state"),
    TELEMETRY_GIMBAL_STATE("com.zaldania.ads.aircraft_telemetry.gimbal_state"),
    TELEMETRY_CAMERA_STREAM_STATE("com.zaldania.ads.aircraft_telemetry.camera_stream_state"),
    TELEMETRY_NAVIGATION_STATE("com.zaldania.ads.aircraft_telemetry.navigation_state");

    public final String str;

    AircraftSchema(String schema) {
        this.str = schema;
    }
}
