package com.zaldania.aeryonconnect.managers.entities.telemetry;

/**
 * The aircraft's home position in AircraftStateTelemetry. Nothing sets or reads its values, so it
 * holds none.
 */
public class HomePosition {
}
