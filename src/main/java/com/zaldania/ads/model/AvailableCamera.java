package com.zaldania.ads.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model for one camera entry in an AvailableCameras message. The numeric fields are boxed
 * Integers, so a setter can store null, and the getters then return it unchanged.
 */
public class AvailableCamera {

    @SerializedName("streamId")
    @Expose
    private Integer streamId;
    @SerializedName("pipelineId")
    @Expose
    private Integer pipelineId;
    @SerializedName("payloadSlot")
    @Expose
    private Integer payloadSlot;
    @SerializedName("displayName")
    @Expose
    private String displayName;
    @SerializedName("type")
    @Expose
    private String type;
    @SerializedName("typeNum")
    @Expose
    private Integer typeNum;
    @SerializedName("cameraId")
    @Expose
    private String cameraId;
    @SerializedName("sourceId")
    @Expose
    private String sourceId;
    @SerializedName("currentlyStreaming")
    @Expose
    private boolean currentlyStreaming;

    private transient String sourceName;

    /**
     * Gson uses this no-arg constructor when it is present, so fields missing from the JSON keep
     * these zero or empty values instead of null. displayName is not set here and stays null.
     * currentlyStreaming starts false.
     */
    public AvailableCamera() {
        streamId = 0;
        pipelineId = 0;
        payloadSlot = 0;
        type = "";
        typeNum = 0;
        cameraId = "";
        sourceId = "";
        sourceName = "";
    }

    /**
     * Copies every field, including the transient sourceName, so the copy keeps the local name
     * that serialization would drop. All fields are Integer, String or boolean, which are
     * immutable, so the copy shares no mutable state with the source. A null argument throws
     * NullPointerException on the first getter.
     */
    public AvailableCamera(AvailableCamera availableCamera) {
        streamId = 0;
        pipelineId = 0;
        payloadSlot = 0;
        type = "";
        typeNum = 0;
        cameraId = "";
        sourceId = "";
        sourceName = "";
        // Each setter overwrites the default just assigned, so the copy ends up holding the
        // source's values. That includes any nulls, such as a null displayName.
        setStreamId(availableCamera.getStreamId());
        setPipelineId(availableCamera.getPipelineId());
        setPayloadSlot(availableCamera.getPayloadSlot());
        setDisplayName(availableCamera.getDisplayName());
        setType(availableCamera.getType());
        setTypeNum(availableCamera.getTypeNum());
        setCameraId(availableCamera.getCameraId());
        setSourceId(availableCamera.getSourceId());
        setCurrentlyStreaming(availableCamera.isCurrentlyStreaming());
        setSourceName(availableCamera.getSourceName());
    }

    /**
     * Gets the camera stream id
     *
     * @return
     * The streamId
     */
    public Integer getStreamId() {
        return streamId;
    }

    /**
     * Sets the camera stream id.
     *
     * @param streamId The stream id
     */
    public void setStreamId(Integer streamId) {
        this.streamId = streamId;
    }

    /**
     * Gets the camera pipeline id.
     *
     * @return
     * The pipelineId
     */
    public Integer getPipelineId() {
        return pipelineId;
    }

    /**
     * Sets the camera pipeline id.
     *
     * @param pipelineId The pipeline id
     */
    public void setPipelineId(Integer pipelineId) {
        this.pipelineId = pipelineId;
    }

    /**
     * Gets the camera payload slot.
     *
     * @return
     * The payloadSlot
     */
    public Integer getPayloadSlot() {
        return payloadSlot;
    }

    /**
     * Sets the camera payload slot.
     *
     * @param payloadSlot The payload slot
     */
    public void setPayloadSlot(Integer payloadSlot) {
        this.payloadSlot = payloadSlot;
    }

    /**
     * Gets the display name.
     *
     * @return
     * The displayName
     */
    public String getDisplayName() {
        return displayName;
    }

    /**
     * Sets the display name.
     *
     * @param displayName The display name
     */
    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    /**
     * Gets the camera type.
     *
     * @return
     * The type
     */
    public String getType() {
        return type;
    }

    /**
     * Sets the camera type.
     *
     * @param type The type
     */
    public void setType(String type) {
        this.type = type;
    }

    /**
     * Gets the camera type num.
     *
     * @return
     * The typeNum
     */
    public Integer getTypeNum() {
        return typeNum;
    }

    /**
     * Sets the camera type num.
     *
     * @param typeNum The type num
     */
    public void setTypeNum(Integer typeNum) {
        this.typeNum = typeNum;
    }

    /**
     * Gets the camera id.
     *
     * @return
     * The cameraId
     */
    public String getCameraId() {
        return cameraId;
    }

    /**
     * Sets the camera id.
     *
     * @param cameraId The camera id
     */
    public void setCameraId(String cameraId) {
        this.cameraId = cameraId;
    }

    /**
     * Gets the source id for the camera.
     *
     * @return
     * The sourceId
     */
    public String getSourceId() {
        return sourceId;
    }

    /**
     * Sets the source id for the camera.
     *
     * @param sourceId The source id
     */
    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    /**
     * Gets whether the camera is currently streaming.
     *
     * @return
     * The currentlyStreaming
     */
    public boolean isCurrentlyStreaming() {
        return currentlyStreaming;
    }

    /**
     * Sets whether the camera is currently streaming.
     *
     * @param currentlyStreaming If the camera is currently streaming
     */
    public void setCurrentlyStreaming(boolean currentlyStreaming) {
        this.currentlyStreaming = currentlyStreaming;
    }

    /**
     * Gets the source name for the source id
     *
     * @return
     * The source name
     */
    public String getSourceName() {
        return sourceName;
    }

    /**
     * Sets the source name for the source id
     *
     * @param sourceName The source name
     */
    public void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }

}
