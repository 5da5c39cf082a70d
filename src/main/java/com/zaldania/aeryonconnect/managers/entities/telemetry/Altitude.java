/*
 * Holds three altitude readings for an aircraft: commanded, desired and estimate. The boxed Float
 * fields stay null until set, so a missing reading can be told apart from a zero value.
 */
package com.zaldania.aeryonconnect.managers.entities.telemetry;

public class Altitude {

    private Float commanded;

    private Float desired;

    private Float estimate;

    public Float getCommanded() {
        return commanded;
    }

    public void setCommanded(Float commanded) {
        this.commanded = commanded;
    }

    public Float getDesired() {
        return desired;
    }

    public void setDesired(Float desired) {
        this.desired = desired;
    }

    public Float getEstimate() {
        return estimate;
    }

    public void setEstimate(Float estimate) {
        this.estimate = estimate;
    }
}
