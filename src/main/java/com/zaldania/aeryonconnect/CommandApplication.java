/*
 * Sets up process-wide services when the app starts and keeps network routing current while it
 * runs. It builds two OkHttp clients. The aircraft/base client sends traffic through a socket
 * factory and DNS that follow the base network. The web client serves the ADS API, Mapbox and
 * websockets. Two networks are tracked: the validated network, to which the whole process is
 * bound, and the base network, which must be Wi‑Fi or Ethernet. Each change is posted as a sticky
 * EventBus event. Glide's URL loader picks a client per host, using the base address and aircraft
 * IPs that listeners copy from BaseStationManager.
 */
package com.zaldania.aeryonconnect;

import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.wifi.WifiManager;
import android.system.Os;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDelegate;

import com.zaldania.aeryonconnect.datamodel.database.AppDatabase;
import com.zaldania.aeryonconnect.datasources.LocationProvider;
import com.zaldania.aeryonconnect.managers.AdsApiManager;
import com.zaldania.aeryonconnect.managers.AdsConnectionManager;
import com.zaldania.aeryonconnect.managers.AdsRequestManager;
import com.zaldania.aeryonconnect.managers.AdsWebSocketConnectionFactory;
import com.zaldania.aeryonconnect.managers.BaseStationManager;
import com.zaldania.aeryonconnect.managers.DisplayBroadcastManager;
import com.zaldania.aeryonconnect.managers.LocalCamerasManager;
import com.zaldania.aeryonconnect.managers.LogManager;
import com.zaldania.aeryonconnect.managers.MissionManagerNext;
import com.zaldania.aeryonconnect.managers.OtherDevicesManager;
import com.zaldania.aeryonconnect.managers.PreferencesManager;
import com.zaldania.aeryonconnect.managers.PriorityExecutor;
import com.zaldania.aeryonconnect.managers.SnapDeviceManager;
import com.zaldania.aeryonconnect.managers.SourceStreamManager;
import com.zaldania.aeryonconnect.managers.StreamingManager;
import com.zaldania.aeryonconnect.managers.UserManagerNext;
import com.zaldania.aeryonconnect.managers.entities.AircraftSource;
import com.zaldania.aeryonconnect.managers.events.BaseStationAddressEvent;
import com.zaldania.aeryonconnect.managers.events.BaseStationNetworkEvent;
import com.zaldania.aeryonconnect.managers.events.ValidatedNetworkEvent;
import com.zaldania.aeryonconnect.repositories.MissionsRepository;
import com.zaldania.aeryonconnect.repositories.UsersRepository;
import com.zaldania.aircraft.api.AircraftApiManager;
import com.zaldania.android.appdef.AndroidAppDef;
import com.zaldania.basestation.api.BaseApiManager;
import com.zaldania.location.LocationManager;
import com.zaldania.location.LocationManagerEventBus;
import com.zaldania.location.LocationPermissionEvent;
import com.zaldania.logger.Log;
import com.zaldania.network.NetworkDiscovery;
import com.zaldania.network.NetworkDns;
import com.zaldania.network.NetworkManager;
import com.zaldania.network.NetworkSocketFactory;
import com.zaldania.prioritytask.Priority;
import com.zaldania.prioritytask.PriorityRunnable;
import com.bumptech.glide.Glide;
import com.bumptech.glide.integration.okhttp3.OkHttpStreamFetcher;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.fc.properties.observable.ValueChangeListener;
import com.github.piasy.biv.BigImageViewer;
import com.github.piasy.biv.loader.glide.GlideImageLoader;
import com.mapbox.android.telemetry.TelemetryEnabler;
import com.mapbox.mapboxsdk.Mapbox;
import com.mapbox.mapboxsdk.module.http.HttpRequestUtil;

import java.io.InputStream;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.ConnectionPool;
import okhttp3.OkHttpClient;
import okhttp3.OkHttpClient.Builder;
import okhttp3.Request;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import org.freedesktop.gstreamer.GStreamer;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.webrtc.PeerConnectionFactory;

/**
 * Application entry point; all setup happens in onCreate and the static initializer, and the
 * network callbacks below mutate shared fields afterwards.
 */
public class CommandApplication extends Application {

    private static final String LOG_TAG = "SqVw-Application";
    /**
     * Web client with no custom socket factory, so it follows the process binding done in
     * onValidatedNetworkAvailable; shared with AdsApiManager, Mapbox and the websocket helpers.
     */
    private OkHttpClient webHttpClient;
    /**
     * Uses aircraftBaseSocketFactory and aircraftBaseDns, whose network setBaseNetwork replaces,
     * so this client's traffic follows the base network.
     */
    private OkHttpClient aircraftBaseHttpClient;

    private NetworkSocketFactory aircraftBaseSocketFactory;
    private NetworkDns aircraftBaseDns;
    /**
     * Registered in requestValidatedNetwork; both callbacks just forward to the handlers that
     * update validatedNetwork and the process binding.
     */
    private NetworkDiscovery.ValidatedNetworkRequestCallback validatedNetworkCallback = new NetworkDiscovery.ValidatedNetworkRequestCallback() {
        @Override
        public void onAvailable(@NonNull Network network) {
            onValidatedNetworkAvailable(network);
        }

        @Override
        public void onLost(@NonNull Network network) {
            onValidatedNetworkLost(network);
        }
    };
    /**
     * Only Wi‑Fi or Ethernet networks become the base network, but every lost network is passed
     * on; clearBaseNetwork then ignores any network that is not the current base.
     */
    private NetworkDiscovery.NetworkObserverCallback baseNetworkCallback = new NetworkDiscovery.NetworkObserverCallback() {

        @Override
        public void onAvailable(@NonNull Network network) {
            NetworkManager networkManager = NetworkManager.getInstance();
            if (networkManager.isWifiNetwork(network) || networkManager.isEthernetNetwork(network)) {
                setBaseNetwork(network);
            }
        }

        @Override
        public void onLost(@NonNull Network network) {
            clearBaseNetwork(network);
        }
    };

    /**
     * Created in observeBaseNetwork and held only while the base network is Wi‑Fi.
     */
    private WifiManager.WifiLock wifiWakeLock;
    private Network baseNetwork;
    private Network validatedNetwork;
    /**
     * Guards validatedNetwork and mValidatedWebSockets, so network callbacks and websocket
     * open/close calls do not interleave.
     */
    private final Object validatedNetworkLock = new Object();
    /**
     * One entry per open websocket, matched by Request identity on connect and by listener
     * identity on close.
     */
    private List<ValidatedWebSocketInfo> mValidatedWebSockets = new ArrayList<>();
    private MyModelLoaderFactory glideModelLoaderFactory;
    /**
     * Static and created in the static initializer, so it exists before onCreate passes it to
     * SourceStreamManager.
     */
    private static final LocationProvider phoneLocationProvider;
    /**
     * Aircraft IP strings rebuilt by setAircraftAddresses; together with baseAddress they decide
     * which client Glide uses for a host.
     */
    private List<String> aircraftAddresses = new ArrayList<>();
    private String baseAddress;

    /**
     * Glide loader that claims every GlideUrl and takes its fetcher from getCallFactory; the base
     * version returns null, and the subclass built by MyModelLoaderFactory supplies an OkHttp
     * fetcher.
     */
    public static class MyModelLoader implements ModelLoader<GlideUrl, InputStream> {

        @Nullable
        @Override
        public LoadData<InputStream> buildLoadData(@NonNull GlideUrl glideUrl, int i, int i1, @NonNull Options options) {
            return new LoadData<>(glideUrl, getCallFactory(glideUrl));
        }

        protected OkHttpStreamFetcher getCallFactory(GlideUrl url) {
            return null;
        }

        @Override
        public boolean handles(@NonNull GlideUrl glideUrl) {
            return true;
        }
    }

    /**
     * Each loader it builds asks getClient for a client chosen from the URL's host, so image
     * requests can go over either the base or the web network.
     */
    public static abstract class MyModelLoaderFactory implements ModelLoaderFactory<GlideUrl, InputStream> {

        @NonNull
        @Override
        public ModelLoader<GlideUrl, InputStream> build(@NonNull MultiModelLoaderFactory multiModelLoaderFactory) {
            return new MyModelLoader() {
                @Override
                protected OkHttpStreamFetcher getCallFactory(GlideUrl url) {
                    try {
                        return new OkHttpStreamFetcher(getClient(url.toURL().getHost()), url);
                    } catch (MalformedURLException e) {
                        android.util.Log.w(LOG_TAG, e);
                        return new OkHttpStreamFetcher(getClient(null), url);
                    }
                }
            };
        }

        /**
         * Called for every image fetch; host is null when the URL could not be parsed.
         */
        abstract protected OkHttpClient getClient(String host);

        @Override
        public void teardown() {
        }
    }

    public OkHttpClient getAircraftBaseHttpClient() {
        return aircraftBaseHttpClient;
    }

    /**
     * Comes from AdsApiManager rather than a field; AdsApiManager was given webHttpClient in
     * onCreate.
     */
    public OkHttpClient getAdsHttpClient() { return AdsApiManager.getInstance().getAdsHttpClient(); }

    public OkHttpClient getDefaultHttpClient() {
        return webHttpClient;
    }

    /**
     * Order matters here. Each OkHttp client is built before the API managers that receive it.
     * AdsConnectionManager is created before SourceStreamManager takes its instance. The
     * BaseStationManager, SourceStreamManager and DisplayBroadcastManager are created in
     * dependency order and then initialised in that same order.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        Context appContext = getApplicationContext();
        new AndroidAppDef(appContext);
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);

        LogManager.setupLogFileWrite(appContext);

        try {
            // The environment variables are set before GStreamer.init so GStreamer sees them; an
            // exception from any of the three calls is caught and startup continues.
            Os.setenv("GST_DEBUG_DUMP_DOT_DIR", "/sdcard/Zaldania/", true);
            Os.setenv("GST_AMC_IGNORE_UNKNOWN_COLOR_FORMATS", "yes", true);
            GStreamer.init(appContext);
        } catch (Exception e) {
        }
        AppDatabase.initAppDatabase(appContext);

        // Turns off the library Log facade; the android.util.Log calls in this class are separate
        // and still run.
        Log.setAllowLogs(false);
        PreferencesManager.getInstance().init(appContext);
        NetworkManager.getInstance().init(appContext);
        LocationManager.getInstance().init(appContext);

        // Client for aircraft and base station traffic, bound to the base network once known
        Builder aircraftBaseHttpClientBuilder = new Builder();
        // Null network at first; setBaseNetwork fills it in once observeBaseNetwork finds a Wi‑Fi
        // or Ethernet network.
        aircraftBaseSocketFactory = new NetworkSocketFactory(null);
        aircraftBaseDns = new NetworkDns(null);
        aircraftBaseHttpClientBuilder.socketFactory(aircraftBaseSocketFactory)
        .dns(aircraftBaseDns)
        .connectionPool(new ConnectionPool(4, 30, TimeUnit.SECONDS));
        aircraftBaseHttpClient = aircraftBaseHttpClientBuilder.build();

        Mapbox.getInstance(getApplicationContext(), "YOUR_MAPBOX_ACCESS_TOKEN");
        // Mapbox telemetry is switched off both for user requests and in the telemetry enabler.
        Mapbox.getTelemetry().setUserTelemetryRequestState(false);
        TelemetryEnabler.updateTelemetryState(TelemetryEnabler.State.DISABLED);

        BaseApiManager.getInstance().init(getApplicationContext(), aircraftBaseHttpClient);
        AircraftApiManager.getInstance().init(getApplicationContext(), aircraftBaseHttpClient);

        Builder webHttpClientBuilder = new Builder();
        webHttpClientBuilder.connectionPool(new ConnectionPool(4, 2, TimeUnit.MINUTES));

        webHttpClient = webHttpClientBuilder.build();
        AdsApiManager.init(appContext, webHttpClient);
        OtherDevicesManager.getInstance().init(appContext);
        LocalCamerasManager.getInstance().init(appContext);

        // Mapbox tile and style requests share the web client's pool and the process network
        // binding.
        HttpRequestUtil.setOkHttpClient(webHttpClient);

        // Sends ADS websocket connections through webSocketConnect and webSocketClose, so every
        // socket is recorded in mValidatedWebSockets; close uses code 1000, the WebSocket
        // normal-closure code. Path and token are read from AdsApiManager each time they are
        // requested, not captured here.
        AdsWebSocketConnectionFactory mockSocketFactory = new AdsWebSocketConnectionFactory(new AdsWebSocketConnectionFactory.Connector() {
            @Override
            public void connect(Request request, WebSocketListener listener) {
                webSocketConnect(request, listener);
            }

            @Override
            public void close(WebSocketListener listener) {
                webSocketClose(listener, 1000, null);
            }

            @Override
            public String getPath() {
                return AdsApiManager.getInstance().adsApiPath.getValue();
            }

            @Override
            public String getAccessToken() {
                return AdsApiManager.getInstance().accessToken.getValue();
            }
        });
        AdsConnectionManager.createInstance(mockSocketFactory);

        final MissionManagerNext missionManager = new MissionManagerNext();
        final UserManagerNext userManager = new UserManagerNext();

        final BaseStationManager baseStationManager = BaseStationManager.createInstance(new SnapDeviceManager(), BaseApiManager.getInstance());
        // The phone location provider, mission and user repositories and AdsConnectionManager are
        // all injected here, so they must exist before this call.
        final SourceStreamManager sourceStreamManager = SourceStreamManager.createInstance(PreferencesManager.getInstance().appUUID.getValue(), baseStationManager, AircraftApiManager.getInstance(), BaseApiManager.getInstance(), getPhoneLocationProvider(), new MissionsRepository(missionManager),
                new UsersRepository(userManager, AdsApiManager.getInstance().user, AdsApiManager.getInstance().userAvatar), missionManager, AdsConnectionManager.getInstance());
        final DisplayBroadcastManager displayBroadcastManager = DisplayBroadcastManager.createInstance(sourceStreamManager);

        baseStationManager.init(getApplicationContext());
        sourceStreamManager.init(getApplicationContext());
        displayBroadcastManager.init(getApplicationContext());

        StreamingManager.getInstance().init(appContext);
        AdsRequestManager.getInstance().init(appContext, BaseApiManager.getInstance());

        // Registers onBaseStationAddressEvent; this happens before the network setup below posts
        // its first sticky events.
        EventBus.getDefault().register(this);
        // Both helpers register a callback and then apply the network already present, so fields
        // are set at once instead of waiting for a callback.
        requestValidatedNetwork();
        observeBaseNetwork();

        try {
            // WebRTC initialisation failures are caught so the rest of startup still runs.
            PeerConnectionFactory.initialize(
                    PeerConnectionFactory.InitializationOptions.builder(appContext)
                            .createInitializationOptions());
        } catch (Exception e) {}

        BigImageViewer.initialize(GlideImageLoader.with(appContext));
        glideModelLoaderFactory = new MyModelLoaderFactory() {
            @Override
            protected OkHttpClient getClient(String host) {
                Builder builder;
                if (host != null && !isAircraftBaseHost(host))
                    builder = getAdsHttpClient().newBuilder();
                else
                    builder = getAircraftBaseHttpClient().newBuilder();
                builder.addInterceptor(GlideProgressSupport.createInterceptor());
                return builder.build();
            }
        };
        Glide glide = Glide.get(appContext);
        // Replaces Glide's default GlideUrl loader, so all URL image loads go through
        // glideModelLoaderFactory.
        glide.getRegistry().replace(GlideUrl.class, InputStream.class, glideModelLoaderFactory);
        // Glide's clearDiskCache must run off the main thread, so it is queued on the priority
        // executor at HIGH priority.
        PriorityExecutor.getInstance().submit(new PriorityRunnable(Priority.HIGH) {
            @Override
            public void run() {
                glide.clearDiskCache();
            }
        });
        // Keeps baseAddress and aircraftAddresses in step with BaseStationManager; the direct
        // calls after the listeners apply the values present now.
        baseStationManager.getBaseAddress().addValueChangeListener(new ValueChangeListener<String>() {
            @Override
            public void valueChanged() {
                setBaseAddress(newValue);
            }
        });

        baseStationManager.getSources().addValueChangeListener(new ValueChangeListener<ArrayList<AircraftSource>>() {
            @Override
            public void valueChanged() {
                setAircraftAddresses((List<AircraftSource>) newValue);
            }
        });
        setBaseAddress(baseStationManager.getBaseAddress().getValue());
        setAircraftAddresses((List<AircraftSource>) baseStationManager.getSources().getValue());
    }

    public static LocationProvider getPhoneLocationProvider() {
        return phoneLocationProvider;
    }

    static {
        // Native libraries are loaded when the class loads, before onCreate calls GStreamer.init
        // or any discovery code.
        System.loadLibrary("gstreamer_android");
        System.loadLibrary("snapdiscovery");
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        phoneLocationProvider = new PhoneLocationProvider();
    }

    /**
     * The callback may also call onValidatedNetworkAvailable for the same network; its identity
     * check makes the repeat a no-op.
     */
    private void requestValidatedNetwork() {
        NetworkManager networkManager = NetworkManager.getInstance();
        networkManager.requestValidatedNetwork(this.validatedNetworkCallback);
        Network network = networkManager.getValidatedNetwork();
        if (network != null) {
            onValidatedNetworkAvailable(network);
        }
    }

    private void observeBaseNetwork() {
        WifiManager wm = (WifiManager) getSystemService(WIFI_SERVICE);
        // The lock is created here but only acquired later, through setBaseNetwork, when the base
        // network is Wi‑Fi.
        wifiWakeLock = wm.createWifiLock("ZaldaniaConnect:WifiLock");
        NetworkManager networkManager = NetworkManager.getInstance();
        networkManager.observeNetwork(this.baseNetworkCallback);
        // Wi‑Fi is preferred and Ethernet is the fallback; if neither exists, setBaseNetwork(null)
        // does nothing while baseNetwork is already null.
        Network network = networkManager.getWifiNetwork();
        if (network == null) {
            network = networkManager.getEthernetNetwork();
        }
        setBaseNetwork(network);
    }

    /**
     * WifiLock is reference-counted by default, so the isHeld checks keep repeated calls from
     * stacking acquires or releasing a lock not held.
     */
    private void acquireWifiWakelock(boolean acquire) {
        if (wifiWakeLock != null) {
            if (acquire && !wifiWakeLock.isHeld()) {
                wifiWakeLock.acquire();
            } else if (!acquire && wifiWakeLock.isHeld()) {
                wifiWakeLock.release();
            }
        }
    }

    /**
     * Runs only when the network really changes. It repoints the socket factory and DNS, cancels
     * running calls and evicts pooled connections so no traffic stays on the old network, updates
     * the Wi‑Fi lock, and then posts the event. Example: switching from Wi‑Fi to Ethernet cancels
     * in-flight base calls and releases the lock.
     */
    private void setBaseNetwork(Network network) {
        if (!Objects.equals(this.baseNetwork, network)) {
            this.baseNetwork = network;
            BaseStationNetworkEvent event = new BaseStationNetworkEvent();
            event.setNetwork(this.baseNetwork);
            android.util.Log.i(LOG_TAG, "Network (base) " + this.baseNetwork);
            this.aircraftBaseSocketFactory.setNetwork(this.baseNetwork);
            this.aircraftBaseDns.setNetwork(this.baseNetwork);
            // Drop calls and pooled connections that still use the previous network
            synchronized (this.aircraftBaseHttpClient.dispatcher()) {
                for (Call call : this.aircraftBaseHttpClient.dispatcher().runningCalls()) {
                    call.cancel();
                }
                this.aircraftBaseHttpClient.connectionPool().evictAll();
            }
            NetworkManager networkManager = NetworkManager.getInstance();
            acquireWifiWakelock(networkManager.isWifiNetwork(this.baseNetwork));
            // Sticky, so subscribers that register later still receive the latest base network,
            // including null.
            EventBus.getDefault().postSticky(event);
        }
    }

    private void clearBaseNetwork(Network network) {
        // Compares network handles rather than object identity; network must be non-null because
        // its handle is read unconditionally.
        if (this.baseNetwork != null && this.baseNetwork.getNetworkHandle() == network.getNetworkHandle()) {
            setBaseNetwork(null);
        }
    }

    /**
     * Skips a network that is the same object as the current one. Otherwise it binds the whole
     * process to it, so default sockets, including webHttpClient's, use this network. The event is
     * posted outside the lock.
     */
    private void onValidatedNetworkAvailable(Network network) {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        Network boundNetwork;
        synchronized (this.validatedNetworkLock) {
            // The identity check skips only a repeat of the exact same Network object; an equal
            // but distinct object is bound again.
            if (validatedNetwork != null && validatedNetwork == network) {
                return;
            }
            validatedNetwork = network;
            android.util.Log.i(LOG_TAG, "Network (process) " + network);
            cm.bindProcessToNetwork(network);
            boundNetwork = validatedNetwork;
        }
        ValidatedNetworkEvent event = new ValidatedNetworkEvent();
        event.setNetwork(boundNetwork);
        EventBus.getDefault().postSticky(event);
    }

    /**
     * Unbinds the process only when the lost network's handle matches the bound one. An event with
     * the current network is still posted either way, so subscribers always receive a fresh sticky
     * value.
     */
    private void onValidatedNetworkLost(Network network) {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        Network boundNetwork = null;
        boolean updateNetwork = false;
        synchronized (validatedNetworkLock) {
            if (validatedNetwork != null && validatedNetwork.getNetworkHandle() == network.getNetworkHandle()) {
                validatedNetwork = null;
                updateNetwork = true;
            }
            boundNetwork = validatedNetwork;
            if (updateNetwork) {
                // boundNetwork is null at this point, so this logs the process becoming unbound.
                android.util.Log.i(LOG_TAG, "Network (process) " + boundNetwork);
                cm.bindProcessToNetwork(null);
            }
        }
        ValidatedNetworkEvent event = new ValidatedNetworkEvent();
        event.setNetwork(boundNetwork);
        EventBus.getDefault().postSticky(event);
    }

    /**
     * Tracks one websocket opened through webSocketConnect; socket is filled in by
     * webSocketConnectLocked.
     */
    private static class ValidatedWebSocketInfo {
        private WebSocketListener socketListener;
        private WebSocket socket;
        private Request request;
    }

    /**
     * Rejects null arguments and a Request object already registered (identity, not equality); the
     * entry is added and the socket opened under the same lock.
     */
    public void webSocketConnect(Request request, WebSocketListener listener) {
        if (request == null) {
            throw new IllegalArgumentException("request is null");
        }
        if (listener == null) {
            throw new IllegalArgumentException("listener is null");
        }
        synchronized (this.validatedNetworkLock) {
            for (ValidatedWebSocketInfo socketInfo : mValidatedWebSockets) {
                if (socketInfo.request == request) {
                    throw new IllegalArgumentException("request already added");
                }
            }
            ValidatedWebSocketInfo socketInfo = new ValidatedWebSocketInfo();
            socketInfo.socketListener = listener;
            socketInfo.request = request;
            mValidatedWebSockets.add(socketInfo);
            webSocketConnectLocked(socketInfo);
        }
    }

    private void webSocketConnectLocked(ValidatedWebSocketInfo socketInfo) {
        // Must be called with validatedNetworkLock held; the socket uses webHttpClient and so the
        // process-bound network.
        socketInfo.socket = webHttpClient.newWebSocket(socketInfo.request, socketInfo.socketListener);
    }

    /**
     * Closes and removes every entry registered with this listener; iterating from the end keeps
     * indices valid while removing. Entries without a socket are just removed.
     */
    public void webSocketClose(WebSocketListener listener, int code, String reason) {
        synchronized (validatedNetworkLock) {
            for (int i = mValidatedWebSockets.size() - 1; i >= 0 ; i--) {
                ValidatedWebSocketInfo socketInfo = mValidatedWebSockets.get(i);
                if (socketInfo.socketListener == listener) {
                    if (socketInfo.socket != null) {
                        socketInfo.socket.close(code, reason);
                    }
                    mValidatedWebSockets.remove(i);
                }
            }
        }
    }

    private boolean isAircraftBaseHost(String host) {
        // Exact string match against the base address or any aircraft IP; a host given as a name,
        // not the stored address, falls through to the ADS client.
        return Objects.equals(host, baseAddress) || aircraftAddresses.contains(host);
    }

    public void setBaseAddress(String baseAddress) {
        this.baseAddress = baseAddress;
    }

    /**
     * Replaces the whole list. Each source must have a non-null aircraft with an ip value, or the
     * loop throws partway through.
     */
    public void setAircraftAddresses(List<AircraftSource> sources) {
        aircraftAddresses.clear();
        for (AircraftSource source : sources) {
            aircraftAddresses.add(source.aircraft.getValue().ip.getValue());
        }
    }

    /**
     * Starts observing LocationManager when the listener count reaches one and stops when it drops
     * to zero; the copy-on-write list lets onLocationChanged iterate while listeners change.
     */
    private static class PhoneLocationProvider implements LocationProvider, LocationManager.LocationCallback {
        private List<LocationProvider.LocationListener> listeners = new CopyOnWriteArrayList<>();

        @Override
        public Location getLocation() {
            return LocationManager.getInstance().getLastLocation();
        }

        @Override
        public void addLocationListener(final com.zaldania.aeryonconnect.datasources.LocationProvider.LocationListener listener) {
            synchronized (this) {
                listeners.add(listener);
                // Adding the same listener twice counts twice, so observation stops only after
                // both copies are removed.
                if (listeners.size() == 1) {
                    LocationManager.getInstance().observeLocation(this);
                }
            }
        }

        @Override
        public void removeLocationListener(final com.zaldania.aeryonconnect.datasources.LocationProvider.LocationListener listener) {
            synchronized (this) {
                listeners.remove(listener);
                if (listeners.size() == 0) {
                    LocationManager.getInstance().removeObserveLocation(this);
                }
            }
        }

        @Override
        public void checkLocationService() {
            // Posts a LocationPermissionEvent for whoever handles location permission or service
            // checks.
            LocationManagerEventBus.getInstance().post(new LocationPermissionEvent());
        }

        @Override
        public void onLocationChanged(@Nullable final Location location) {
            // Each listener receives the location as given, including null.
            for (com.zaldania.aeryonconnect.datasources.LocationProvider.LocationListener listener:listeners) {
                listener.onLocation(location);
            }
        }
    }

    /**
     * Runs on an EventBus background thread. When the event carries an address and a base network
     * is known, that network is reported to NetworkManager as lacking connectivity.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onBaseStationAddressEvent(BaseStationAddressEvent event) {
        android.util.Log.i(LOG_TAG, "Base Station Address Event");
        if (event.getAddr() != null) {
            if (baseNetwork != null) {
                NetworkManager.getInstance().reportNetworkConnectivity(baseNetwork, false);
            }
        }
    }
}
