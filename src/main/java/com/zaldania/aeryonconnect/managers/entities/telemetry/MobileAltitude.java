/*
 * Holds the mobile device's altitude estimate as a boxed Float that stays null until set.
 */
package com.zaldania.aeryonconnect.managers.entities.telemetry;

public class MobileAltitude {
    private Float estimate;

    public Float getEstimate() {
        return estimate;
    }

    public void setEstimate(Float estimate) {
        this.estimate = estimate;
    }
}
