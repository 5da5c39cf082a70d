/*
 * Holds two wind vectors, the steady estimate and the gust estimate, each as a map with down, east
 * and north entries keyed by the TelemetryConstants tags. The getters return the live maps, so a
 * caller's edits reach this object.
 */
package com.zaldania.aeryonconnect.managers.entities.telemetry;

import java.util.HashMap;
import java.util.Map;

import static com.zaldania.aeryonconnect.managers.entities.telemetry.TelemetryConstants.JSON_TAG_DOWN;
import static com.zaldania.aeryonconnect.managers.entities.telemetry.TelemetryConstants.JSON_TAG_EAST;
import static com.zaldania.aeryonconnect.managers.entities.telemetry.TelemetryConstants.JSON_TAG_NORTH;

public class Wind {

    private Map<String, Float> estimate = new HashMap<>();
    private Map<String, Float> gust_estimate = new HashMap<>();

    public Wind() {
    }

    /**
     * The parameter order is down, east, north, matching Velocity. Repeated calls overwrite the
     * three keys.
     */
    public void setEstimate(Float down, Float east, Float north) {
        estimate.put(JSON_TAG_DOWN, down);
        estimate.put(JSON_TAG_EAST, east);
        estimate.put(JSON_TAG_NORTH, north);
    }

    public Map<String, Float> getEstimate() {
        return estimate;
    }

    public void setGustEstimate(Float down, Float east, Float north) {
        gust_estimate.put(JSON_TAG_DOWN, down);
        gust_estimate.put(JSON_TAG_EAST, east);
        gust_estimate.put(JSON_TAG_NORTH, north);
    }

    public Map<String, Float> getGustEstimate() {
        return gust_estimate;
    }

}
