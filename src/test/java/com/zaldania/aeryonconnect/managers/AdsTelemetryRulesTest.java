/*
 * Feeds hand-built JSON strings to AdsTelemetryParser.process and reads back the StreamTelemetry
 * it returns or keeps. message wraps a state object in the stream envelope with a schema name, and
 * state builds that object from radians, metres and a velocity fragment. entries lists what the
 * parser holds through getStreamTelemetry. That list is the check that one stream keeps exactly
 * one entry, or none for a schema the parser ignores.
 */
package com.zaldania.aeryonconnect.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import com.zaldania.aeryonconnect.managers.entities.StreamTelemetry;
import com.zaldania.aeryonconnect.managers.entities.schemas.CommunicationSchema;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/**
 * What AdsTelemetryParser makes of the telemetry-state messages the ADS live connection passes on:
 * radians become degrees, the speed is the horizontal one, each stream keeps one entry, and a
 * message missing a required field is refused without changing that entry.
 */
public class AdsTelemetryRulesTest {

    /**
     * JUnit makes a new instance for each test, so every test starts with an empty parser.
     */
    private final AdsTelemetryParser parser = new AdsTelemetryParser();

    @Test
    public void stateIsConvertedAndKeptOnePerStream() {
        // Worked numbers: π/4 rad gives 45°, −π/2 gives −90°, and π gives 180° of yaw. The height
        // of 120.5 passes unchanged, and the speed is √(3²+4²) = 5 from the east and north
        // components.
        StreamTelemetry first = parser.process(message("pilot-1", CommunicationSchema.AIRCRAFT_TELEMETRY_STATE.str,
                state(Math.PI / 4, -Math.PI / 2, 120.5, Math.PI, ",\"velocity\":{\"estimate\":{\"east\":3,\"north\":4}}")));
        assertEquals(45.0, first.location.getValue().getLatitude(), 1e-9);
        assertEquals(-90.0, first.location.getValue().getLongitude(), 1e-9);
        assertEquals(120.5, first.height.getValue(), 1e-9);
        assertEquals(180.0, first.yaw.getValue(), 1e-9);
        assertEquals(5.0, first.speed.getValue(), 1e-9);

        // Same streamId "stream-1", but a different schema and pilot, and π/6 rad of longitude,
        // which becomes 30°.
        StreamTelemetry second = parser.process(message("pilot-2", CommunicationSchema.DEVICE_TELEMETRY_STATE.str,
                state(0, Math.PI / 6, 10, 0, ",\"velocity\":{\"estimate\":{\"east\":0,\"north\":2}}")));
        // The parser updates the entry it already holds for the stream instead of making a new
        // one. The entry keeps the pilot id of its first message, not "pilot-2".
        assertSame(first, second);
        assertEquals(30.0, second.location.getValue().getLongitude(), 1e-9);
        assertEquals("pilot-1", second.pilotId);
        assertEquals(1, entries().size());
    }

    @Test
    public void messageMissingARequiredFieldIsRefusedAndLeavesTheOldValues() {
        StreamTelemetry telemetry = parser.process(message("pilot-1", CommunicationSchema.AIRCRAFT_TELEMETRY_STATE.str,
                state(Math.PI / 4, 0, 100, 0, ",\"velocity\":{\"estimate\":{\"east\":1,\"north\":0}}")));
        // An empty velocity fragment leaves the state without its velocity field, and process
        // throws.
        assertThrows(RuntimeException.class, () -> parser.process(message("pilot-1",
                CommunicationSchema.AIRCRAFT_TELEMETRY_STATE.str, state(0, 0, 50, 0, ""))));
        // The entry from the accepted message still holds 45° and 100, not the refused 0 and 50.
        assertEquals(45.0, telemetry.location.getValue().getLatitude(), 1e-9);
        assertEquals(100.0, telemetry.height.getValue(), 1e-9);
        // No streamId and an empty data object: refused as well.
        assertThrows(RuntimeException.class, () -> parser.process("{\"sourceId\":\"source-1\",\"pilotId\":\"pilot-1\",\"data\":{}}"));
    }

    @Test
    public void otherSchemasGiveNothing() {
        // A schema other than the two telemetry-state ones yields null and adds no entry.
        assertNull(parser.process(message("pilot-1", CommunicationSchema.FLIGHT_COMMAND_MOBILE_DEVICE_STATE.str,
                state(0, 0, 0, 0, ",\"velocity\":{\"estimate\":{\"east\":0,\"north\":0}}"))));
        assertEquals(0, entries().size());
    }

    private List<StreamTelemetry> entries() {
        List<StreamTelemetry> entries = new ArrayList<>();
        parser.getStreamTelemetry(entries);
        return entries;
    }

    /**
     * The schema name and the state sit inside the outer "data" object, each under its own key.
     */
    private static String message(String pilotId, String schemaName, String state) {
        return "{\"streamId\":\"stream-1\",\"sourceId\":\"source-1\",\"pilotId\":\"" + pilotId
                + "\",\"data\":{\"schemaName\":\"" + schemaName + "\",\"data\":" + state + "}}";
    }

    /**
     * velocity is pasted in raw, so it must start with a comma; an empty string omits the field.
     */
    private static String state(double lat, double lon, double altitude, double yaw, String velocity) {
        return "{\"position\":{\"estimate\":{\"lat\":" + lat + ",\"lon\":" + lon + "}},\"altitude\":{\"estimate\":" + altitude
                + "},\"orientation\":{\"estimate\":{\"yaw\":" + yaw + "}}" + velocity + "}";
    }
}
