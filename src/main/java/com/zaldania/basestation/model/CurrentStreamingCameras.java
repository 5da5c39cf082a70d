/*
 * Gson model of the base station's reply listing the camera IDs currently streaming.
 */
package com.zaldania.basestation.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Model for current streaming cameras from base station
 */

public class CurrentStreamingCameras {

    @SerializedName("cameraIds")
    private List<String> cameraIDs;

    public List<String> getCameraIDs() {
        return cameraIDs;
    }

    /**
     * Returns false when the list was absent from the JSON, so callers need no null check;
     * matching uses String equals.
     */
    public boolean hasId(String cameraId) {
        return cameraIDs != null && cameraIDs.contains(cameraId);
    }
}
