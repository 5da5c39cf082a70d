/*
 * Gson wrapper that nests a MarkerObj under the JSON key "marker".
 */
package com.zaldania.basestation.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Model for marker sent to base station
 */

public class Marker {

    /**
     * Expose only has an effect when Gson is built to exclude fields without it; otherwise the
     * field is serialized anyway.
     */
    @SerializedName("marker")
    @Expose
    private MarkerObj markerObj;

    public MarkerObj getMarkerObj() {
        return markerObj;
    }

    public void setMarkerObj(MarkerObj markerObj) {
        this.markerObj = markerObj;
    }
}
