/*
 * Gson-mapped container for a camera listing message: a message header, the list of
 * AvailableCamera entries, and the strings under "canBeRequested". The accessors are plain get/set
 * pairs that store and return the same references, with no copying or validation.
 */
package com.zaldania.ads.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AvailableCameras {

    /**
     * Static, so Gson's default settings leave it out of the JSON.
     */
    public static final String VERSION = "1.0.1";
    @SerializedName("messageHeader")
    @Expose
    private MessageHeader messageHeader;
    @SerializedName("cameras")
    @Expose
    private List<AvailableCamera> cameras = null;
    @SerializedName("canBeRequested")
    @Expose
    private List<String> canBeRequested = null;

    /**
     * 
     * @return
     *     The messageHeader
     */
    public MessageHeader getMessageHeader() {
        return messageHeader;
    }

    /**
     * 
     * @param messageHeader
     *     The messageHeader
     */
    public void setMessageHeader(MessageHeader messageHeader) {
        this.messageHeader = messageHeader;
    }

    /**
     * 
     * @return
     *     The cameras
     */
    public List<AvailableCamera> getCameras() {
        // Returns the stored list itself, so changes made through it alter this object.
        return cameras;
    }

    /**
     * 
     * @param cameras
     *     The cameras
     */
    public void setCameras(List<AvailableCamera> cameras) {
        this.cameras = cameras;
    }

    /**
     * 
     * @return
     *     The canBeRequested
     */
    public List<String> getCanBeRequested() {
        return canBeRequested;
    }

    /**
     * 
     * @param canBeRequested
     *     The canBeRequested
     */
    public void setCanBeRequested(List<String> canBeRequested) {
        this.canBeRequested = canBeRequested;
    }

}
