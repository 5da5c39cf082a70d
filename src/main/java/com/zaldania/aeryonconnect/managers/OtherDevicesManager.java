/*
 * Keeps a persisted list of named video devices, each a name and RTSP URL, and builds one
 * AircraftSource per device name with an "other" aircraft, one camera and one camera stream. The
 * list is stored as a JSON array in knownDevicesString, which init binds to a preferences entry,
 * and every change to the list saves it back. deviceToSourceMap, keyed by device name, is filled
 * on load and add, updated on edits, and rebuilt from scratch when the login state changes. init,
 * or initForTest without persistence, must run before the other methods, since it gives
 * knownDevices its first value.
 */
package com.zaldania.aeryonconnect.managers;

import android.content.Context;
import android.util.Log;

import com.zaldania.aeryonconnect.managers.entities.Aircraft;
import com.zaldania.aeryonconnect.managers.entities.AircraftSource;
import com.zaldania.aeryonconnect.managers.entities.Camera;
import com.zaldania.aeryonconnect.managers.entities.LocalTags;
import com.zaldania.aeryonconnect.managers.entities.Stream;
import com.zaldania.aeryonconnect.managers.entities.Tag;
import com.zaldania.aeryonconnect.managers.utils.StreamUtils;
import com.fc.object.FCClass;
import com.fc.object.FCList;
import com.fc.object.FCString;
import com.fc.properties.observable.ValueChangeListener;
import com.fc.properties.validated.annotations.DefaultValue;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public class OtherDevicesManager extends FCClass {
    public static class OtherDevice {
        public String name = "";
        public String rtspURL = "";

        public OtherDevice(String name, String rtspURL) {
            this.name = name;
            this.rtspURL = rtspURL;
        }
    }

    public void init(Context appContext) {
        // The list gets an empty value before loading so that it has a value even if the stored
        // JSON fails to parse.
        knownDevices.setValue(new ArrayList<OtherDevice>());
        knownDevicesString.setSyncBidirectional();
        knownDevicesString.setSyncProvider(new PreferencesSyncProvider<String>("KnownOtherDevices", "", appContext));
        loadOtherDevices();
        // The save listener is attached after loading, so the list set by loadOtherDevices is not
        // written straight back.
        knownDevices.addValueChangeListener(new ValueChangeListener<ArrayList<OtherDevice>>() {
            @Override
            public void valueChanged() {
                saveOtherDevices();
            }
        });

        //When the login state changes, sources are rebuilt.
        AdsApiManager.getInstance().loggedIn.addValueChangeListener(new ValueChangeListener<Boolean>() {
            @Override
            public void valueChanged() {
                // Each login change discards every source and builds new ones, which gives each
                // stream a fresh random base stream id.
                resetSources();
            }
        });
    }

    /**
     * Same setup as init without the preferences binding or the login listener, so saves only
     * update the in-memory string.
     */
    public void initForTest() {
        knownDevices.setValue(new ArrayList<OtherDevice>());
        loadOtherDevices();
        knownDevices.addValueChangeListener(new ValueChangeListener<ArrayList<OtherDevice>>() {
            @Override
            public void valueChanged() {
                saveOtherDevices();
            }
        });
    }

    public void resetSources() {
        // A new map replaces the old one, so every device gets a newly built source instead of
        // just a URL update.
        deviceToSourceMap = new HashMap<>();
        for (OtherDevice knownDevice : knownDevices.getValue()) {
            ensureSourceCreatedAndMapped(knownDevice);
        }
    }

    public List<AircraftSource> getOtherDeviceSources() {
        final List<AircraftSource> sources = new ArrayList<>();
        // Sources are returned in list order, and devices with no mapped source are skipped.
        for (OtherDevice device : knownDevices.getValue()) {
            final AircraftSource source = deviceToSourceMap.get(device.name);
            if (source != null) {
                sources.add(source);
            }
        }
        return sources;
    }

    public boolean hasOtherDeviceNamed(final String name) {
        for (OtherDevice device : knownDevices.getValue()) {
            if (name.equals(device.name)) {
                return true;
            }
        }
        return false;
    }

    public void setDevice(final int index, final OtherDevice otherDevice) {
        knownDevices.set(index, otherDevice);
        // Creates the source for the new entry's name, or updates that source's camera URL if it
        // already exists.
        ensureSourceCreatedAndMapped(otherDevice);
    }

    public boolean updateDevice(final String name, final String rtspURL) {
        for (OtherDevice device : knownDevices.getValue()) {
            // Editing the device in place does not set a new list, so the save is called directly
            // here. The mapped source's first camera also gets the new URL.
            if (device.name.equals(name)) {
                device.rtspURL = rtspURL;
                saveOtherDevices();
                AircraftSource source = deviceToSourceMap.get(name);
                if (source != null) {
                    source.aircraft.getValue().cameras.get(0).url.setValue(rtspURL);
                }
                return true;
            }
        }

        // An unknown name is added as a new device, so the method returns true in every case.
        addDevice(new OtherDevice(name, rtspURL));
        return true;
    }

    public OtherDevice getDevice(final String name) {
        for (OtherDevice device : knownDevices.getValue()) {
            if (device.name.equals(name)) {
                return device;
            }
        }
        return null;
    }

    public boolean removeDevice(final String name) {
        for (OtherDevice device : knownDevices.getValue()) {
            if (device.name.equals(name)) {
                knownDevices.remove(device);
                // The name is mapped to null rather than removed, so getSourceForDevice returns
                // null afterwards. Only the first device with the name is removed.
                deviceToSourceMap.put(name, null);
                return true;
            }
        }
        return false;
    }

    public AircraftSource getSourceForDevice(final String name) {
        return deviceToSourceMap.get(name);
    }

    public OtherDevice addDevice(final OtherDevice otherDevice) {
        // The source is mapped before the device joins the list, so anything reacting to the list
        // change can already look it up.
        ensureSourceCreatedAndMapped(otherDevice);
        knownDevices.add(otherDevice);
        return otherDevice;
    }

    public void loadOtherDevices() {
        Gson gson = new Gson();
        OtherDevice[] result;
        ArrayList<OtherDevice> deviceList = new ArrayList<>();
        try {
            // A null result becomes an empty array. Malformed JSON throws and is caught below,
            // which leaves the list as it was.
            result = gson.fromJson(knownDevicesString.getValue(), new OtherDevice[0].getClass());
            if (result == null) {
                result = new OtherDevice[0];
            }
            for (final OtherDevice device : result) {
                deviceList.add(device);
            }
            // The list is set before the sources are built, so a failure while building sources
            // still leaves the loaded devices in place.
            knownDevices.setValue(deviceList);

            for (final OtherDevice device : result) {
                ensureSourceCreatedAndMapped(device);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("OtherDevicesManager", "could not deserialize known devices string");
        }
    }

    public void saveOtherDevices() {
        Gson gson = new Gson();
        try {
            String value = gson.toJson(knownDevices.getValue());
            knownDevicesString.setValue(value);
        } catch (Exception e) {
            Log.e("OtherDevicesManager", "could not serialize known devices to string");
        }
    }

    /**
     * For a name that is already mapped, only the first camera's URL is updated. Otherwise a new
     * source is built whose aircraft name, serial, camera names and camera type all use the device
     * name, with one stream tagged with a random base stream id.
     */
    public void ensureSourceCreatedAndMapped(final OtherDevice device) {
        AircraftSource source = deviceToSourceMap.get(device.name);
        if (source != null) {
            source.aircraft.getValue().cameras.get(0).url.setValue(device.rtspURL);
        } else {
            java.util.List<Tag> tags = StreamUtils.createAdsOtherSourceTags(device.name);
            final AircraftSource newSource = new AircraftSource(device.name, tags);
            final Aircraft other = new Aircraft();
            other.type.setValue("other");
            other.name.setValue(device.name);
            other.serial.setValue(device.name);
            final Camera camera = new Camera(0);
            camera.url.setValue(device.rtspURL);
            camera.cameraName.setValue(device.name);
            camera.flyerName.setValue(device.name);
            camera.flyerSerial.setValue(device.name);
            camera.displayCameraName.setValue(device.name);
            camera.cameraType.setValue(device.name);
            other.cameras.add(camera);
            newSource.aircraft.setValue(other);
            Stream stream = StreamUtils.createCameraStream(camera, false, null);
            stream.tags.add(new Tag(LocalTags.BASE_STREAM_ID.str, UUID.randomUUID().toString()));
            newSource.streams.add(stream);
            deviceToSourceMap.put(device.name, newSource);
        }
    }

    /**
     * Keyed by device name; a value can be null after removeDevice.
     */
    private HashMap<String, AircraftSource> deviceToSourceMap = new HashMap<>();

    public FCList<OtherDevice> knownDevices;

    @DefaultValue(stringVal = "")
    public FCString knownDevicesString;

    /**
     * Created by getInstance on its first call.
     */
    private static OtherDevicesManager instance;

    public static OtherDevicesManager getInstance() {
        if (instance == null) {
            instance = new OtherDevicesManager();
        }
        return instance;
    }
}
