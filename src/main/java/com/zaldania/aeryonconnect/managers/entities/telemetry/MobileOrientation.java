/*
 * Stores the mobile device's yaw, roll and pitch estimate in a map keyed by the TelemetryConstants
 * tags. getEstimate returns that same map, so changes a caller makes to it show up here.
 */
package com.zaldania.aeryonconnect.managers.entities.telemetry;

import java.util.HashMap;
import java.util.Map;

import static com.zaldania.aeryonconnect.managers.entities.telemetry.TelemetryConstants.JSON_TAG_PITCH;
import static com.zaldania.aeryonconnect.managers.entities.telemetry.TelemetryConstants.JSON_TAG_ROLL;
import static com.zaldania.aeryonconnect.managers.entities.telemetry.TelemetryConstants.JSON_TAG_YAW;

public class MobileOrientation {

    private Map<String, Float> estimate = new HashMap<>();

    public MobileOrientation() {
    }

    /**
     * Repeated calls replace the three entries, and null arguments are stored as null values.
     */
    public void setEstimate(Float yaw, Float roll, Float pitch) {
        estimate.put(JSON_TAG_YAW, yaw);
        estimate.put(JSON_TAG_ROLL, roll);
        estimate.put(JSON_TAG_PITCH, pitch);
    }

    public Map<String, Float> getEstimate() {
        return estimate;
    }
}
