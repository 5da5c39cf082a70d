/*
 * Singleton that remembers every vehicle and camera pair ever seen, stores that list as a JSON
 * string in a preferences-synced FCString, and keeps an in-memory map from vehicle name to Camera
 * objects built from it. init first resets the list, binds the string to preferences, loads and
 * rebuilds the map, and only then adds the listener, so the initial load is not written back.
 * Afterwards each change to knownCameras is serialised into the string. updateKnownCamera feeds
 * new pairs into both the list and the map, and getCamerasForVehicle reads the map.
 */
package com.zaldania.aeryonconnect.managers;

import android.content.Context;
import android.util.Log;

import com.zaldania.aeryonconnect.managers.entities.Aircraft;
import com.zaldania.aeryonconnect.managers.entities.Camera;
import com.fc.object.FCClass;
import com.fc.object.FCList;
import com.fc.object.FCString;
import com.fc.properties.observable.ValueChangeListener;
import com.fc.properties.validated.annotations.DefaultValue;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

public class LocalCamerasManager extends FCClass {

    private static LocalCamerasManager instance = null;

    //Every camera that has ever been seen; persisted as JSON through knownCamerasString.
    public FCList<KnownCamera> knownCameras;
    @DefaultValue(stringVal = "")
    public FCString knownCamerasString;

    /**
     * Keyed by vehicle name; not persisted, it is cleared and rebuilt by loadKnownCameras and
     * grown by ensureCameraCreatedAndMapped.
     */
    private HashMap<String, ArrayList<Camera>> flyerToCameraseMap = new HashMap<>();

    /**
     * Creates the instance on first call; init or initForTest sets the list up before the other
     * methods use it.
     */
    public static LocalCamerasManager getInstance() {
        if (instance == null) // if instance is null, initialize
        {
            instance = new LocalCamerasManager();
        }
        return instance;
    }

    public void init(Context context) {
        knownCameras.setValue(new ArrayList<>());

        knownCamerasString.setSyncBidirectional();
        knownCamerasString.setSyncProvider(new PreferencesSyncProvider<String>("KnownCameras", "", context));

        loadKnownCameras();

        knownCameras.addValueChangeListener(new ValueChangeListener<ArrayList<KnownCamera>>() {
            @Override
            public void valueChanged() {
                saveKnownCameras();
            }
        });
    }

    /**
     * Same sequence as init without attaching the preferences sync provider to the string.
     */
    public void initForTest() {
        knownCameras.setValue(new ArrayList<KnownCamera>());

        loadKnownCameras();

        knownCameras.addValueChangeListener(new ValueChangeListener<ArrayList<KnownCamera>>() {
            @Override
            public void valueChanged() {
                saveKnownCameras();
            }
        });
    }

    /**
     * For an unknown vehicle a new empty list is returned and not stored, so adding to it
     * registers nothing; for a known vehicle the map's own list is returned.
     */
    public ArrayList<Camera> getCamerasForVehicle(String vehicleName) {
        ArrayList<Camera> cameras = flyerToCameraseMap.get(vehicleName);
        if (cameras == null) {
            cameras = new ArrayList<Camera>();
        }
        return cameras;
    }

    /**
     * A pair is new only by vehicle and camera name; the display name and board type from the
     * first sighting are kept and later values for the same pair are ignored.
     */
    public void updateKnownCamera(Aircraft aircraft, Camera camera) {
        if (!hasKnownCamera(aircraft, camera)) {
            KnownCamera kc = new KnownCamera(aircraft.name.getValue(), camera.cameraName.getValue(), camera.displayCameraName.getValue(), camera.typeNum);
            knownCameras.add(kc);
            ensureCameraCreatedAndMapped(kc);
        }
    }

    public boolean hasKnownCamera(Aircraft aircraft, Camera camera) {
        for (KnownCamera kc : knownCameras.getValue()) {
            if (kc.vehicleName.equals(aircraft.name.getValue()) && kc.cameraName.equals(camera.cameraName.getValue())) {
                return true;
            }
        }
        return false;
    }

    /**
     * The map is cleared before parsing, so it reflects only the stored string. If parsing throws,
     * the map stays empty and knownCameras keeps its previous value because setValue is never
     * reached.
     */
    public void loadKnownCameras() {
        flyerToCameraseMap.clear();
        Gson gson = new Gson();
        KnownCamera[] array = new KnownCamera[0];
        ArrayList<KnownCamera> loadedCameraList = new ArrayList<>();
        try {
            array = gson.fromJson(knownCamerasString.getValue(), array.getClass());
            // A null parse result is treated as an empty list.
            if (array == null) {
                array = new KnownCamera[0];
            }
            for (KnownCamera loadedCamera : array) {
                loadedCameraList.add(loadedCamera);
            }
            knownCameras.setValue(loadedCameraList);


            // Cameras are created only after the list holds every loaded entry; repeated names per
            // vehicle are skipped by ensureCameraCreatedAndMapped.
            for (KnownCamera loadedCamera : array) {
                ensureCameraCreatedAndMapped(loadedCamera);
            }
        }
        catch (Exception e){
            e.printStackTrace();
            Log.e("LocalCamerasManager", "could not deserialize known camera string");
        }
    }

    /**
     * On a serialisation failure only a log line is written and knownCamerasString keeps its
     * previous value.
     */
    public void saveKnownCameras() {
        Gson gson = new Gson();
        try {
            String newKnownCameras = gson.toJson(knownCameras.getValue());

            knownCamerasString.setValue(newKnownCameras);
        } catch (Exception e) {
            Log.e("LocalCamerasManager", "could not serialize known camera to string");
        }
    }

    private void ensureCameraCreatedAndMapped(KnownCamera kc) {
        ArrayList<Camera> cameras = flyerToCameraseMap.get(kc.vehicleName);
        // Creates a camera only when the vehicle has no list yet or its list lacks this camera
        // name, so each vehicle holds one Camera per name.
        if (cameras == null || !hasCamera(cameras, kc.cameraName)) {
            Camera cameraToAdd = createCameraForKnownCamera(kc);

            if (cameras == null) {
                cameras = new ArrayList<Camera>();
                cameras.add(cameraToAdd);
                flyerToCameraseMap.put(kc.vehicleName, cameras);
            } else {
                cameras.add(cameraToAdd);
            }
        }
    }

    public Camera createCameraForKnownCamera(KnownCamera kc) {
        // The stored board type number is what selects the Camera's constructor argument.
        Camera ret = new Camera(kc.boardTypeNum);
        ret.cameraName.setValue(kc.cameraName);
        ret.flyerName.setValue(kc.vehicleName);
        ret.displayCameraName.setValue(kc.displayCameraName);
        ret.cameraType.setValue(kc.cameraName); //camera type is set to the camera name
        return ret;
    }

    private boolean hasCamera(ArrayList<Camera> cameras, String cameraName) {
        for (Camera camera : cameras) {
            if (camera.cameraName.getValue().equals(cameraName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Gson writes and reads these fields by name, so renaming one changes the JSON key and values
     * stored under the old key are not read back.
     */
    public static class KnownCamera {
        public String vehicleName = "";
        public String cameraName = "";
        public String displayCameraName = "";
        public int boardTypeNum = 0;

        public KnownCamera(String vehicleName, String cameraName, String displayCameraName, int boardTypeNum) {
            this.cameraName = cameraName;
            this.displayCameraName = displayCameraName;
            this.vehicleName = vehicleName;
            this.boardTypeNum = boardTypeNum;
        }
    }
}
