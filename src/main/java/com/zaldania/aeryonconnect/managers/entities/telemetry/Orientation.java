/*
 * Keeps three sets of yaw, roll and pitch readings for the aircraft (desired, estimate and
 * commanded), each in its own map keyed by the TelemetryConstants tags. Each setter writes all
 * three keys of one map at once. Each getter returns that live map, so a caller's edits change
 * this object.
 */
package com.zaldania.aeryonconnect.managers.entities.telemetry;

import java.util.HashMap;
import java.util.Map;

import static com.zaldania.aeryonconnect.managers.entities.telemetry.TelemetryConstants.JSON_TAG_PITCH;
import static com.zaldania.aeryonconnect.managers.entities.telemetry.TelemetryConstants.JSON_TAG_ROLL;
import static com.zaldania.aeryonconnect.managers.entities.telemetry.TelemetryConstants.JSON_TAG_YAW;

public class Orientation {

    private Map<String, Float> desired = new HashMap<>();
    private Map<String, Float> estimate = new HashMap<>();
    private Map<String, Float> commanded = new HashMap<>();

    public Orientation() {
    }

    /**
     * The arguments are in yaw, roll, pitch order, and the other two setters use the same order.
     * Repeated calls overwrite the same keys, and null arguments are kept as null entries.
     */
    public void setDesired(Float yaw, Float roll, Float pitch) {
        desired.put(JSON_TAG_YAW, yaw);
        desired.put(JSON_TAG_ROLL, roll);
        desired.put(JSON_TAG_PITCH, pitch);
    }

    public Map<String, Float> getDesired() {
        return desired;
    }

    public void setEstimate(Float yaw, Float roll, Float pitch) {
        estimate.put(JSON_TAG_YAW, yaw);
        estimate.put(JSON_TAG_ROLL, roll);
        estimate.put(JSON_TAG_PITCH, pitch);
    }

    public Map<String, Float> getEstimate() {
        return estimate;
    }

    public void setCommanded(Float yaw, Float roll, Float pitch) {
        commanded.put(JSON_TAG_YAW, yaw);
        commanded.put(JSON_TAG_ROLL, roll);
        commanded.put(JSON_TAG_PITCH, pitch);
    }

    public Map<String, Float> getCommanded() {
        return commanded;
    }

}
