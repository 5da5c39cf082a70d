/*
 * Connects to a base station found by snap discovery and republishes what it reports. Discovery
 * results reach setBaseStationAddress and the sticky network event reaches
 * onBaseStationNetworkEvent. Both update shared state under this object's lock and restart the
 * inherited base connection through updateBaseConnection. The inherited callbacks count each
 * message in the statistics fields, apply aircraft-state telemetry and pass all schema data to
 * listeners, while a scheduler drops silent sources and refreshes each aircraft's cameras. init
 * must follow createInstance, since only init binds the connected flag, starts the scheduler and
 * subscribes to events.
 */
package com.zaldania.aeryonconnect.managers;

import android.content.Context;
import android.net.Network;
import android.util.Log;

import com.zaldania.aeryonconnect.R;
import com.zaldania.aeryonconnect.datasources.AircraftSourceProvider;
import com.zaldania.aeryonconnect.datasources.BaseApiProvider;
import com.zaldania.aeryonconnect.managers.basestationparsing.SchemaDataParsing;
import com.zaldania.aeryonconnect.managers.entities.Aircraft;
import com.zaldania.aeryonconnect.managers.entities.AircraftSource;
import com.zaldania.aeryonconnect.managers.entities.Camera;
import com.zaldania.aeryonconnect.managers.entities.LatLon;
import com.zaldania.aeryonconnect.managers.entities.schemas.AircraftSchema;
import com.zaldania.aeryonconnect.managers.entities.telemetry.AircraftStateTelemetry;
import com.zaldania.aeryonconnect.managers.entities.telemetry.TelemetryConstants;
import com.zaldania.aeryonconnect.managers.events.BaseStationAddressEvent;
import com.zaldania.aeryonconnect.managers.events.BaseStationNetworkEvent;
import com.zaldania.aeryonconnect.managers.utils.CameraUtils;
import com.zaldania.aeryonconnect.utils.ThreadUtils;
import com.zaldania.basestation.api.BaseApi;
import com.zaldania.basestation.model.DeviceIp;
import com.zaldania.basestation.model.VideoStream;
import com.zaldania.snap.SnapDevice;
import com.zaldania.snap.SnapDevicePollListener;
import com.fc.object.FCBoolean;
import com.fc.object.FCInteger;
import com.fc.object.FCList;
import com.fc.object.FCString;
import com.fc.properties.identified.annotations.Identity;
import com.fc.properties.observable.ValueChangeListener;
import com.fc.properties.validated.annotations.DefaultValue;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Finds the base station through snap discovery, keeps the data connection to it on the base
 * network, publishes the aircraft it reports with their cameras and telemetry, and counts the
 * messages for the diagnostics screen.
 */
public class BaseStationManager extends BaseStationData implements AircraftSourceProvider {
    private static final String LOG_TAG = "SqVw-BaseStationManager";

    /** A source with no data for this long is dropped from the published list. */
    private static final int SOURCE_ALIVE_MS = 20000;
    /**
     * Both periods are used with scheduleWithFixedDelay, so the first run comes one period after
     * init and each later run one period after the previous one ends.
     */
    private static final int STALE_CHECK_S = 5;
    private static final int VIDEO_STREAMS_REFRESH_S = 10;

    /**
     * Set by createInstance and null before it. A second call replaces the instance that
     * getInstance returns.
     */
    private static BaseStationManager sInstance;

    // Statistics
    /** Bare host of the base station (no scheme, no port); null until one is found. */
    @Identity(name = "Address")
    public FCString baseStationAddr;
    @Identity(name = "Connected")
    public FCBoolean isConnected;
    /** Source creation messages (the streams and their protocol set-up) */
    @Identity(name = "Protocol Messages")
    @DefaultValue(intVal = 0)
    public FCInteger protocolMessageCount;
    /** Telemetry messages of any schema */
    @Identity(name = "Stream Messages")
    @DefaultValue(intVal = 0)
    public FCInteger streamMessageCount;
    /**
     * These three counters split streamMessageCount: each telemetry message adds one to the stream
     * count and at most one to these, so unknown schemas show only in the stream count.
     */
    @Identity(name = "Aircraft State")
    @DefaultValue(intVal = 0)
    public FCInteger aircraftStateMessageCount;
    @Identity(name = "Gimbal State")
    @DefaultValue(intVal = 0)
    public FCInteger gimbalStateMessageCount;
    @Identity(name = "Camera Stream State")
    @DefaultValue(intVal = 0)
    public FCInteger cameraStreamStateMessageCount;
    /**
     * Events and manifests have their own counters and are not added to streamMessageCount.
     */
    @Identity(name = "Events")
    @DefaultValue(intVal = 0)
    public FCInteger eventMessageCount;
    @Identity(name = "Manifest")
    @DefaultValue(intVal = 0)
    public FCInteger manifestMessageCount;

    private final SnapDeviceDiscovery snapDeviceDiscovery;
    private final BaseApiProvider baseApiProvider;
    /**
     * Copy-on-write, so listeners can be added or removed while notifySchemaData or updateCameras
     * iterate on another thread. Each iteration sees the list as it was when it began.
     */
    private final List<SchemaDataListener> schemaDataListeners = new CopyOnWriteArrayList<>();
    private final List<CameraListChangedListener> cameraListChangedListeners = new CopyOnWriteArrayList<>();
    private final Gson gson = new Gson();

    private Context mContext;
    private Network mNetwork;
    /**
     * Replaced under the lock in setBaseStationAddress but read without it. onBaseConnected and
     * refreshVideoStreams copy it into a local once, so each call uses a single instance and a
     * single null check.
     */
    private volatile BaseApi mBaseApi;

    /**
     * Every discovery result goes to setBaseStationAddress, which ignores an address equal to the
     * current one, so repeated polls of the same device change nothing.
     */
    private final SnapDevicePollListener snapDevicePollListener = new SnapDevicePollListener() {
        @Override
        public void onSnapDeviceFound(SnapDevice snapDevice) {
            Log.i(LOG_TAG, "Snap device found: " + snapDevice.getName() + " at " + snapDevice.getAddress());
            setBaseStationAddress(snapDevice.getAddress());
        }

        @Override
        public void onSnapPollFailed(int error) {
            // already logged by the discovery; the next poll tries again
        }
    };

    /**
     * Starts nothing; the caller must still call init with a Context.
     */
    public static BaseStationManager createInstance(SnapDeviceDiscovery snapDeviceDiscovery, BaseApiProvider baseApiProvider) {
        sInstance = new BaseStationManager(snapDeviceDiscovery, baseApiProvider);
        return sInstance;
    }

    public static BaseStationManager getInstance() {
        return sInstance;
    }

    private BaseStationManager(SnapDeviceDiscovery snapDeviceDiscovery, BaseApiProvider baseApiProvider) {
        this.snapDeviceDiscovery = snapDeviceDiscovery;
        this.baseApiProvider = baseApiProvider;
    }

    /**
     * Starts discovery, listens for the base network and starts the periodic stale check and camera
     * refresh.
     */
    public void init(Context context) {
        // Stored first because the registrations at the end of init can reach updateBaseConnection
        // at once. EventBus delivers an already posted sticky network event on registration, and
        // updateBaseConnection opens the truststore through this context.
        mContext = context;
        isConnected.bind(getBaseConnection().getIsConnectedProperty());

        // A newly published aircraft gets its cameras at once rather than at the next refresh.
        aircraftSourceList.addValueChangeListener(new ValueChangeListener<ArrayList<AircraftSource>>() {
            @Override
            public void valueChanged() {
                refreshVideoStreams();
            }
        });

        // One scheduler thread runs both tasks, so a stale check and a camera refresh never
        // overlap. The refresh only enqueues a request and returns.
        ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor(ThreadUtils.threadFactory("BaseStationScheduler", true));
        scheduler.scheduleWithFixedDelay(() -> clearStaleAircraftSources(SOURCE_ALIVE_MS), STALE_CHECK_S, STALE_CHECK_S, TimeUnit.SECONDS);
        scheduler.scheduleWithFixedDelay(this::refreshVideoStreams, VIDEO_STREAMS_REFRESH_S, VIDEO_STREAMS_REFRESH_S, TimeUnit.SECONDS);

        EventBus.getDefault().register(this);
        snapDeviceDiscovery.addSnapDevicePollListener(snapDevicePollListener);
    }

    public FCString getBaseAddress() {
        return baseStationAddr;
    }

    @Override
    public FCList<AircraftSource> getSources() {
        return aircraftSourceList;
    }

    @Override
    public void addSchemaDataListener(SchemaDataListener listener) {
        schemaDataListeners.add(listener);
    }

    @Override
    public void removeSchemaDataListener(SchemaDataListener listener) {
        schemaDataListeners.remove(listener);
    }

    @Override
    public void addCameraListChangedListener(CameraListChangedListener listener) {
        cameraListChangedListeners.add(listener);
    }

    @Override
    public void removeCameraListChangedListener(CameraListChangedListener listener) {
        cameraListChangedListeners.remove(listener);
    }

    /**
     * The base network arrives sticky from CommandApplication. A new network is searched at once.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.BACKGROUND)
    public void onBaseStationNetworkEvent(BaseStationNetworkEvent event) {
        // The compare and store share the lock with setBaseStationAddress, so network and address
        // updates reach updateBaseConnection one at a time. A repeated network is ignored. A null
        // network is stored and passed to the connection but starts no poll, and the poll runs
        // outside the lock.
        Network network = event.getNetwork();
        synchronized (this) {
            if (Objects.equals(mNetwork, network)) {
                return;
            }
            mNetwork = network;
            updateBaseConnection();
        }
        if (network != null) {
            snapDeviceDiscovery.pollNow();
        }
    }

    /**
     * Null and unchanged addresses are ignored. A switch from one address to another clears the
     * inherited aircraft data before the new address, a new BaseApi and a restarted connection are
     * set, all under the lock. The sticky event is posted after the lock is released, so
     * subscribers that register later still receive it.
     */
    private void setBaseStationAddress(String address) {
        synchronized (this) {
            String current = baseStationAddr.getValue();
            if (address == null || address.equals(current)) {
                return;
            }
            Log.i(LOG_TAG, "Base station address " + address);
            if (current != null) {
                // the aircraft of the previous base station are no longer reachable
                clear();
            }
            baseStationAddr.setValue(address);
            mBaseApi = baseApiProvider.createBaseApi(address);
            updateBaseConnection();
        }
        BaseStationAddressEvent event = new BaseStationAddressEvent();
        event.setAddr(address);
        EventBus.getDefault().postSticky(event);
    }

    /**
     * The connection only runs with both an address and a network; the truststore is the base
     * station's certificate shipped with the app.
     */
    private void updateBaseConnection() {
        // Runs under the lock from both callers. A new stream of the truststore resource is opened
        // on every call and handed to setBaseConnection, and mNetwork may still be null when only
        // the address is known.
        String address = baseStationAddr.getValue();
        if (address == null) {
            return;
        }
        setBaseConnection(mContext.getResources().openRawResource(R.raw.base_station_truststore), address, mNetwork);
    }

    /**
     * Called on the socket thread after every connect: the base is told where to stream telemetry
     * and asked to send the flyer headers (source creation) again.
     */
    @Override
    protected void onBaseConnected() {
        // Skipped until both a BaseApi and a socket local address exist. The base is told to
        // stream telemetry to that local address, the device's end of the base connection. Both
        // requests are enqueued, so the socket thread is not held up.
        BaseApi baseApi = mBaseApi;
        InetAddress localAddress = getBaseConnection().getSocketLocalAddress();
        if (baseApi == null || localAddress == null) {
            return;
        }
        DeviceIp deviceIp = new DeviceIp();
        deviceIp.setDeviceIp(localAddress.getHostAddress());
        baseApi.postStartTelemetryStreaming(deviceIp).enqueue(new LogCallback("startTelemetryStreaming"));
        baseApi.postSendFlyerHeaders().enqueue(new LogCallback("sendFlyerHeaders"));
    }

    @Override
    protected void onSourceCreated(AircraftSource source) {
        // Counts every created source, even a null one. Known cameras are looked up by the
        // aircraft's name, the same key updateCameras uses when it reloads them.
        protocolMessageCount.setValue(protocolMessageCount.getValue() + 1);
        if (source != null) {
            // Cameras seen on earlier flights are offered until the live list arrives.
            Aircraft aircraft = source.aircraft.getValue();
            aircraft.knownCameras.setValue(LocalCamerasManager.getInstance().getCamerasForVehicle(aircraft.name.getValue()));
        }
    }

    @Override
    protected void onBaseEvent(AircraftSource source, SchemaDataParsing events) {
        eventMessageCount.setValue(eventMessageCount.getValue() + 1);
        notifySchemaData(source, events);
    }

    @Override
    protected void onBaseManifest(AircraftSource source, SchemaDataParsing manifest) {
        manifestMessageCount.setValue(manifestMessageCount.getValue() + 1);
        notifySchemaData(source, manifest);
    }

    @Override
    protected void onBaseTelemetry(AircraftSource source, SchemaDataParsing telemetry) {
        streamMessageCount.setValue(streamMessageCount.getValue() + 1);
        // The schema string picks the counter. Only aircraft-state messages change the Aircraft
        // here, and every message, known schema or not, goes to the listeners.
        if (AircraftSchema.TELEMETRY_AIRCRAFT_STATE.str.equals(telemetry.schema)) {
            aircraftStateMessageCount.setValue(aircraftStateMessageCount.getValue() + 1);
            updateAircraftState(source.aircraft.getValue(), telemetry.schemaData);
        } else if (AircraftSchema.TELEMETRY_GIMBAL_STATE.str.equals(telemetry.schema)) {
            gimbalStateMessageCount.setValue(gimbalStateMessageCount.getValue() + 1);
        } else if (AircraftSchema.TELEMETRY_CAMERA_STREAM_STATE.str.equals(telemetry.schema)) {
            cameraStreamStateMessageCount.setValue(cameraStreamStateMessageCount.getValue() + 1);
        }
        notifySchemaData(source, telemetry);
    }

    /**
     * Listeners run on the calling thread in registration order. One that throws stops the rest,
     * and the exception reaches the inherited caller.
     */
    private void notifySchemaData(AircraftSource source, SchemaDataParsing data) {
        for (SchemaDataListener listener : schemaDataListeners) {
            listener.onSchemaData(source, data);
        }
    }

    /**
     * Only the parts present in the message are applied. Latitude, longitude and yaw arrive in
     * radians and are kept in degrees; speed is the horizontal speed; height is the altitude
     * estimate (as for the aircraft reported by ADS).
     */
    private void updateAircraftState(Aircraft aircraft, String schemaData) {
        // Malformed JSON is logged and dropped. Gson returns null for empty input, which is
        // dropped as well.
        AircraftStateTelemetry state;
        try {
            state = gson.fromJson(schemaData, AircraftStateTelemetry.class);
        } catch (JsonParseException e) {
            Log.w(LOG_TAG, "Could not parse aircraft state", e);
            return;
        }
        if (state == null) {
            return;
        }
        if (state.getPosition() != null) {
            // Latitude and longitude are set together and only when both exist; 0.7854 rad becomes
            // about 45.0 degrees.
            Map<String, Double> position = state.getPosition().getEstimate();
            Double lat = position.get(TelemetryConstants.JSON_TAG_LAT);
            Double lon = position.get(TelemetryConstants.JSON_TAG_LON);
            if (lat != null && lon != null) {
                aircraft.location.setValue(new LatLon(Math.toDegrees(lat), Math.toDegrees(lon)));
            }
        }
        if (state.getAltitude() != null && state.getAltitude().getEstimate() != null) {
            aircraft.height.setValue(state.getAltitude().getEstimate().doubleValue());
        }
        if (state.getOrientation() != null) {
            Float yaw = state.getOrientation().getEstimate().get(TelemetryConstants.JSON_TAG_YAW);
            if (yaw != null) {
                aircraft.yaw.setValue(Math.toDegrees(yaw));
            }
        }
        if (state.getVelocity() != null) {
            Float east = state.getVelocity().getEstimateEast();
            Float north = state.getVelocity().getEstimateNorth();
            if (east != null && north != null) {
                // With east 3 and north 4, the speed is 5.
                aircraft.speed.setValue(Math.hypot(east, north));
            }
        }
    }

    /**
     * Asks the base for its video streams and gives each published aircraft the cameras that
     * carry its serial.
     */
    private void refreshVideoStreams() {
        // Runs from the scheduler and after every change of aircraftSourceList. It does nothing
        // without a BaseApi or with no published aircraft, and the Retrofit callback applies the
        // result through updateCameras.
        BaseApi baseApi = mBaseApi;
        if (baseApi == null || aircraftSourceList.getValue().isEmpty()) {
            return;
        }
        baseApi.getVideoStreams().enqueue(new Callback<List<VideoStream>>() {
            @Override
            public void onResponse(Call<List<VideoStream>> call, Response<List<VideoStream>> response) {
                if (response.isSuccessful() && response.body() != null) {
                    updateCameras(CameraUtils.getCameras(response.body()));
                } else {
                    Log.w(LOG_TAG, "getVideoStreams failed: " + response.code());
                }
            }

            @Override
            public void onFailure(Call<List<VideoStream>> call, Throwable t) {
                Log.w(LOG_TAG, "getVideoStreams failed", t);
            }
        });
    }

    /**
     * For each aircraft, the cameras whose flyerSerial equals its serial are kept (two null
     * serials also match) and sorted before comparing, so the base's stream order does not matter.
     * Only when the list differs are known cameras stored, knownCameras reloaded, cameras replaced
     * and listeners told about that source. A camera matching no published aircraft is dropped.
     */
    private void updateCameras(List<Camera> cameras) {
        LocalCamerasManager localCamerasManager = LocalCamerasManager.getInstance();
        for (AircraftSource source : aircraftSourceList.getValue()) {
            Aircraft aircraft = source.aircraft.getValue();
            ArrayList<Camera> aircraftCameras = new ArrayList<>();
            for (Camera camera : cameras) {
                if (Objects.equals(camera.flyerSerial.getValue(), aircraft.serial.getValue())) {
                    aircraftCameras.add(camera);
                }
            }
            CameraUtils.sortCameras(aircraftCameras);
            if (sameCameras(aircraft.cameras.getValue(), aircraftCameras)) {
                continue;
            }
            for (Camera camera : aircraftCameras) {
                localCamerasManager.updateKnownCamera(aircraft, camera);
            }
            aircraft.knownCameras.setValue(localCamerasManager.getCamerasForVehicle(aircraft.name.getValue()));
            aircraft.cameras.setValue(aircraftCameras);
            for (CameraListChangedListener listener : cameraListChangedListeners) {
                listener.onCameraListChanged(source);
            }
        }
    }

    /**
     * Cameras are rebuilt on every refresh, so they are compared by id and url.
     */
    private static boolean sameCameras(List<Camera> a, List<Camera> b) {
        // A null current list always counts as changed. The comparison is by position, so both
        // lists must be in the same sorted order; updateCameras sorts the new list before calling
        // this.
        if (a == null || a.size() != b.size()) {
            return false;
        }
        for (int i = 0; i < a.size(); ++i) {
            if (!CameraUtils.getCameraId(a.get(i)).equals(CameraUtils.getCameraId(b.get(i))) ||
                    !Objects.equals(a.get(i).url.getValue(), b.get(i).url.getValue())) {
                return false;
            }
        }
        return true;
    }

    /**
     * Failures are only logged; the next connect asks again.
     */
    private static class LogCallback implements Callback<Void> {
        private final String name;

        LogCallback(String name) {
            this.name = name;
        }

        @Override
        public void onResponse(Call<Void> call, Response<Void> response) {
            // Success is silent; a non-2xx status is logged with its code.
            if (!response.isSuccessful()) {
                Log.w(LOG_TAG, name + " failed: " + response.code());
            }
        }

        @Override
        public void onFailure(Call<Void> call, Throwable t) {
            Log.w(LOG_TAG, name + " failed", t);
        }
    }
}
