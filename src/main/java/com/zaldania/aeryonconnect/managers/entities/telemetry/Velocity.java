/*
 * Holds a velocity estimate as down, east and north components in one map keyed by the
 * TelemetryConstants tags. Both aircraft and mobile telemetry use it. The per-axis getters read
 * single entries from the same map that getEstimate returns.
 */
package com.zaldania.aeryonconnect.managers.entities.telemetry;

import java.util.HashMap;
import java.util.Map;

import static com.zaldania.aeryonconnect.managers.entities.telemetry.TelemetryConstants.JSON_TAG_DOWN;
import static com.zaldania.aeryonconnect.managers.entities.telemetry.TelemetryConstants.JSON_TAG_EAST;
import static com.zaldania.aeryonconnect.managers.entities.telemetry.TelemetryConstants.JSON_TAG_NORTH;

public class Velocity {

    private Map<String, Float> estimate = new HashMap<>();

    public Velocity() {
    }

    /**
     * The parameter order is down, east, north, which is the reverse of the north-then-east order
     * of the ConversionUtils getters. A swapped call stores values under the wrong keys.
     */
    public void setEstimate(Float down, Float east, Float north) {
        estimate.put(JSON_TAG_DOWN, down);
        estimate.put(JSON_TAG_EAST, east);
        estimate.put(JSON_TAG_NORTH, north);
    }

    public Map<String, Float> getEstimate() {
        return estimate;
    }

    /**
     * Returns null when nothing was stored under the key, because HashMap.get gives null both for
     * an absent key and for a stored null.
     */
    public Float getEstimateDown() {
        if (estimate == null) {
            return null;
        }
        return estimate.get(JSON_TAG_DOWN);
    }

    public Float getEstimateEast() {
        if (estimate == null) {
            return null;
        }
        return estimate.get(JSON_TAG_EAST);
    }

    public Float getEstimateNorth() {
        if (estimate == null) {
            return null;
        }
        return estimate.get(JSON_TAG_NORTH);
    }
}
