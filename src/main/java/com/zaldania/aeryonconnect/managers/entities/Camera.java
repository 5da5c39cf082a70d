/*
 * Describes one camera by fixed numeric ids and a typeNum matched against CameraInfo constants,
 * with observable name, owner, URL and type strings. The capability methods derive thumbnail and
 * snapshot support, frame rate and fixed resolution from typeNum alone.
 */
package com.zaldania.aeryonconnect.managers.entities;

import com.fc.object.FCClass;
import com.fc.object.FCString;

public class Camera extends FCClass {
    public final int streamId;
    public final int pipelineId;
    public final int payloadSlot;
    public FCString flyerName;
    public FCString flyerSerial;
    public FCString displayCameraName;
    public FCString cameraName;
    public FCString url;
    public final int typeNum;
    public FCString cameraType;

    public Camera(int typeNum) {
        // Stream, pipeline and payload slot are -1 when only the type number is known.
        this(-1, -1, -1, typeNum);
    }

    public Camera(int streamId, int pipelineId, int payloadSlot, int typeNum) {
        this.streamId = streamId;
        this.pipelineId = pipelineId;
        this.payloadSlot = payloadSlot;
        this.typeNum = typeNum;
    }

    public boolean supportsThumbnails() {
        // An allow-list of nine type numbers; any other typeNum, including unknown ones, has no
        // thumbnails.
        return typeNum == CameraInfo.SONY_QX_PTP_USB || typeNum == CameraInfo.MT9F002_SUNEX || typeNum == CameraInfo.SONY_QX || typeNum == CameraInfo.SONY_MA_130 || typeNum == CameraInfo.SONY_MA_132 || typeNum == CameraInfo.SONY_S3CA || typeNum == CameraInfo.OXCART_IRIS || typeNum == CameraInfo.OXCART_HD40XV || typeNum == CameraInfo.SONY_IMX412;
    }

    public int getFixedFramerate() {
        // 30 fps only for OXCART_IRIS, 24 for every other type.
        if (typeNum == CameraInfo.OXCART_IRIS) {
            return 30;
        } else {
            return 24;
        }
    }

    public int[] getFixedResolution() {
        // Returns width then height, or null for types with no fixed size, so callers must check
        // for null; typeNum 13 (MT9F002_SUNEX) gives {640, 480}.
        switch (typeNum) {
            // 640x512
            case CameraInfo.FLIR_BOSON_FRONT:
            case CameraInfo.FLIR_BOSON_MAPLE:
            case CameraInfo.FLIR_TAU2_640_13MM:
            case CameraInfo.FLIR_TAU2_640_19MM:
            case CameraInfo.FLIR_BOSON_15MM:
            case CameraInfo.FLIR_BOSON_75MM:
                return new int[] { 640, 512 };

                // 640x480
            case CameraInfo.FLIR_QUARK_640:
            case CameraInfo.KEII_MC1:
            case CameraInfo.FLIR_QUARK_640_14MM:
            case CameraInfo.FLIR_TAU_640_T60:
                return new int[] { 640, 480 };

            case CameraInfo.MT9F002_SUNEX:
                return new int[] { 640, 480 };
            default:
                return null;
        }
    }

    public boolean supportsSnapshots() {
        // Every type except OXCART_NAV_4X supports snapshots.
        return typeNum != CameraInfo.OXCART_NAV_4X;
    }
}
