/*
 * String constants shared by code that builds or reads communication messages: envelope field
 * keys, the messageHeader key, two request type names and two message type names. Every member is
 * a public static final string, and the class has no behavior.
 */
package com.zaldania.aeryonconnect.managers.entities;

public class AdsCommunicationRequests {

    public static final String ENV_PILOT_ID = "pilotId";
    public static final String ENV_SOURCE_ID = "sourceId";
    public static final String ENV_STATUS = "status";
    public static final String ENV_SCHEMA_NAME = "schemaName";
    public static final String ENV_DATA = "data";
    public static final String MESSAGE_HEADER = "messageHeader";
    public static final String ENV_STREAM_ID = "streamId";

    public static final String REQUEST_TYPE_POI = "POIRequest";
    public static final String REQUEST_TYPE_BROADCAST = "BroadcastRequest";

    public static final String MESSAGE_TYPE_AVAILABLE_CAMERAS = "AvailableCameras";
    public static final String MESSAGE_TYPE_MISSION_EVENT = "MissionEvent";
}
