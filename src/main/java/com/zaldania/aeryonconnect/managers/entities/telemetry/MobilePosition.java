/*
 * Stores the mobile device's lat, lon and height estimate in a map keyed by the TelemetryConstants
 * tags. getEstimate returns that same map, so changes a caller makes to it show up here.
 */
package com.zaldania.aeryonconnect.managers.entities.telemetry;

import java.util.HashMap;
import java.util.Map;

import static com.zaldania.aeryonconnect.managers.entities.telemetry.TelemetryConstants.JSON_TAG_HEIGHT;
import static com.zaldania.aeryonconnect.managers.entities.telemetry.TelemetryConstants.JSON_TAG_LAT;
import static com.zaldania.aeryonconnect.managers.entities.telemetry.TelemetryConstants.JSON_TAG_LON;

public class MobilePosition {

    private Map<String, Double> estimate = new HashMap<>();

    public MobilePosition() {
    }

    /**
     * The arguments are in lat, lon, height order. Repeated calls replace the three entries, and
     * null arguments are stored as null values.
     */
    public void setEstimate(Double lat, Double lon, Double height) {
        estimate.put(JSON_TAG_LAT, lat);
        estimate.put(JSON_TAG_LON, lon);
        estimate.put(JSON_TAG_HEIGHT, height);
    }

    public Map<String, Double> getEstimate() {
        return estimate;
    }

}
