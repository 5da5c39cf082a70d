/*
 * Static helpers that build Camera objects from video streams, order and name cameras, and produce
 * camera IDs and AvailableCamera records. getCameras skips streams that have no type number and
 * derives each display name from the stream's camera name. Two name tables chain together:
 * getDisplayNameForBoardType yields names such as NAVCAM and FRONTCAM, which
 * getDisplayCameraNameFromCameraName shortens to Nav and Front. Camera IDs are Base64 text of the
 * flyer serial joined to the camera name.
 */
package com.zaldania.aeryonconnect.managers.utils;

import android.util.Base64;
import android.util.Log;

import com.zaldania.ads.model.AvailableCamera;
import com.zaldania.aeryonconnect.managers.entities.AircraftSource;
import com.zaldania.aeryonconnect.managers.entities.Camera;
import com.zaldania.basestation.model.VideoStream;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CameraUtils {

    private static final String LOG_TAG = "SqVw-CameraUtils";

    /**
     * Handed out only as a copy by getKnownCameraNames, so callers cannot change this shared
     * array.
     */
    private static final String[] KNOWN_CAMERA_NAMES = {"EO", "IR", "EO-MkII", "IR-MkII", "HDZoom30",
            "Zoom IR", "Low Light", "Sony_FDR", "MC1", "T60", "Front", "Nav", "FRONT IR", "FRONT EO", "HD40-XV"
    };

    /**
     * Returns a new list with one Camera for each usable stream, in stream order; videoStreams
     * must be non-null.
     */
    public static ArrayList<Camera> getCameras(List<VideoStream> videoStreams) {
        ArrayList<Camera> cameras = new ArrayList<>();
        for (VideoStream stream : videoStreams) {
            Camera camera = createCamera(stream);

            if (null == camera) { //couldn't get data out of stream, skip it
                continue;
            }

            // Serial, names, type and RTSP link are set on the camera after construction because
            // the constructors called in createCamera take only IDs and the type number.
            camera.flyerSerial.setValue(stream.getFlyerSerial());
            camera.flyerName.setValue(stream.getFlyerName());
            camera.cameraName.setValue(stream.getCameraName());
            camera.cameraType.setValue(stream.getType());
            camera.url.setValue(stream.getRtspLink());

            // Set display camera names
            camera.displayCameraName.setValue(getDisplayCameraNameFromCameraName(stream.getCameraName()));

            cameras.add(camera);
        }
        return cameras;
    }

    /**
     * Needs a type number. When stream ID, pipeline ID and payload slot are all present it uses
     * the full constructor; if any of them is null it falls back to the type-only constructor and
     * drops the partial IDs.
     */
    private static Camera createCamera(VideoStream stream) {
        Integer typeNum = stream.getTypeNum();
        if (typeNum == null) {
            return null;
        }

        return null != stream.getStreamId() &&
                null != stream.getPipelineId() &&
                null != stream.getPayloadSlot() ?
                new Camera(stream.getStreamId(), stream.getPipelineId(),
                        stream.getPayloadSlot(), typeNum)
                : new Camera(typeNum);
    }

    /**
     * Sorts in place by indexOf priority, lowest first. Collections.sort is stable, so equal
     * priorities keep their input order; for example, types 36, 12, 5 get priorities 4, 2, 0 and
     * end up ordered 5, 12, 36.
     */
    public static void sortCameras(List<Camera> cameras) {
        Collections.sort(cameras, (c1, c2) -> {
            int idx1 = indexOf(c1);
            int idx2 = indexOf(c2);
            if (idx1 < idx2) {
                return -1;
            } else if (idx2 < idx1) {
                return 1;
            } else {
                return 0;
            }
        });
    }

    /**
     * Shortens stored names for display: EO-MkII becomes EO, T60 becomes IR and NAVCAM becomes
     * Nav, and other names pass through unchanged. A null name throws NullPointerException because
     * a String switch dereferences its argument.
     */
    public static String getDisplayCameraNameFromCameraName(String cameraName) {
        switch (cameraName) {
            case "EO":
                return "EO";
            case "IR":
                return "IR";
            case "EO-MkII":
                return "EO";
            case "IR-MkII":
            case "T60":
                return "IR";
            case "FRONTCAM":
                return "Front";
            case "NAVCAM":
                return "Nav";
            default:
                return cameraName;
        }
    }

    /**
     * Parse the filename to guess which camera was used.
     * <p>
     * If the filename does not match any of the known patterns, this will return "HDZoom30".
     *
     * @param sourceFileName Name of source file
     * @return Display name of the camera that might have generated this file
     */
    public static String inferCameraNameFrom(String sourceFileName) {
        // Order matters: the FRONT checks run before the bare _IR and _EO checks, because a name
        // like IMG_FRONT_IR_1.jpg also contains _IR and would otherwise map to IR.
        if (sourceFileName.contains("FRONTCAM")) {
            Log.w(LOG_TAG, "Filename contains FRONTCAM so this must be Front");
            return "Front";
        }
        if (sourceFileName.contains("FRONT_EO")) {
            Log.w(LOG_TAG, "Filename contains FRONT_EO so this must be FRONT EO");
            return "FRONT EO";
        }
        if (sourceFileName.contains("FRONT_IR")) {
            Log.w(LOG_TAG, "Filename contains FRONT_IR so this must be FRONT IR");
            return "FRONT IR";
        }
        if (sourceFileName.contains("_IR")) {
            Log.w(LOG_TAG, "Filename contains IR so this must be IR");
            return "IR";
        }
        if (sourceFileName.contains("_EO")) {
            Log.w(LOG_TAG, "Filename contains EO so this must be EO");
            return "EO";
        }
        if (sourceFileName.contains("HD40XV")) {
            Log.w(LOG_TAG, "Filename contains HD40XV so this must be HD40XV");
            return "HD40-XV";
        }
        Log.w(LOG_TAG, "This must be the HDZoom30 WiFi model");
        return "HDZoom30";
    }

    /**
     * Get a cameraName value from the EXIF model string.
     *
     * @param model Value contained within the Exif "model" field
     * @return Name of the camera, or null if the model is unknown
     */
    public static String getCameraNameFromExifModel(String model) {
        // Matches the whole model string exactly and by case; a null model throws
        // NullPointerException, and an unknown model returns null.
        switch (model) {
            case "BOARD_CLASS_FLIR_QUARK_640":
            case "BOARD_CLASS_FLIR_QUARK_640_14MM":
                return "IR";
            case "BOARD_MT9F002_SUNEX":
                return "EO";
            case "BOARD_SONY_QX":
            case "DSC-QX30":
            case "DSC-QX30U":
                return "HDZoom30";
            case "DUO":
                return "Front";
            case "Boson (Black Iris)":
                return "FRONT IR";
            case "Boson":
                return "Zoom IR";
            case "FCB_MA130":
            case "FCB_MA132":
                return "EO-MkII";
            case "FCB_IMX412":
                return "FRONT EO";
            case "HD40-XV":
                return "HD40-XV";
            case "TAU2":
                return "IR-MkII";
            case "UMC-S3CA":
                return "Low Light";
            default:
                return null;
        }
    }

    public static String[] getKnownCameraNames() {
        return KNOWN_CAMERA_NAMES.clone();
    }

    /**
     * Unlisted types get 0 and so sort before every listed one; 12, 20, 33 and 34 share 2, then 37
     * gets 3 and 36 gets 4.
     */
    private static int indexOf(Camera camera) {
        // Sort priority by board type; lower values come first
        switch (camera.typeNum) {
            case 12:
            case 20:
            case 33:
            case 34:
                return 2;
            case 37:
                return 3;
            case 36:
                return 4;
            default:
                return 0;
        }
    }

    /**
     * Appends the cameras of every source, in list order, to availableCameras without clearing it
     * first.
     */
    public static void getAvailableCameras(List<AircraftSource> aircraftSources,
                                           List<AvailableCamera> availableCameras) {
        for (AircraftSource aircraftSource: aircraftSources) {
            getAvailableCameras(aircraftSource, availableCameras);
        }
    }

    /**
     * Builds one AvailableCamera for each camera of the source's aircraft, copying IDs, display
     * name and types, adding the Base64 camera ID and the source name. The aircraft and its camera
     * list must be set, since both are read through getValue with no null check.
     */
    public static void getAvailableCameras(AircraftSource aircraftSource,
                                           List<AvailableCamera> availableCameras) {
        List<Camera> cameras = aircraftSource.aircraft.getValue().cameras.getValue();
        for (Camera camera : cameras) {
            AvailableCamera availableCam = new AvailableCamera();
            availableCam.setStreamId(camera.streamId);
            availableCam.setPipelineId(camera.pipelineId);
            availableCam.setPayloadSlot(camera.payloadSlot);
            availableCam.setDisplayName(camera.displayCameraName.getValue());
            availableCam.setType(camera.cameraType.getValue());
            availableCam.setTypeNum(camera.typeNum);
            availableCam.setCameraId(getCameraId(camera));
            availableCam.setSourceName(aircraftSource.sourceName);
            availableCameras.add(availableCam);
        }
    }

    /**
     * Joins serial and camera name with no separator and encodes the UTF-8 bytes as single-line
     * Base64; for example, serial ABC and name EO encode the text ABCEO. Only a null camera
     * returns null.
     */
    public static String getCameraId(Camera camera) {
        if (camera == null) return null;

        return Base64.encodeToString(
                (camera.flyerSerial.getValue() + camera.cameraName.getValue()).getBytes(StandardCharsets.UTF_8),
                Base64.NO_WRAP);
    }

    /**
     * Reverses getCameraId to the joined serial and name text; with no separator, the two parts
     * cannot be split apart from this text alone.
     */
    public static String decodeCameraId(String cameraId) {
        byte[] bytes = Base64.decode(cameraId, Base64.NO_WRAP);
        return new String(bytes, StandardCharsets.UTF_8);
    }

    /**
     * Removes a fixed-length prefix: 12 characters when the serial starts with SRH and 9 when it
     * starts with SN; for example, SN1234567EO gives EO. A shorter serial returns null through the
     * caught exception, a serial of exactly that length gives an empty string, and any other
     * serial, or null, returns null.
     */
    public static String getCameraName(String flyerSerial) {
        String name = null;
        if (null == flyerSerial) {
            return null;
        }

        if (flyerSerial.startsWith("SRH")) {
            try {
                name = flyerSerial.substring(12);
            } catch (IndexOutOfBoundsException e) {
                return null;
            }
        } else if (flyerSerial.startsWith("SN")) {
            try {
                name = flyerSerial.substring(9);
            } catch (IndexOutOfBoundsException e) {
                return null;
            }
        }
        return name;
    }

    public static String getMyCameraId() {
        String myCameraSerial = "";
        return Base64.encodeToString(myCameraSerial.getBytes(), Base64.NO_WRAP);
    }

    /**
     * Map a camera name given as a board type number to its display name.
     *
     * @param typeNum camera name or board type number
     * @return the display name, or the original string if it is not a number
     */
    public static String getCorrectedCameraName(String typeNum) {
        // Any value starting with IR returns IR before parsing; a null value throws here because
        // this check sits outside the try.
        if (typeNum.startsWith("IR")) {
            return "IR";
        }

        // Numeric strings go through getDisplayNameForBoardType, so 54 gives HD40-XV and 99 gives
        // 99; for a non-numeric value such as Front, parseInt throws and the catch keeps the
        // original string.
        try {
            typeNum = getDisplayNameForBoardType(Integer.parseInt(typeNum));
        } catch (Exception e) {
            // Just return the original string
        }
        return typeNum;
    }

    /**
     * @param type Camera board type number.
     * @return Proper display name for this type of camera.
     */
    static String getDisplayNameForBoardType(int type) {
        // Unlisted board numbers come back as their decimal text, so 99 gives 99.
        switch (type) {
            // Camera Types
            case 12:
            case 19:
            case 20:
            case 27:
            case 33:
            case 34:
                return "IR";

            case 13:
            case 30:
            case 32:
                return "EO";

            case 16:
            case 22:
                return "HDZoom30";

            case 36:
                return "NAVCAM";

            case 37:
                return "FRONTCAM";

            case 39:
                return "Low Light";

            case 40:
            case 52:
            case 53:
                return "Zoom IR";

            case 54:
                return "HD40-XV";
            case 57:
                return "FRONT EO";
            case 58:
                return "FRONT IR";
        }

        return "" + type;
    }

    /**
     * @param boardType of camera
     * @return true if this board supports snapshots
     */
    public static boolean cameraTypeSupportsSnapshots(int boardType) {
        // The navigation camera does not support snapshots.
        return (boardType != 36);
    }
}
