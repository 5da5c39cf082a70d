/*
 * Observable model of one aircraft: network and identity strings, position and motion values, a
 * live camera list, a cached list of known cameras, and two sharing preferences. The constructor
 * seeds the numeric values and an empty live camera list, then registers a listener on serial's
 * next change that binds shareLocation and shareImages to per-serial preferences. Camera queries
 * merge live and cached cameras by name and convert them to AvailableCamera models carrying the
 * serial.
 */
package com.zaldania.aeryonconnect.managers.entities;

import com.zaldania.ads.model.AvailableCamera;
import com.zaldania.aeryonconnect.managers.PreferencesSyncProvider;
import com.zaldania.aeryonconnect.managers.utils.CameraUtils;
import com.fc.object.FCBoolean;
import com.fc.object.FCClass;
import com.fc.object.FCDouble;
import com.fc.object.FCList;
import com.fc.object.FCObject;
import com.fc.object.FCString;
import com.fc.properties.observable.ValueChangeListener;
import com.fc.properties.syncable.annotations.SyncBidirectional;
import com.fc.properties.validated.annotations.DefaultValue;

import java.util.ArrayList;

public class Aircraft extends FCClass {
    public FCString ip;
    public FCString name;
    public FCString serial;
    public FCObject<LatLon> location;
    public FCDouble yaw;
    public FCDouble speed;
    public FCDouble height;
    public FCString type;
    public FCList<Camera> cameras;
    public FCList<Camera> knownCameras;

    /**
     * Both default to true and sync both ways; the provider behind them is attached only once
     * serial changes.
     */
    @SyncBidirectional
    @DefaultValue(boolVal = true)
    public FCBoolean shareLocation;
    @SyncBidirectional
    @DefaultValue(boolVal = true)
    public FCBoolean shareImages;

    public Aircraft() {
        yaw.setValue(0.0);
        speed.setValue(0.0);
        height.setValue(0.0);
        location.setValue(new LatLon(0.0, 0.0));
        cameras.setValue(new ArrayList<>());
        serial.addNextChangeListener(new ValueChangeListener<String>() {
            @Override
            public void valueChanged() {
                // The serial is part of each key, so serial FlyerSerial044 gives
                // ShareLocation_FlyerSerial044 and ShareImages_FlyerSerial044, and each aircraft
                // gets its own stored pair.
                shareLocation.setSyncProvider(new PreferencesSyncProvider<>("ShareLocation_" + newValue, true));
                shareImages.setSyncProvider(new PreferencesSyncProvider<>("ShareImages_" + newValue, true));
            }
        });
    }

    /**
     * Only R60 aircraft are checked, needing at least one camera typed EO or IR; any other type
     * returns true without looking at cameras. type must hold a value, or equals throws.
     */
    public boolean hasForwardFacingCamera() {
        if (type.getValue().equals("R60")) {
            for (Camera cam : cameras.getValue()) {
                String camType = cam.cameraType.getValue();
                if (camType.equals("EO") || camType.equals("IR")) {
                    return true;
                }
            }
            return false;
        } else {
            return true;
        }
    }

    public ArrayList<AvailableCamera> getAllKnownAvailableCameras() {

        // Goes through getAllKnownCameras, so a cached camera with the same name as a live one
        // appears only once.
        ArrayList<Camera> cameras = getAllKnownCameras();
        ArrayList<AvailableCamera> availableCameras = new ArrayList<>();
        for (Camera camera : cameras) {
            AvailableCamera availableCamera = new AvailableCamera();
            availableCamera.setStreamId(camera.streamId);
            availableCamera.setPipelineId(camera.pipelineId);
            availableCamera.setPayloadSlot(camera.payloadSlot);
            availableCamera.setDisplayName(camera.displayCameraName.getValue());
            availableCamera.setType(camera.cameraType.getValue());
            availableCamera.setTypeNum(camera.typeNum);
            // sourceName is this aircraft's serial and is the same for every entry.
            availableCamera.setCameraId(CameraUtils.getCameraId(camera));
            availableCamera.setSourceName(serial.getValue());
            availableCameras.add(availableCamera);
        }

        return availableCameras;
    }

    /**
     * Live cameras come first, in order, then cached ones whose cameraName matches no live camera;
     * for example, live [A] and cached [A, B] give [A, B]. Repeated names within the cached list
     * are all kept.
     */
    public ArrayList<Camera> getAllKnownCameras() {
        ArrayList<Camera> allCameras = new ArrayList<>();
        ArrayList<Camera> streamCameras = this.cameras.getValue();
        ArrayList<Camera> cachedCameras = this.knownCameras.getValue();
        allCameras.addAll(streamCameras);
        for (Camera knownCamera : cachedCameras) {
            if (!hasCameraWithName(streamCameras, knownCamera.cameraName.getValue())) {
                allCameras.add(knownCamera);
            }
        }

        return allCameras;
    }

    /**
     * Linear scan by exact, case-sensitive name; a camera whose cameraName value is null throws.
     */
    private boolean hasCameraWithName(ArrayList<Camera> cameras, String name) {
        for (Camera camera : cameras) {
            if (camera.cameraName.getValue().equals(name)) {
                return true;
            }
        }

        return false;
    }
}
