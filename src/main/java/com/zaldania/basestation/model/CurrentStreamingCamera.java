package com.zaldania.basestation.model;

import com.google.gson.annotations.SerializedName;

/**
 * Model for sending camera id to base station
 */

public class CurrentStreamingCamera {

    /**
     * Written under the JSON key cameraId, not the field name.
     */
    @SerializedName("cameraId")
    private String cameraID;

    public void setCameraID(String cameraID) { this.cameraID = cameraID; }
}
