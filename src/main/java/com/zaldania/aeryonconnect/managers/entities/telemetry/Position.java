/*
 * Keeps three sets of lat, lon and height readings for the aircraft (desired, estimate and
 * commanded), each in its own map of Double values keyed by the TelemetryConstants tags. Each
 * setter writes all three keys of one map at once. Each getter returns that live map, so a
 * caller's edits change this object.
 */
package com.zaldania.aeryonconnect.managers.entities.telemetry;

import java.util.HashMap;
import java.util.Map;

import static com.zaldania.aeryonconnect.managers.entities.telemetry.TelemetryConstants.JSON_TAG_HEIGHT;
import static com.zaldania.aeryonconnect.managers.entities.telemetry.TelemetryConstants.JSON_TAG_LAT;
import static com.zaldania.aeryonconnect.managers.entities.telemetry.TelemetryConstants.JSON_TAG_LON;

public class Position {

    private Map<String, Double> desired = new HashMap<>();
    private Map<String, Double> estimate = new HashMap<>();
    private Map<String, Double> commanded = new HashMap<>();

    public Position() {
    }

    /**
     * The arguments are in lat, lon, height order, and the other two setters use the same order.
     * Repeated calls overwrite the same keys, and null arguments are kept as null entries.
     */
    public void setDesired(Double lat, Double lon, Double height) {
        desired.put(JSON_TAG_LAT, lat);
        desired.put(JSON_TAG_LON, lon);
        desired.put(JSON_TAG_HEIGHT, height);
    }

    public Map<String, Double> getDesired() {
        return desired;
    }

    public void setEstimate(Double lat, Double lon, Double height) {
        estimate.put(JSON_TAG_LAT, lat);
        estimate.put(JSON_TAG_LON, lon);
        estimate.put(JSON_TAG_HEIGHT, height);
    }

    public Map<String, Double> getEstimate() {
        return estimate;
    }

    public void setCommanded(Double lat, Double lon, Double height) {
        commanded.put(JSON_TAG_LAT, lat);
        commanded.put(JSON_TAG_LON, lon);
        commanded.put(JSON_TAG_HEIGHT, height);
    }

    public Map<String, Double> getCommanded() {
        return commanded;
    }

}
