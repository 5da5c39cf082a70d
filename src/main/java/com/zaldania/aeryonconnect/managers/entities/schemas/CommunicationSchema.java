/*
 * Enumerates schema names for the messages the app exchanges: camera lists, broadcast requests,
 * aircraft events, the manifest, telemetry, video metadata and mobile device state. Each constant
 * carries its name in the final str field, which the constructor sets.
 */
package com.zaldania.aeryonconnect.managers.entities.schemas;

public enum  CommunicationSchema {

    // MISC
    AVAILABLE_CAMERAS("com.zaldania.dataservice.AvailableCameras"),
    BROADCAST_REQUEST("com.zaldania.dataservice.BroadcastRequest"),
    /**
     * ACS_AIRCRAFT_STATE uses a different prefix from AIRCRAFT_TELEMETRY_STATE, so the two are
     * distinct strings.
     */
    ACS_AIRCRAFT_STATE("com.zaldania.ACS.aircraft_state"),

    // ADS: Aircraft events
    AIRCRAFT_EVENT_TAKE_CONTROL("com.zaldania.ads.aircraft_event.event_take_control"),
    AIRCRAFT_EVENT_TAKEOFFLAND("com.zaldania.ads.aircraft_event.event_takeoffland"),
    AIRCRAFT_EVENT_FAULT_EVENT("com.zaldania.ads.aircraft_event.fault_event"),

    // ADS: Manifest
    AIRCRAFT_MANIFEST("com.zaldania.ads.aircraft_manifest.aircraft_manifest"),

    // ADS: Telemetry
    AIRCRAFT_TELEMETRY_STATE("com.zaldania.ads.aircraft_telemetry.aircraft_state"),
    AIRCRAFT_TELEMETRY_BATTERY_STATUS("com.zaldania.ads.aircraft_telemetry.battery_status"),
    AIRCRAFT_TELEMETRY_POWER_STATUS("com.zaldania.ads.aircraft_telemetry.power_status"),
    AIRCRAFT_TELEMETRY_GIMBAL_STATE("com.zaldania.ads.aircraft_telemetry.gimbal_state"),
    AIRCRAFT_TELEMETRY_GIMBAL_STATUS("com.zaldania.ads.aircraft_telemetry.gimbal_status"),
    AIRCRAFT_TELEMETRY_CAMERA_STREAM_STATE("com.zaldania.ads.aircraft_telemetry.camera_stream_state"),
    AIRCRAFT_TELEMETRY_AIRCRAFT_FLIGHT_SETTINGS("com.zaldania.ads.aircraft_telemetry.aircraft_flight_settings"),

    // AVRO: Video
    AVRO_VIDEO_METADATA_VIDEO_STATE("com.zaldania.ads.avro.video.metadata.VideoState"),

    // ADS: Mobile Device
    DEVICE_TELEMETRY_STATE("com.zaldania.ads.device_telemetry.mobile_device_state"),
    FLIGHT_COMMAND_MOBILE_DEVICE_STATE("com.zaldania.flightcommand.mobile_device_state");

    public final String str;

    CommunicationSchema(String schema) {
        this.str = schema;
    }
}
