/*
 * Gson model of one marker sent to the base station; callers fill it through the setters, and
 * nothing here reads it back.
 */
package com.zaldania.basestation.model;

/**
 * Model for one marker sent to base station. With no SerializedName, Gson writes the fields as
 * id, label and coordinates ([lat, lon, height]).
 */

public class MarkerObj {

    private String id;
    private String label;
    /**
     * Holds the caller's array itself, so later changes to that array show up when the marker is
     * serialized.
     */
    private double[] coordinates;

    public void setId(String id) {
        this.id = id;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setCoordinates(double[] coordinates) {
        this.coordinates = coordinates;
    }
}
