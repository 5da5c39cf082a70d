/*
 * Gson model of one entry from the base station's video stream listing, describing a flyer's
 * camera stream and its RTSP link. Each field maps a snake_case JSON key to a camelCase property,
 * and the getters and setters pass values straight through.
 */
package com.zaldania.basestation.model;

import com.google.gson.annotations.SerializedName;

public class VideoStream {

    @SerializedName("flyer_name")
    private String flyerName;

    @SerializedName("type")
    private String type;

    @SerializedName("flyer_serial")
    private String flyerSerial;

    /**
     * The JSON key is a Java keyword, hence the renamed field; a missing key leaves it false.
     */
    @SerializedName("default")
    private boolean isDefault;

    @SerializedName("quality")
    private String quality;

    @SerializedName("camera_name")
    private String cameraName;

    @SerializedName("rtsp_link")
    private String rtspLink;

    /**
     * This and the following numeric fields are boxed, so an absent key reads as null; unboxing a
     * null from a getter into int throws NullPointerException.
     */
    @SerializedName("type_num")
    private Integer typeNum;

    @SerializedName("stream_id")
    private Integer streamId;

    @SerializedName("pipeline_id")
    private Integer pipelineId;

    @SerializedName("payload_slot")
    private Integer payloadSlot;

    public String getFlyerName() {
        return flyerName;
    }

    public void setFlyerName(String flyerName) {
        this.flyerName = flyerName;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getFlyerSerial() {
        return flyerSerial;
    }

    public void setFlyerSerial(String flyerSerial) {
        this.flyerSerial = flyerSerial;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public void setDefault(boolean aDefault) {
        isDefault = aDefault;
    }

    public String getQuality() {
        return quality;
    }

    public void setQuality(String quality) {
        this.quality = quality;
    }

    public String getCameraName() {
        return cameraName;
    }

    public void setCameraName(String cameraName) {
        this.cameraName = cameraName;
    }

    public String getRtspLink() {
        return rtspLink;
    }

    public void setRtspLink(String rtspLink) {
        this.rtspLink = rtspLink;
    }

    public Integer getTypeNum() {
        return typeNum;
    }

    /**
     * The setter takes a primitive and autoboxes it, so no setter can put a field back to null
     * once set.
     */
    public void setTypeNum(int typeNum) {
        this.typeNum = typeNum;
    }

    public Integer getStreamId() {
        return streamId;
    }

    public void setStreamId(int streamId) {
        this.streamId = streamId;
    }

    public Integer getPipelineId() {
        return pipelineId;
    }

    public void setPipelineId(int pipelineId) {
        this.pipelineId = pipelineId;
    }

    public Integer getPayloadSlot() {
        return payloadSlot;
    }

    public void setPayloadSlot(int payloadSlot) {
        this.payloadSlot = payloadSlot;
    }
}
