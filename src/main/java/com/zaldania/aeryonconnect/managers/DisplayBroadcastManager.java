/*
 * Manages live video for three players: an RTSP player for the aircraft camera, a player for the
 * device's own camera, and a WebRTC player for remote feeds. It can show one of them on a surface
 * and can broadcast either the aircraft or the device camera over SRTP. A broadcast request first
 * records a snapshot of the request under broadcastInfoLock, then asks the source stream manager
 * for fresh SRTP info, retrying some failures. It then builds a BroadcastConfig from that info and
 * the bitrate preference and starts the player. Player callbacks and main-thread Handler timers
 * watch the RTSP stream and restart or end its broadcast. EventBus events report the results.
 */
package com.zaldania.aeryonconnect.managers;

import android.content.Context;
import android.net.Network;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Surface;

import com.zaldania.aeryonconnect.datasources.AdsVideoSignalConnection;
import com.zaldania.aeryonconnect.datasources.AircraftSourceProvider;
import com.zaldania.aeryonconnect.managers.entities.AircraftSource;
import com.zaldania.aeryonconnect.managers.entities.Camera;
import com.zaldania.aeryonconnect.managers.entities.FCPlayerInfo;
import com.zaldania.aeryonconnect.managers.entities.Mission;
import com.zaldania.aeryonconnect.managers.entities.VideoSrtpInfo;
import com.zaldania.aeryonconnect.managers.events.AircraftCameraBroadcastRequestResponseEvent;
import com.zaldania.aeryonconnect.managers.events.BaseStationAddressEvent;
import com.zaldania.aeryonconnect.managers.events.BaseStationNetworkEvent;
import com.zaldania.aeryonconnect.managers.events.BroadcastingAircraftVideoEvent;
import com.zaldania.aeryonconnect.managers.events.BroadcastingDeviceVideoEvent;
import com.zaldania.aeryonconnect.managers.events.DeviceCameraBroadcastRequestResponseEvent;
import com.zaldania.aeryonconnect.managers.events.ValidatedNetworkEvent;
import com.zaldania.aeryonconnect.managers.events.broadcast.BroadcastTimeoutEvent;
import com.zaldania.aeryonconnect.views.CustomBitrateActivity;
import com.zaldania.aeryonconnect.views.surfaceview.SurfaceViewRenderer;
import com.zaldania.gstreamer.BitrateSetting;
import com.zaldania.gstreamer.BroadcastConfig;
import com.zaldania.gstreamer.GStreamerPlayer;
import com.zaldania.gstreamer.OrientationSetting;
import com.zaldania.webrtc.GoogleWebRtcPlayer;
import com.fc.app.AppDef;
import com.fc.object.FCBoolean;
import com.fc.object.FCClass;
import com.fc.object.FCInteger;
import com.fc.object.FCObject;
import com.fc.object.FCString;
import com.fc.properties.identified.annotations.Identity;
import com.fc.properties.observable.ValueChangeListener;
import com.fc.properties.validated.annotations.DefaultValue;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.VideoFrame;

import retrofit2.HttpException;

/**
 * One process-wide instance, created by createInstance and set up by init. Player state is
 * mirrored into the public FC fields, such as the FCPlayerInfo objects and mServiceReady, so other
 * code can observe it.
 */
public class DisplayBroadcastManager extends FCClass {
    /**
     * Stored as a string in mBroadcastStartEpochMs whenever no broadcast is running, both at init
     * and on each broadcast stop.
     */
    public static final long BROADCAST_START_EPOCH_MS_NONE = -1;
    private static final String LOG_TAG = "SqVw-DisplayTxManager";
    /**
     * Handler message codes. They share one Handler, so each removeMessages call affects only the
     * timer with its own code.
     */
    private static final int BROADCAST_REQUEST_TIMEOUT_MSG_WHAT = 1;
    private static final int BROADCAST_GONE_TIMEOUT_MSG_WHAT = 2;
    private static final int BROADCAST_RESTART_MSG_WHAT = 3;
    /**
     * Time from prepareRtspBroadcastRequest until the RTSP request is dropped, unless
     * onBroadcastStart or onBroadcastStop cancels the timer first.
     */
    private static final int BROADCAST_REQUEST_TIMEOUT = 30*1000; // 30 seconds
    /**
     * How long the RTSP stream may deliver no data during a broadcast before the broadcast is
     * stopped and a BroadcastTimeoutEvent is posted.
     */
    private static final int BROADCAST_GONE_TIMEOUT = 5*60*1000; // 5 minutes
    /**
     * How long the RTSP stream may be without data during a broadcast before the player is flagged
     * for a restart. The restart runs only when data comes back.
     */
    private static final int BROADCAST_RESTART_TIMEOUT = 30*1000; // 30 seconds
    /**
     * Presets chosen by setBroadcastConfig. Bitrate, width, height and frame rate go into
     * BroadcastConfig as given. HIGH is also the fallback for any setting that is not MEDIUM, LOW
     * or a parsed CUSTOM.
     */
    public static final int HIGH_BITRATE = 2200;
    public static final int HIGH_WIDTH = 1280;
    public static final int HIGH_HEIGHT = 720;
    public static final int HIGH_FRAMERATE = 24;
    public static final int MEDIUM_BITRATE = 750;
    public static final int MEDIUM_WIDTH = 720;
    public static final int MEDIUM_HEIGHT = 480;
    public static final int MEDIUM_FRAMERATE = 20;
    public static final int LOW_BITRATE = 500;
    public static final int LOW_WIDTH = 640;
    public static final int LOW_HEIGHT = 360;
    /**
     * The LOW preset uses 640x480 for the device camera and 640x360 for the aircraft camera. This
     * also sets the device camera's capture size in startDeviceCameraDisplay.
     */
    public static final int LOW_WIDTH_DEVICE_CAMERA = 640;
    public static final int LOW_HEIGHT_DEVICE_CAMERA = 480;
    public static final int LOW_FRAMERATE = 15;
    /**
     * Delay before each SRTP info retry. With SRTP_INFO_RETRY_COUNT at 5, a request that keeps
     * failing with HTTP 500 makes 6 calls in all, with 5 waits of 3 s between them.
     */
    private static final long SRTP_INFO_RETRY_INTERVAL_MS = 3000;
    private static final long SRTP_INFO_RETRY_COUNT = 5;

    /**
     * Guards broadcastRtspInfo, broadcastDeviceCameraInfo and the three srtpInfoRequest fields.
     * These are read and written from caller threads, EventBus background threads and the main
     * thread.
     */
    private final Object broadcastInfoLock = new Object();

    @Identity(name = "ADS Bitrate")
    @DefaultValue(intVal = 0)
    public FCInteger adsBitrate;

    public Mission adsMission;
    private ValueChangeListener<Mission> adsMissionListener;

    /**
     * Set to true only at the end of initPlayerManager. Until then, public methods that check
     * isServiceReady return early or report ERROR_NOT_PREPARED.
     */
    public FCBoolean mServiceReady;
    /**
     * Holds either the broadcasting player's start time in epoch milliseconds or the string form
     * of BROADCAST_START_EPOCH_MS_NONE. It is a string, so readers must parse it.
     */
    public FCString mBroadcastStartEpochMs;

    private Context mAppContext;
    private Handler mMainHandler;
    private GStreamerPlayerManager mPlayerManager;
    /**
     * Set only by setValidatedNetwork from ValidatedNetworkEvent. Both broadcast start paths
     * refuse with ERROR_NO_NETWORK while it is null.
     */
    private Network validatedNetwork;

    public FCObject<GStreamerPlayer> rtspPlayer;
    public FCPlayerInfo rtspPlayerInfo;

    public FCObject<GStreamerPlayer> deviceCameraPlayer;
    public FCPlayerInfo deviceCameraPlayerInfo;

    /**
     * At most one of these two snapshots is non-null while a request is pending or running,
     * because each start method clears the other. A non-null snapshot means a broadcast is wanted,
     * and doStartBroadcast and the SRTP handlers read it for that.
     */
    private BroadcastDeviceCameraInfo broadcastDeviceCameraInfo;
    private BroadcastRtspInfo broadcastRtspInfo;
    /**
     * True from doStartBroadcast until a response or a final error arrives. It stops a second SRTP
     * request from starting while one is outstanding.
     */
    private boolean srtpInfoRequestInProgress;
    private int srtpInfoRequestCount;
    private Disposable srtpInfoRequestDisposable;

    /**
     * A copy of the provider's current aircraft sources. checkStopAircraftCameraBroadcast reads it
     * to tell whether the broadcasting aircraft is still present. The list itself is the lock
     * object.
     */
    private List<AircraftSource> localAircraftSourceList = new ArrayList<>();

    public FCObject<GoogleWebRtcPlayer> remotePlayer;
    public FCPlayerInfo remotePlayerInfo;

    private static DisplayBroadcastManager sDisplayBroadcastManager;
    private final SourceStreamManager sourceStreamManager;
    private final AircraftSourceProvider aircraftSourceProvider;

    /**
     * Throws IllegalStateException on a second call, so exactly one instance can exist. init must
     * still be called before the instance does any work.
     */
    public static synchronized DisplayBroadcastManager createInstance(SourceStreamManager sourceStreamManager) {
        if (null != sDisplayBroadcastManager) {
            throw new IllegalStateException("Already created");
        }
        sDisplayBroadcastManager = new DisplayBroadcastManager(sourceStreamManager);
        return sDisplayBroadcastManager;
    }

    /**
     * Returns null until createInstance has run.
     */
    public static DisplayBroadcastManager getInstance() {
        return sDisplayBroadcastManager;
    }

    /**
     * Only stores dependencies and builds the Handler. Listeners, players and EventBus
     * registration wait for init, which needs a Context.
     */
    private DisplayBroadcastManager(SourceStreamManager sourceStreamManager) {
        this.sourceStreamManager = sourceStreamManager;
        aircraftSourceProvider = sourceStreamManager.getAircraftSourceProvider();
        // The no-argument Handler binds to the looper of the thread that calls createInstance.
        // That thread has to have a looper, and every timer message below runs on it.
        mMainHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // The broadcasting state is read before the stop because doStopBroadcast changes
                // it. The timeout event is posted only if a broadcast or request was really in
                // progress.
                if (msg.what == BROADCAST_REQUEST_TIMEOUT_MSG_WHAT) {
                    Log.i(LOG_TAG, "Broadcast Request Timeout");
                    GStreamerPlayer player = getRtspPlayer();
                    boolean posted = isBroadcasting(player);
                    doStopBroadcast(player, false);
                    cancelRtspBroadcastRequest();
                    if (posted)
                        EventBus.getDefault().post(new BroadcastTimeoutEvent());
                } else if (msg.what == BROADCAST_GONE_TIMEOUT_MSG_WHAT) {
                    Log.i(LOG_TAG, "Broadcast Gone Timeout");
                    GStreamerPlayer player = getRtspPlayer();
                    boolean posted = isBroadcasting(player);
                    doStopBroadcast(player, false);
                    if (posted)
                        EventBus.getDefault().post(new BroadcastTimeoutEvent());
                } else if (msg.what == BROADCAST_RESTART_MSG_WHAT) {
                    // This does not restart anything itself. It only flags the player, and
                    // onDataAvailable does the stop and start once data returns.
                    Log.i(LOG_TAG, "Broadcast Restart Timeout");
                    setBroadcastRestartNeeded(getRtspPlayer());
                }
            }
        };
    }

    /**
     * Acts only when the network really changes, by Objects.equals, so repeated events carrying
     * the same Network are ignored. The two follow-up methods only log.
     */
    private void setValidatedNetwork(Network network) {
        if (!Objects.equals(validatedNetwork, network)) {
            validatedNetwork = network;
            if (null != validatedNetwork) {
                onValidatedNetworkAvailable(validatedNetwork);
            } else {
                onValidatedNetworkLost();
            }
        }
    }

    private void onValidatedNetworkAvailable(Network network) {
        Log.i(LOG_TAG, "Validated network available: " + network);
    }

    private void onValidatedNetworkLost() {
        Log.i(LOG_TAG, "Validated network lost");
    }

    /**
     * A null network is passed to the native player as handle 0.
     */
    private void setBaseStationNetwork(Network network) {
        long networkHandle = (null != network) ? network.getNetworkHandle() : 0;
        GStreamerPlayer.nativePlayerSetNetwork(networkHandle);
    }

    private void setBaseStationAddress(String addr) {
        GStreamerPlayer.nativePlayerSetBaseAddress(addr);
    }

    /**
     * Any mission change, including a change to null, stops both broadcasts. A new broadcast then
     * has to be requested under the new mission.
     */
    private void setMission(Mission mission) {
        adsMission = mission;
        stopAllBroadcast();
    }

    /**
     * The lock is held only while the list is copied. The presence check is posted to the main
     * Handler, so it runs on that thread after the update and does not run inside the source
     * listener.
     */
    private void updateLocalAircraftSourceList(ArrayList<AircraftSource> aircraftSourceList) {
        synchronized (localAircraftSourceList) {
            localAircraftSourceList.clear();
            localAircraftSourceList.addAll(aircraftSourceList);
        }
        mMainHandler.post(()-> checkStopAircraftCameraBroadcast());
    }

    /**
     * Must run once, after createInstance. A second call throws IllegalStateException. It wires
     * the mission and aircraft-source listeners, binds adsBitrate, creates the players and
     * registers for EventBus events, in that order.
     */
    public void init(Context context) {
        if (null != mAppContext) {
            throw new IllegalStateException("Already init");
        }
        mAppContext = context;

        adsMissionListener = new ValueChangeListener<Mission>() {
            @Override
            public void valueChanged() {
                setMission(newValue);
            }
        };
        sourceStreamManager.setMission.addValueChangeListener(adsMissionListener);
        aircraftSourceProvider.getSources().addValueChangeListener(new ValueChangeListener<ArrayList<AircraftSource>>(){
            @Override
            public void valueChanged() {
                updateLocalAircraftSourceList(newValue);
            }
        });

        // adsBitrate follows the source stream manager's value through the FC binding and is not
        // written anywhere else in this class.
        adsBitrate.bind(sourceStreamManager.adsBitrate);

        initPlayerManager();
        // Registration comes last, so network and address events only arrive after the players
        // exist.
        EventBus.getDefault().register(this);
    }

    /**
     * Creates the player manager and publishes its two GStreamer players and a new WebRTC player
     * into the observable fields. It then installs one callback that mirrors each player event
     * into the matching FCPlayerInfo and drives the RTSP timers.
     */
    private void initPlayerManager() {
        mPlayerManager = new GStreamerPlayerManager();
        // Resets the start time to the none marker before any broadcast can report a real start.
        mBroadcastStartEpochMs.setValue(String.valueOf(DisplayBroadcastManager.BROADCAST_START_EPOCH_MS_NONE));
        rtspPlayer.setValue(mPlayerManager.getRtspPlayer());
        deviceCameraPlayer.setValue(mPlayerManager.getDeviceCameraPlayer());
        remotePlayer.setValue(new GoogleWebRtcPlayer());
        mPlayerManager.addPlayerCallback(new GStreamerPlayerManager.PlayerCallback() {
            @Override
            public void onPreparedChanged(GStreamerPlayer player, boolean prepared) {
                getPlayerInfo(player).prepared.setValue(prepared);
            }

            @Override
            public void onMediaSizeChanged(GStreamerPlayer player, int width, int height) {
                getPlayerInfo(player).mediaSize.setValue(new Integer[]{width, height});
            }

            // Only a transition to data-available clears dataTimeout and the RTSP gone and restart
            // timers. A false value is recorded and nothing else happens.
            @Override
            public void onDataAvailable(GStreamerPlayer player, boolean dataAvailable) {
                FCPlayerInfo playerInfo = getPlayerInfo(player);
                playerInfo.dataAvailable.setValue(dataAvailable);
                if (dataAvailable) {
                    playerInfo.dataTimeout.setValue(false);

                    if (player == getRtspPlayer()) {
                        mMainHandler.removeMessages(BROADCAST_GONE_TIMEOUT_MSG_WHAT);
                        mMainHandler.removeMessages(BROADCAST_RESTART_MSG_WHAT);

                        // A restart passes restart=true to doStopBroadcast, which keeps
                        // broadcastRtspInfo. doStartBroadcast then finds the snapshot still set
                        // and requests new SRTP info for the same camera.
                        if (isBroadcasting(player) && isBroadcastRestartNeeded(player)) {
                            Log.i(LOG_TAG, "Restarting Broadcast");
                            doStopBroadcast(player, true);
                            doStartBroadcast(player);
                        }
                    }
                }
            }

            // Example: RTSP data stops while broadcasting. The 5-minute gone timer and the
            // 30-second restart timer are both armed. After 30 s the player is flagged. If data
            // returns at 2 minutes, the broadcast restarts. If it never returns, the broadcast
            // ends at 5 minutes.
            @Override
            public void onDataTimeout(GStreamerPlayer player) {
                FCPlayerInfo playerInfo = getPlayerInfo(player);
                playerInfo.dataTimeout.setValue(true);

                if (player == getRtspPlayer()) {
                    if (isBroadcasting(player)) {
                        // The gone timer is armed only once per outage, so repeated data timeouts
                        // do not push its deadline back.
                        if (!mMainHandler.hasMessages(BROADCAST_GONE_TIMEOUT_MSG_WHAT)) {
                            Log.i(LOG_TAG, "Starting Broadcast Gone Timeout");
                            mMainHandler.sendEmptyMessageDelayed(BROADCAST_GONE_TIMEOUT_MSG_WHAT, BROADCAST_GONE_TIMEOUT);
                        }
                        // No restart timer is armed if the player is already flagged, because the
                        // pending restart will happen on the next data anyway.
                        if (!isBroadcastRestartNeeded(player) && !mMainHandler.hasMessages(BROADCAST_RESTART_MSG_WHAT)) {
                            Log.i(LOG_TAG, "Starting Broadcast Restart Timeout");
                            mMainHandler.sendEmptyMessageDelayed(BROADCAST_RESTART_MSG_WHAT, BROADCAST_RESTART_TIMEOUT);
                        }
                    }
                }
            }

            @Override
            public void onBroadcastRequested(GStreamerPlayer player, boolean broadcastRequested) {
                getPlayerInfo(player).broadcastRequested.setValue(broadcastRequested);
            }

            // The start time is taken from whichever player started, so the field always describes
            // the latest broadcast of either camera.
            @Override
            public void onBroadcastStart(GStreamerPlayer player) {
                mBroadcastStartEpochMs.setValue(String.valueOf(player.getBroadcastStartTime()));

                if (player == getRtspPlayer()) {
                    mMainHandler.removeMessages(BROADCAST_REQUEST_TIMEOUT_MSG_WHAT);
                    mMainHandler.removeMessages(BROADCAST_GONE_TIMEOUT_MSG_WHAT);
                    mMainHandler.removeMessages(BROADCAST_RESTART_MSG_WHAT);
                }
                playerInfoBroadcasting(player, true, player.getBroadcastBitrate());
            }

            // The RTSP request timeout is cancelled for a stop from either player. The gone and
            // restart timers are cleared only for the RTSP player.
            @Override
            public void onBroadcastStop(GStreamerPlayer player) {
                mBroadcastStartEpochMs.setValue(String.valueOf(BROADCAST_START_EPOCH_MS_NONE));

                cancelRtspBroadcastRequest();

                if (player == getRtspPlayer()) {
                    mMainHandler.removeMessages(BROADCAST_GONE_TIMEOUT_MSG_WHAT);
                    mMainHandler.removeMessages(BROADCAST_RESTART_MSG_WHAT);
                }

                playerInfoBroadcasting(player, false, 0);
            }

            @Override
            public void onDisplayRequested(GStreamerPlayer player, boolean displayRequested) {
                getPlayerInfo(player).displayRequested.setValue(displayRequested);
            }

            @Override
            public void onDisplayStart(GStreamerPlayer player) {
                playerInfoDisplaying(player, true);
            }

            @Override
            public void onDisplayStop(GStreamerPlayer player) {
                playerInfoDisplaying(player, false);
            }
        });

        // Set last, so isServiceReady is true only once the players and the callback are in place.
        mServiceReady.setValue(true);
    }

    /**
     * Any player other than the current RTSP player maps to the device camera's info, including a
     * null player.
     */
    private FCPlayerInfo getPlayerInfo(GStreamerPlayer player) {
        return (player == rtspPlayer.getValue()) ? rtspPlayerInfo : deviceCameraPlayerInfo;
    }

    private GStreamerPlayer getRtspPlayer() {
        return rtspPlayer.getValue();
    }

    private GStreamerPlayer getDeviceCameraPlayer() {
        return deviceCameraPlayer.getValue();
    }

    private GoogleWebRtcPlayer getRemotePlayer() {
        return remotePlayer.getValue();
    }

    public boolean isServiceReady() {
        return mServiceReady.getValue();
    }

    /**
     * Both orientation setters return false without touching the player until the device camera
     * player is prepared.
     */
    public boolean setDeviceCameraDisplayOrientation(int orientation) {
        GStreamerPlayer player = getDeviceCameraPlayer();
        if (!player.isPrepared()) return false;
        return player.setDisplayOrientation(getPlayerOrientation(orientation));
    }

    public boolean setDeviceCameraBroadcastOrientation(int orientation) {
        GStreamerPlayer player = getDeviceCameraPlayer();
        if (!player.isPrepared()) return false;
        return player.setBroadcastOrientation(getPlayerOrientation(orientation));
    }

    /**
     * Degrees map as follows: 90 to ORIENTATION_90R, 180 to ORIENTATION_180 and 270 to
     * ORIENTATION_90L. Any other value, such as 0, -90 or 360, maps to ORIENTATION_IDENTITY.
     */
    private OrientationSetting getPlayerOrientation(int orientation) {
        switch (orientation) {
            case 90:
                return OrientationSetting.ORIENTATION_90R;
            case 180:
                return OrientationSetting.ORIENTATION_180;
            case 270:
                return OrientationSetting.ORIENTATION_90L;
        }
        return OrientationSetting.ORIENTATION_IDENTITY;
    }

    private void doPreparePlayer(GStreamerPlayer player) {
        mPlayerManager.prepareRtsp(player);
    }

    /**
     * With restart=false it forgets the broadcast: it clears that player's snapshot, cancels any
     * SRTP request in flight and posts a sticky "not broadcasting" event. With restart=true it
     * only stops the player, leaving the snapshot for doStartBroadcast to reuse.
     */
    private void doStopBroadcast(GStreamerPlayer player, boolean restart) {
        // The SRTP request fields are shared by both players. Stopping either player cancels any
        // pending SRTP request, whichever camera it was for.
        if (!restart) {
            synchronized (broadcastInfoLock) {
                if (player == getRtspPlayer()) {
                    broadcastRtspInfo = null;
                } else {
                    broadcastDeviceCameraInfo = null;
                }
                srtpInfoRequestInProgress = false;
                srtpInfoRequestCount = 0;
                if (null != srtpInfoRequestDisposable) {
                    srtpInfoRequestDisposable.dispose();
                    srtpInfoRequestDisposable = null;
                }
            }

            if (player == getRtspPlayer()) {
                setBroadcastingAircraftVideoEvent(null, null);
            } else {
                setBroadcastingDeviceVideoEvent(false);
            }
        }
        mPlayerManager.stopBroadcast(player, restart);
    }

    private void doPlayPlayer(GStreamerPlayer player) {
        mPlayerManager.playPlayer(player);
    }

    /**
     * Does nothing when the camera is null or before init. Only if a broadcast was requested or
     * pending on the old URL is a new broadcast started on the new camera, with null userdata, so
     * no caller is identified in the response.
     */
    public void switchPlayerUrl(Camera camera) {
        if (null == camera) { return; }
        if (!isServiceReady()) { return; }
        boolean broadcastSwitched = doSwitchPlayerUrlWithBroadcast(getRtspPlayer(), camera, true);
        // If a player was broadcasting, do switch and restart broadcast
        if (broadcastSwitched) {
            startBroadcast(camera, null);
        }
    }

    /**
     * Returns false and changes nothing when both URL and name already match. Otherwise it stops
     * any requested or pending broadcast, switches the URL, and returns whether a broadcast was
     * stopped, so the caller can start it again.
     */
    private boolean doSwitchPlayerUrlWithBroadcast(GStreamerPlayer player, Camera camera, boolean restart) {
        String playerVideoUrl = player.getURI();
        String playerVideoName = player.getName();
        String videoUrl = camera.url.getValue();
        String videoName = camera.flyerSerial.getValue();

        // Example: same URL but a different flyer serial still counts as a switch, since name and
        // URL must both match for an early return.
        if (Objects.equals(playerVideoUrl, videoUrl) && Objects.equals(playerVideoName, videoName)) {
            return false;
        }

        boolean broadcastSwitched = false;
        if (player.isBroadcastRequested() || player.isBroadcastPending()) {
            doStopBroadcast(player, restart);
            broadcastSwitched = true;
        }

        doSwitchPlayerUrl(player, videoUrl, videoName);

        return broadcastSwitched;
    }

    /**
     * The URI is published to FCPlayerInfo only when the player manager reports OK, so observers
     * never see a URL that was rejected.
     */
    private BroadcastResponse doSwitchPlayerUrl(GStreamerPlayer player, String videoUrl, String videoName) {
        BroadcastResponse playerResponse = mPlayerManager.setURI(player, videoUrl, videoName);
        if (playerResponse == BroadcastResponse.OK) {
            playerInfoUri(player, player.getURI());
        }
        return playerResponse;
    }

    /**
     * Unlike switchPlayerUrl, this always calls startBroadcast. A broadcast therefore begins
     * whether or not one was already running on the old URL.
     */
    public void startOrSwitchBroadcast(Camera camera, Object userdata) {
        doSwitchPlayerUrlWithBroadcast(getRtspPlayer(), camera, true);
        startBroadcast(camera, userdata);
        sourceStreamManager.updateVideoSourceForCamera(camera);
    }

    /**
     * Removing the message first restarts the 30-second window, so repeated requests push the
     * deadline back instead of stacking timers.
     */
    private void prepareRtspBroadcastRequest() {
        mMainHandler.removeMessages(BROADCAST_REQUEST_TIMEOUT_MSG_WHAT);
        mMainHandler.sendEmptyMessageDelayed(BROADCAST_REQUEST_TIMEOUT_MSG_WHAT, BROADCAST_REQUEST_TIMEOUT);
    }

    private void cancelRtspBroadcastRequest() {
        mMainHandler.removeMessages(BROADCAST_REQUEST_TIMEOUT_MSG_WHAT);
    }

    /**
     * Both display-request hooks have empty bodies, so the calls to them in startOrSwitchDisplay
     * and stopAircraftCameraDisplay have no effect.
     */
    private void prepareRtspDisplayRequest() {}

    private void cancelRtspDisplayRequest() {}

    /**
     * bitrateMax is 0 on stop, so observers see bitrate 0 whenever broadcasting is false.
     */
    private void playerInfoBroadcasting(GStreamerPlayer player, boolean broadcasting, int bitrateMax) {
        FCPlayerInfo playerInfo = getPlayerInfo(player);
        playerInfo.broadcasting.setValue(broadcasting);
        playerInfo.broadcastBitrate.setValue(bitrateMax);
    }

    private void playerInfoDisplaying(GStreamerPlayer player, boolean displaying) {
        FCPlayerInfo playerInfo = getPlayerInfo(player);
        playerInfo.displaying.setValue(displaying);
    }

    private void playerInfoUri(GStreamerPlayer player, String uri) {
        FCPlayerInfo playerInfo = getPlayerInfo(player);
        playerInfo.uri.setValue(uri);
    }

    /**
     * Checks readiness, mission and network in that order, answering each failure with an
     * AircraftCameraBroadcastRequestResponseEvent for userdata. On success it only starts the SRTP
     * request; the final OK or error arrives later from handleSrtpInfoResponse.
     */
    private void startBroadcast(Camera camera, Object userdata) {
        if (null == camera) { return; }

        GStreamerPlayer rtspPlayer = getRtspPlayer();
        GStreamerPlayer deviceCameraPlayer = getDeviceCameraPlayer();

        if (!isServiceReady()) {
            sendAircraftCameraBroadcastResponseEvent(userdata, BroadcastResponse.ERROR_NOT_PREPARED);
            return;
        }

        // adsMission and validatedNetwork are read once into locals, so a change on another thread
        // during the checks cannot switch between null and non-null mid-check.
        Mission mission = adsMission;
        if (null == mission) {
            doStopBroadcast(rtspPlayer, false);
            sendAircraftCameraBroadcastResponseEvent(userdata, BroadcastResponse.ERROR_NO_MISSION);
            return;
        }
        Network network = validatedNetwork;
        if (null == network) {
            doStopBroadcast(rtspPlayer, false);
            sendAircraftCameraBroadcastResponseEvent(userdata, BroadcastResponse.ERROR_NO_NETWORK);
            return;
        }

        // Only one camera broadcasts at a time. A device camera broadcast that is requested or
        // running is stopped before the aircraft request goes ahead.
        if (null != deviceCameraPlayer && (deviceCameraPlayer.isBroadcastRequested() || deviceCameraPlayer.isBroadcasting())) {
            Log.d(LOG_TAG, "Requesting vehicle camera broadcast while device camera is still broadcasting. Stopping device camera broadcast");
            stopDeviceCameraBroadcast();
        }

        // The request timeout is armed before the SRTP request, so a request that never gets an
        // answer is still dropped after 30 seconds.
        prepareRtspBroadcastRequest();

        // The camera's URL, serial, fixed frame rate and resolution are copied now. The SRTP
        // response uses these values even if the Camera object changes before it arrives.
        synchronized (broadcastInfoLock) {
            broadcastRtspInfo = new BroadcastRtspInfo();
            broadcastRtspInfo.url = camera.url.getValue();
            broadcastRtspInfo.name = camera.flyerSerial.getValue();
            broadcastRtspInfo.framerate = camera.getFixedFramerate();
            broadcastRtspInfo.resolution = camera.getFixedResolution();
            broadcastRtspInfo.userdata = userdata;
            broadcastDeviceCameraInfo = null;
        }

        doStartBroadcast(rtspPlayer);
    }

    /**
     * Follows the same checks as startBroadcast but reports through
     * DeviceCameraBroadcastRequestResponseEvent. It also requires the device camera player to be
     * prepared, so startDeviceCameraDisplay has to run first.
     */
    public void startDeviceCameraBroadcast(int orientation, Object userdata) {
        final GStreamerPlayer player = getDeviceCameraPlayer();

        if (!isServiceReady()) {
            sendDeviceCameraBroadcastResponseEvent(userdata, BroadcastResponse.ERROR_NOT_PREPARED);
            return;
        }

        Mission mission = adsMission;
        if (null == mission) {
            doStopBroadcast(player, false);
            sendDeviceCameraBroadcastResponseEvent(userdata, BroadcastResponse.ERROR_NO_MISSION);
            return;
        }
        Network network = validatedNetwork;
        if (null == network) {
            doStopBroadcast(player, false);
            sendDeviceCameraBroadcastResponseEvent(userdata, BroadcastResponse.ERROR_NO_NETWORK);
            return;
        }

        if (null != player) {
            if (!player.isPrepared()) {
                doStopBroadcast(player, false);
                sendDeviceCameraBroadcastResponseEvent(userdata, BroadcastResponse.ERROR_NOT_PREPARED);
                return;
            }

            // Stopping the aircraft broadcast here also cancels any SRTP request pending for it,
            // because the request fields are shared. The device request that follows can then
            // start.
            stopAircraftCameraBroadcast();

            synchronized (broadcastInfoLock) {
                broadcastRtspInfo = null;
                broadcastDeviceCameraInfo = new BroadcastDeviceCameraInfo();
                broadcastDeviceCameraInfo.orientation = orientation;
                broadcastDeviceCameraInfo.userdata = userdata;
            }

            doStartBroadcast(player);
        }
        else {
            sendDeviceCameraBroadcastResponseEvent(userdata, BroadcastResponse.ERROR_NOT_PREPARED);
        }
    }

    /**
     * Returns silently if no snapshot is set or a request is already in flight. A second start
     * before the first response does not send another request; the response that comes back is
     * applied to whatever snapshot is current then.
     */
    private void doStartBroadcast(GStreamerPlayer player) {
        synchronized (broadcastInfoLock) {
            if (null == broadcastRtspInfo && null == broadcastDeviceCameraInfo) {
                return;
            }
            if (srtpInfoRequestInProgress) {
                return;
            }

            srtpInfoRequestInProgress = true;
            srtpInfoRequestCount = 0;

            player.setBroadcastPending(true);

            // Delay -1 means the first request goes out at once. Only retries pass a positive
            // delay.
            srtpInfoRequestDisposable = doRequestSrtpInfoAsync(-1, null);
        }
    }

    /**
     * A positive delay with a unit wraps the request in a timer. Any other combination, such as
     * delay 0 or a null unit, requests at once. Both outcomes are delivered on the Android main
     * thread, so the handlers and doStopBroadcast run there.
     */
    private Disposable doRequestSrtpInfoAsync(long delay, TimeUnit unit) {
        Log.i(LOG_TAG, "Requesting new video srtp info");
        Observable<VideoSrtpInfo> observable;
        if (delay > 0 && null != unit) {
            observable = Observable.timer(delay, unit)
                    .flatMap((t) -> sourceStreamManager.createNewVideoSrtpInfo());
        } else {
            observable = sourceStreamManager.createNewVideoSrtpInfo();
        }
        return observable
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((response) -> {
                            Log.i(LOG_TAG, "Received new video srtp response: " + String.valueOf(response));
                            handleSrtpInfoResponse(response);
                        },
                        (e) -> {
                            logError("Error receiving new video srtp response: ", e);
                            handleSrtpInfoErrorResponse(e);
                        });
    }

    /**
     * Retries only HTTP 500 and only while a snapshot still exists. Any other error, such as a
     * socket timeout, or a 500 after 5 retries stops both players and reports ERROR_NO_STREAM to
     * the pending caller.
     */
    private void handleSrtpInfoErrorResponse(Throwable e) {
        final BroadcastRtspInfo _broadcastRtspInfo;
        final BroadcastDeviceCameraInfo _broadcastDeviceCameraInfo;
        synchronized (broadcastInfoLock) {
            boolean shouldRetry =
                    (e instanceof HttpException && ((HttpException) e).code() == 500);
            // Example: the count goes from 0 to 5 across five retries. When the sixth call fails,
            // 5 < 5 is false and the request gives up.
            if (shouldRetry
                    && srtpInfoRequestCount < SRTP_INFO_RETRY_COUNT
                    && (null != broadcastRtspInfo || null != broadcastDeviceCameraInfo)) {
                srtpInfoRequestCount++;
                srtpInfoRequestDisposable =
                        doRequestSrtpInfoAsync(SRTP_INFO_RETRY_INTERVAL_MS, TimeUnit.MILLISECONDS);
                return;
            }
            // Snapshots are cleared under the lock, but stopping players and posting events happen
            // after it is released. This keeps EventBus subscribers and player calls outside
            // broadcastInfoLock.
            _broadcastRtspInfo = broadcastRtspInfo;
            broadcastRtspInfo = null;
            _broadcastDeviceCameraInfo = broadcastDeviceCameraInfo;
            broadcastDeviceCameraInfo = null;
            srtpInfoRequestInProgress = false;
            srtpInfoRequestCount = 0;
            srtpInfoRequestDisposable = null;
        }
        // Both players are stopped, but only one response event is sent. The aircraft snapshot
        // takes precedence if both exist.
        doStopBroadcast(getRtspPlayer(), false);
        cancelRtspBroadcastRequest();
        doStopBroadcast(getDeviceCameraPlayer(), false);
        if (null != _broadcastRtspInfo) {
            sendAircraftCameraBroadcastResponseEvent(_broadcastRtspInfo.userdata,
                    BroadcastResponse.ERROR_NO_STREAM);
        } else if (null != _broadcastDeviceCameraInfo) {
            sendDeviceCameraBroadcastResponseEvent(_broadcastDeviceCameraInfo.userdata,
                    BroadcastResponse.ERROR_NO_STREAM);
        }
    }

    /**
     * Clears the in-flight state but keeps the snapshot itself. The snapshot stays until a
     * non-restart stop, so a later broadcast restart can reuse it.
     */
    private void handleSrtpInfoResponse(VideoSrtpInfo videoSrtpInfo) {
        final BroadcastRtspInfo _broadcastRtspInfo;
        final BroadcastDeviceCameraInfo _broadcastDeviceCameraInfo;
        synchronized (broadcastInfoLock) {
            _broadcastRtspInfo = broadcastRtspInfo;
            _broadcastDeviceCameraInfo = broadcastDeviceCameraInfo;

            srtpInfoRequestInProgress = false;
            srtpInfoRequestCount = 0;
            srtpInfoRequestDisposable = null;
        }
        // If neither snapshot is set, the broadcast was cancelled while the request was in flight,
        // and the fresh SRTP info is dropped by stopping both broadcasts.
        if (null != _broadcastRtspInfo) {
            String url = _broadcastRtspInfo.url;
            String name = _broadcastRtspInfo.name;
            int framerate = _broadcastRtspInfo.framerate;
            int[] resolution = _broadcastRtspInfo.resolution;
            Object userdata = _broadcastRtspInfo.userdata;
            handleSrtpInfoResponse(videoSrtpInfo, url, name, framerate, resolution, userdata);
        } else if (null != _broadcastDeviceCameraInfo) {
            int orientation = _broadcastDeviceCameraInfo.orientation;
            Object userdata = _broadcastDeviceCameraInfo.userdata;
            handleSrtpInfoResponse(videoSrtpInfo, orientation, userdata);
        } else {
            Log.i(LOG_TAG, "Aborting broadcast -- none pending");
            stopAllBroadcast();
        }
    }

    /**
     * Rechecks the mission, because it may have changed during the request. Every failure stops
     * the RTSP broadcast, cancels the request timeout and reports a specific error. OK is sent
     * only after the player has accepted the broadcast config.
     */
    private void handleSrtpInfoResponse(VideoSrtpInfo videoSrtpInfo, String url, String name, int framerate, int[] resolution, Object userdata) {
        GStreamerPlayer player = getRtspPlayer();

        Mission mission = adsMission;
        if (null == mission) {
            doStopBroadcast(player, false);
            cancelRtspBroadcastRequest();
            sendAircraftCameraBroadcastResponseEvent(userdata, BroadcastResponse.ERROR_NO_MISSION);
            return;
        }

        if (null == videoSrtpInfo) {
            doStopBroadcast(player, false);
            cancelRtspBroadcastRequest();
            sendAircraftCameraBroadcastResponseEvent(userdata, BroadcastResponse.ERROR_NO_STREAM);
            return;
        }

        // ssrc, srtpkey and port must all be non-null. host is allowed to be null and is checked
        // together with the config's address below.
        boolean valid = true;
        if (null == videoSrtpInfo.ssrc || null == videoSrtpInfo.srtpkey || null == videoSrtpInfo.port) {
            valid = false;
        }
        if (!valid) {
            doStopBroadcast(player, false);
            cancelRtspBroadcastRequest();
            sendAircraftCameraBroadcastResponseEvent(userdata, BroadcastResponse.ERROR_NO_STREAM);
            return;
        }

        // If the ssrc cannot be parsed or the key has an odd length, setBroadcastKeys leaves the
        // config without keys and reports nothing, and the steps below go ahead regardless.
        BroadcastConfig broadcastConfig = new BroadcastConfig();
        setBroadcastKeys(broadcastConfig, videoSrtpInfo.ssrc, videoSrtpInfo.srtpkey);
        broadcastConfig.setPort(videoSrtpInfo.port);
        broadcastConfig.setHost(videoSrtpInfo.host);

        if (null == broadcastConfig.getHost() && null == broadcastConfig.getAddress()) {
            doStopBroadcast(player, false);
            cancelRtspBroadcastRequest();
            sendAircraftCameraBroadcastResponseEvent(userdata, BroadcastResponse.ERROR_NO_ADDRESS);
            return;
        }

        // The preset or custom values come first. The camera's limits then override them.
        setBroadcastConfig(broadcastConfig, false);
        // Frame rate is capped by the camera. Example: a camera fixed at 30 fps under MEDIUM gives
        // min(30, 20) = 20, while a camera fixed at 15 gives 15.
        broadcastConfig.setFramerate(Math.min(framerate, broadcastConfig.getFramerate()));
        // A camera resolution replaces the preset or custom width and height completely. Without
        // one, the bitrate setting's size stays.
        if (null != resolution) {
            broadcastConfig.setWidth(resolution[0]);
            broadcastConfig.setHeight(resolution[1]);
        }

        // The player is prepared, pointed at the snapshot's URL and name, and set playing before
        // the broadcast config is attached.
        doPreparePlayer(player);

        doSwitchPlayerUrl(player, url, name);

        doPlayPlayer(player);

        if (!setupPlayerBroadcast(player, broadcastConfig)) {
            doStopBroadcast(player, false);
            cancelRtspBroadcastRequest();
            sendAircraftCameraBroadcastResponseEvent(userdata, BroadcastResponse.ERROR_NO_SERVICE);
            return;
        }

        // A sticky event with the URL and name signals that the aircraft video is broadcasting.
        // doStopBroadcast later posts the same event with nulls.
        setBroadcastingAircraftVideoEvent(url, name);

        sendAircraftCameraBroadcastResponseEvent(userdata, BroadcastResponse.OK);
    }

    /**
     * Device-camera counterpart of the RTSP handler. It also rejects an unprepared player, applies
     * the preference with CUSTOM mapped to MEDIUM, and sets orientation from the snapshot. Unlike
     * the RTSP path, it does not touch the request timeout.
     */
    private void handleSrtpInfoResponse(VideoSrtpInfo videoSrtpInfo, int orientation, Object userdata) {
        GStreamerPlayer player = getDeviceCameraPlayer();

        Mission mission = adsMission;
        if (null == mission) {
            doStopBroadcast(player, false);
            sendDeviceCameraBroadcastResponseEvent(userdata, BroadcastResponse.ERROR_NO_MISSION);
            return;
        }
        if (!player.isPrepared()) {
            doStopBroadcast(player, false);
            sendDeviceCameraBroadcastResponseEvent(userdata, BroadcastResponse.ERROR_NOT_PREPARED);
            return;
        }
        if (null == videoSrtpInfo) {
            doStopBroadcast(player, false);
            sendDeviceCameraBroadcastResponseEvent(userdata, BroadcastResponse.ERROR_NO_STREAM);
            return;
        }

        boolean valid = true;
        if (null == videoSrtpInfo.ssrc || null == videoSrtpInfo.srtpkey || null == videoSrtpInfo.port) {
            valid = false;
        }
        if (!valid) {
            doStopBroadcast(player, false);
            sendDeviceCameraBroadcastResponseEvent(userdata, BroadcastResponse.ERROR_NO_STREAM);
            return;
        }

        BroadcastConfig broadcastConfig = new BroadcastConfig();
        setBroadcastKeys(broadcastConfig, videoSrtpInfo.ssrc, videoSrtpInfo.srtpkey);
        broadcastConfig.setPort(videoSrtpInfo.port);
        broadcastConfig.setHost(videoSrtpInfo.host);

        if (null == broadcastConfig.getHost() && null == broadcastConfig.getAddress()) {
            doStopBroadcast(player, false);
            sendDeviceCameraBroadcastResponseEvent(userdata, BroadcastResponse.ERROR_NO_ADDRESS);
            return;
        }

        // Passing isDeviceCamera=true makes LOW use the 640x480 device size and turns CUSTOM into
        // MEDIUM.
        setBroadcastConfig(broadcastConfig, true);
        broadcastConfig.setOrientationSetting(getPlayerOrientation(orientation));

        if (!setupPlayerBroadcast(player, broadcastConfig)) {
            doStopBroadcast(player, false);
            sendDeviceCameraBroadcastResponseEvent(userdata, BroadcastResponse.ERROR_NO_SERVICE);
            return;
        }

        setBroadcastingDeviceVideoEvent(true);

        sendDeviceCameraBroadcastResponseEvent(userdata, BroadcastResponse.OK);
    }

    /**
     * BitrateSetting.valueOf throws IllegalArgumentException if the stored preference text is not
     * an enum constant name.
     */
    private BitrateSetting getBitrateSetting() {
        PreferencesManager preferencesManager = PreferencesManager.getInstance();
        return BitrateSetting.valueOf(preferencesManager.bitrateSetting.getValue());
    }

    private String getBitrateSettingsCustomJsonStr() {
        PreferencesManager preferencesManager = PreferencesManager.getInstance();
        return preferencesManager.customBitrateJson.getValue();
    }

    /**
     * Fills width, height, bitrate and frame rate from the bitrate preference. The config's
     * bitrate setting is always the preference value, even when a CUSTOM fallback applies MEDIUM
     * numbers.
     */
    private void setBroadcastConfig(BroadcastConfig broadcastConfig, boolean isDeviceCamera) {
        BitrateSetting bitrateSetting = getBitrateSetting();
        broadcastConfig.setBitrateSetting(bitrateSetting);
        switch (bitrateSetting) {
            case CUSTOM:
                // Every CUSTOM failure path breaks with bitrateSetting changed to MEDIUM, so the
                // second switch fills in the MEDIUM preset.
                if (isDeviceCamera) { // Do not support custom for device camera
                    bitrateSetting = BitrateSetting.MEDIUM;
                    break;
                }

                String jsonStr = getBitrateSettingsCustomJsonStr();
                // A missing or empty custom JSON string falls back to MEDIUM instead of being
                // parsed.
                if (null == jsonStr || jsonStr.isEmpty()) {
                    bitrateSetting = BitrateSetting.MEDIUM;
                    break;
                }
                // If parsing fails partway, for example after width and height are set but bitrate
                // is missing, the MEDIUM preset overwrites all four values.
                try {
                    JSONObject jsonObject = new JSONObject(jsonStr);
                    broadcastConfig.setWidth(jsonObject.getInt(CustomBitrateActivity.Field.width.toString()));
                    broadcastConfig.setHeight(jsonObject.getInt(CustomBitrateActivity.Field.height.toString()));
                    broadcastConfig.setBitrate(jsonObject.getInt(CustomBitrateActivity.Field.bitrate.toString()));
                    broadcastConfig.setFramerate(jsonObject.getInt(CustomBitrateActivity.Field.framerate.toString()));
                } catch (JSONException e) {
                    Log.e(LOG_TAG, "Unable to parse custom bitrate json", e);
                    bitrateSetting = BitrateSetting.MEDIUM;
                    break;
                }
                // A fully parsed custom config returns here and skips the preset switch below.
                return;
            default:
                break;
        }
        switch (bitrateSetting) {
            case MEDIUM:
                broadcastConfig.setWidth(MEDIUM_WIDTH);
                broadcastConfig.setHeight(MEDIUM_HEIGHT);
                broadcastConfig.setBitrate(MEDIUM_BITRATE);
                broadcastConfig.setFramerate(MEDIUM_FRAMERATE);
                break;
            case LOW:
                broadcastConfig.setWidth(isDeviceCamera ? LOW_WIDTH_DEVICE_CAMERA : LOW_WIDTH);
                broadcastConfig.setHeight(isDeviceCamera ? LOW_HEIGHT_DEVICE_CAMERA : LOW_HEIGHT);
                broadcastConfig.setBitrate(LOW_BITRATE);
                broadcastConfig.setFramerate(LOW_FRAMERATE);
                break;
            // HIGH, and any other setting not handled above, uses the HIGH preset.
            default:
                broadcastConfig.setWidth(HIGH_WIDTH);
                broadcastConfig.setHeight(HIGH_HEIGHT);
                broadcastConfig.setBitrate(HIGH_BITRATE);
                broadcastConfig.setFramerate(HIGH_FRAMERATE);
                break;
        }
    }

    /**
     * The ssrc and key strings are published to the player info through AppDef.invokeLater, so
     * they may update after this returns. The return value is whether the player manager started
     * the broadcast, which the callers turn into ERROR_NO_SERVICE.
     */
    private boolean setupPlayerBroadcast(GStreamerPlayer player, BroadcastConfig broadcastConfig) {
        AppDef.invokeLater(()-> {
            if (player == getRtspPlayer()) {
                rtspPlayerInfo.ssrc.setValue(""+broadcastConfig.getSsrc());
                rtspPlayerInfo.srtp.setValue(""+broadcastConfig.getSrtpEncKey());
            }
            else if(player == getDeviceCameraPlayer()) {
                deviceCameraPlayerInfo.ssrc.setValue(""+broadcastConfig.getSsrc());
                deviceCameraPlayerInfo.srtp.setValue(""+broadcastConfig.getSrtpEncKey());
            }
        });

        return mPlayerManager.startBroadcast(player, broadcastConfig, null);
    }


    /**
     * Sets nothing if either string is null, the key has an odd number of characters, or the ssrc
     * is not a valid long.
     */
    private void setBroadcastKeys(BroadcastConfig broadcastConfig, String ssrcStr, String srtpStr) {
        if (null == ssrcStr) { return; }
        if (null == srtpStr) { return; }
        // A bitwise check for an odd length: every key byte needs exactly two hex characters.
        if ((srtpStr.length() & 1) == 1) return;

        try {
            // Long.parseLong accepts a sign and the full long range. The value is passed to
            // setSsrc without any range check.
            long ssrc = Long.parseLong(ssrcStr);
            broadcastConfig.setSsrc(ssrc);
        } catch (NumberFormatException e) {
            return;
        }
        // srtp key: hex string to one value per byte
        short[] shortKeys = new short[srtpStr.length()/2];
        // Example: the 4-character key "0aff" becomes two shorts, 0x0a = 10 and 0xff = 255,
        // reading characters in pairs.
        for (int index = 0, indexStr = 0; index < shortKeys.length; index++, indexStr+=2) {
            char khigh = srtpStr.charAt(indexStr);
            char klow = srtpStr.charAt(indexStr + 1);
            shortKeys[index] = (short) ((short) Character.digit(khigh, 16) << 4 | (short) Character.digit(klow, 16));
        }
        broadcastConfig.setSrtpEncKey(shortKeys);
    }

    /**
     * Result of the display start methods. ERROR_ALREADY_DISPLAYING is not returned by any method
     * here.
     */
    public enum DisplayResponse {
        OK,
        ERROR_NOT_PREPARED,
        ERROR_ALREADY_DISPLAYING,
    }

    /**
     * Stops device camera and remote display first, so only one surface shows video. A null camera
     * only performs those stops and still returns OK. Otherwise it prepares, switches and plays
     * the RTSP player, restarts a broadcast that the switch interrupted, and attaches the surface.
     */
    public DisplayResponse startOrSwitchDisplay(Camera camera, Surface surface) {
        if (!isServiceReady()) {
            return DisplayResponse.ERROR_NOT_PREPARED;
        }

        GStreamerPlayer rtspPlayerImpl = getRtspPlayer();
        GStreamerPlayer deviceCameraPlayerImpl = getDeviceCameraPlayer();

        // Stop camera player if it was displaying
        if (deviceCameraPlayerImpl.isDisplaying() || deviceCameraPlayerImpl.isDisplayRequested()) {
            stopDeviceCameraDisplay();
        }

        // Stop remote player
        GoogleWebRtcPlayer remotePlayer = getRemotePlayer();
        // The remote player's info flags are reset before close, so observers stop showing the
        // remote stream. The same reset appears in startDeviceCameraDisplay and stopRemoteDisplay.
        remotePlayerInfo.prepared.setValue(false);
        remotePlayerInfo.displayRequested.setValue(false);
        remotePlayerInfo.displaying.setValue(false);
        remotePlayerInfo.dataAvailable.setValue(false);
        remotePlayer.close();

        if (null != camera) {
            prepareRtspDisplayRequest();

            doPreparePlayer(rtspPlayerImpl);
            boolean broadcastSwitched = doSwitchPlayerUrlWithBroadcast(rtspPlayerImpl, camera, true);
            doPlayPlayer(rtspPlayerImpl);
            if (broadcastSwitched) {
                startBroadcast(camera, null);
            }

            // The surface is attached after play and after any broadcast restart has been
            // requested.
            mPlayerManager.startDisplaySurface(rtspPlayerImpl, surface);
        }
        return DisplayResponse.OK;
    }

    /**
     * Stops aircraft and remote display, then opens the device camera at the broadcast preset's
     * size. For example, LOW gives 640x480 at 15 fps, and CUSTOM gives MEDIUM's 720x480 at 20 fps.
     */
    public DisplayResponse startDeviceCameraDisplay(Surface surface) {
        if (!isServiceReady()) {
            return DisplayResponse.ERROR_NOT_PREPARED;
        }

        final GStreamerPlayer deviceCameraPlayerImpl = getDeviceCameraPlayer();
        final GStreamerPlayer rtspPlayerImpl = getRtspPlayer();

        // Stop aircraft camera player if it was displaying
        if (rtspPlayerImpl.isDisplaying() || rtspPlayerImpl.isDisplayRequested()) {
            stopAircraftCameraDisplay();
        }

        // Stop remote player
            GoogleWebRtcPlayer remotePlayer = getRemotePlayer();
            remotePlayerInfo.prepared.setValue(false);
            remotePlayerInfo.displayRequested.setValue(false);
            remotePlayerInfo.displaying.setValue(false);
            remotePlayerInfo.dataAvailable.setValue(false);
            remotePlayer.close();

        // The config here is used only to size the camera capture. It holds no keys or address and
        // is not used to broadcast.
        BroadcastConfig broadcastConfig = new BroadcastConfig();
        setBroadcastConfig(broadcastConfig, true);
        mPlayerManager.prepareCamera(deviceCameraPlayerImpl, broadcastConfig.getWidth(), broadcastConfig.getHeight(), broadcastConfig.getFramerate());

        doPlayPlayer(deviceCameraPlayerImpl);
        mPlayerManager.startDisplaySurface(deviceCameraPlayerImpl, surface);

        return DisplayResponse.OK;
    }

    /**
     * Stops both GStreamer displays, reconnects the WebRTC player to connectionId and marks it
     * prepared and displaying right away. dataAvailable becomes true only when the first video
     * frame arrives.
     */
    public DisplayResponse startRemoteDisplay(String connectionId, SurfaceViewRenderer surfaceViewRenderer) {
        if (!isServiceReady()) {
            return DisplayResponse.ERROR_NOT_PREPARED;
        }

        final GStreamerPlayer rtspPlayerImpl = getRtspPlayer();

        // Stop aircraft camera player if it was displaying
        if (rtspPlayerImpl.isDisplaying() || rtspPlayerImpl.isDisplayRequested()) {
            stopAircraftCameraDisplay();
        }

        final GStreamerPlayer deviceCameraPlayerImpl = getDeviceCameraPlayer();

        // Stop camera player if it was displaying
        if (deviceCameraPlayerImpl.isDisplaying() || deviceCameraPlayerImpl.isDisplayRequested()) {
            stopDeviceCameraDisplay();
        }

        GoogleWebRtcPlayer remotePlayer = getRemotePlayer();

        // A new connection, or a display that was not requested before, clears dataAvailable. The
        // first-frame check below then fires again for the new stream.
        if (!Objects.equals(connectionId, remotePlayer.getName())) {
            remotePlayerInfo.dataAvailable.setValue(false);
        }

        if (!remotePlayerInfo.displayRequested.getValue()) {
            remotePlayerInfo.dataAvailable.setValue(false);
        }

        // The player is always closed and renamed, even for the same connection id, so every call
        // starts a fresh connection.
        remotePlayer.close();
        remotePlayer.setName(connectionId);
        remotePlayerInfo.prepared.setValue(true);
        remotePlayerInfo.displayRequested.setValue(true);
        remotePlayerInfo.displaying.setValue(true);
        // With a null connectionId, the flags are still set to displaying but no connection or
        // video sink is created.
        if (null != connectionId) {
            AdsConnectionManager connectionManager = AdsConnectionManager.getInstance();
            AdsVideoSignalConnection videoSignalConnection =
                    connectionManager.createVideoSignalConnection(connectionId);

            remotePlayer.setVideoSink(new GoogleWebRtcPlayer.ProxyVideoSink(surfaceViewRenderer) {
                @Override
                public void onFrame(VideoFrame videoFrame) {
                    super.onFrame(videoFrame);

                    // Handle initial frame
                    if (!remotePlayerInfo.dataAvailable.getValue()) {
                        // Setting the flag only when it is false keeps value-change notifications
                        // to one per stream.
                        remotePlayerInfo.dataAvailable.setValue(true);
                    }
                }
            }, surfaceViewRenderer.getEglContext());
            remotePlayer.connect(videoSignalConnection);
        }

        return DisplayResponse.OK;
    }

    public void updateDeviceCameraDisplaySurface(Surface surface) {
        updateDisplaySurface(getDeviceCameraPlayer(), surface);
    }

    public void updateCameraDisplaySurface(Surface surface) {
        updateDisplaySurface(getRtspPlayer(), surface);
    }

    /**
     * Surface updates before init are ignored.
     */
    private void updateDisplaySurface(GStreamerPlayer player, Surface surface) {
        if (!isServiceReady()) {
            return;
        }
        mPlayerManager.updateDisplaySurface(player, surface);
    }

    /**
     * A full stop (restart=false): clears the aircraft snapshot, cancels any SRTP request in
     * flight and posts the sticky event with null URL and name.
     */
    public void stopAircraftCameraBroadcast() {
        if (!isServiceReady()) { return; }
        GStreamerPlayer player = getRtspPlayer();
        doStopBroadcast(player, false);
    }

    /**
     * Used on mission changes and when an SRTP response arrives with no snapshot left. Both
     * broadcasts are stopped fully.
     */
    private void stopAllBroadcast() {
        stopDeviceCameraBroadcast();
        stopAircraftCameraBroadcast();
    }

    public void stopDeviceCameraBroadcast() {
        if (!isServiceReady()) { return; }
        GStreamerPlayer player = getDeviceCameraPlayer();
        doStopBroadcast(player, false);
    }

    /**
     * Stops the aircraft broadcast when no aircraft source's serial matches the RTSP player's
     * name. An empty source list therefore stops any requested or pending broadcast. A player with
     * no name is left alone.
     */
    private void checkStopAircraftCameraBroadcast() {
        GStreamerPlayer player = getRtspPlayer();
        if (null != player) {
            // Only requested or pending broadcasts are checked. A player that is only displaying
            // is not stopped here.
            if (!player.isBroadcastRequested() && !player.isBroadcastPending()) { return; }
            String broadcastName = player.getName();
            if (null == broadcastName) {
                Log.w(LOG_TAG, "checkStopAircraftCameraBroadcast broadcasting with no name");
                return;
            }
            boolean isAircraftPresent = false;
            // The list lock is held only for the scan. The stop below runs after it is released.
            synchronized (localAircraftSourceList) {
                for (AircraftSource aircraftSource : localAircraftSourceList) {
                    String serial = aircraftSource.aircraft.getValue().serial.getValue();
                    if (Objects.equals(serial, broadcastName)) {
                        isAircraftPresent = true;
                        break;
                    }
                }
            }

            if(!isAircraftPresent) {
                // local aircraft not present, stop its stream
                stopAircraftCameraBroadcast();
            }
        }
    }

    /**
     * Stops only the display. A broadcast on the same player keeps running.
     */
    public void stopAircraftCameraDisplay() {
        if (!isServiceReady()) { return; }
        GStreamerPlayer player = getRtspPlayer();
        cancelRtspDisplayRequest();
        mPlayerManager.stopDisplay(player);
    }

    public void stopDeviceCameraDisplay() {
        if (!isServiceReady()) { return; }
        GStreamerPlayer player = getDeviceCameraPlayer();
        mPlayerManager.stopDisplay(player);
    }

    /**
     * Unlike the start methods, this leaves the remote player's name, so a later start with the
     * same connection id keeps dataAvailable only if displayRequested is still true. Here it has
     * been reset to false.
     */
    public void stopRemoteDisplay() {
        if (!isServiceReady()) { return; }
        GoogleWebRtcPlayer player = getRemotePlayer();
        remotePlayerInfo.prepared.setValue(false);
        remotePlayerInfo.displayRequested.setValue(false);
        remotePlayerInfo.displaying.setValue(false);
        remotePlayerInfo.dataAvailable.setValue(false);
        player.close();
    }

    /**
     * True only when the RTSP player is displaying or has a display requested and its URI equals
     * url.
     */
    public boolean isDisplaying(String url) {
        GStreamerPlayer player = getRtspPlayer();
        if (isDisplaying(player)) {
            return player.getURI().equals(url);
        }
        return false;
    }

    public boolean isDisplayingAnyUrl() {
        GStreamerPlayer player = getRtspPlayer();
        return isDisplaying(player);
    }

    public boolean isDeviceCameraDisplaying() {
        GStreamerPlayer player = getDeviceCameraPlayer();
        return isDisplaying(player);
    }

    /**
     * Counts a requested broadcast as broadcasting, so this can be true before any data has been
     * sent.
     */
    public boolean isBroadcasting(String url) {
        GStreamerPlayer player = getRtspPlayer();
        if (isBroadcasting(player)) {
            return player.getURI().equals(url);
        }
        return false;
    }

    public boolean isBroadcastingAnyUrl() {
        GStreamerPlayer player = getRtspPlayer();
        return isBroadcasting(player);
    }

    public boolean isDeviceCameraBroadcasting() {
        GStreamerPlayer player = getDeviceCameraPlayer();
        return isBroadcasting(player);
    }

    /**
     * Broadcasting includes the requested state, so the timeout handlers treat a pending request
     * as active.
     */
    private static boolean isBroadcasting(GStreamerPlayer player) {
        return player.isBroadcasting() || player.isBroadcastRequested();
    }

    private static boolean isDisplaying(GStreamerPlayer player) {
        return player.isDisplaying() || player.isDisplayRequested();
    }

    /**
     * The flag is set by the restart timer and checked in onDataAvailable and onDataTimeout.
     */
    private static boolean isBroadcastRestartNeeded(GStreamerPlayer player) {
        return player.isBroadcastRestartNeeded();
    }

    private static void setBroadcastRestartNeeded(GStreamerPlayer player) {
        player.setBroadcastRestartNeeded();
    }

    /**
     * EventBus BACKGROUND mode runs these handlers off the main thread. Network and address
     * changes therefore reach the native player and validatedNetwork from a background thread.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onBaseStationNetworkEvent(BaseStationNetworkEvent event) {
        Log.i(LOG_TAG, "Base Station Network Event");
        setBaseStationNetwork(event.getNetwork());
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onBaseStationAddressEvent(BaseStationAddressEvent event) {
        Log.i(LOG_TAG, "Base Station Address Event");
        setBaseStationAddress(event.getAddr());
    }

    /**
     * A null network clears validatedNetwork. Later broadcast starts then fail with
     * ERROR_NO_NETWORK, but running broadcasts are not stopped here.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onValidatedNetworkEvent(ValidatedNetworkEvent event) {
        Log.i(LOG_TAG, "Validated Network Event");
        setValidatedNetwork(event.getNetwork());
    }

    /**
     * Sticky, so a subscriber that registers later still gets the latest aircraft broadcast state.
     * Null URL and name mean none is broadcasting.
     */
    private void setBroadcastingAircraftVideoEvent(String videoUri, String videoName) {
        BroadcastingAircraftVideoEvent broadcastingAircraftVideoEvent = new BroadcastingAircraftVideoEvent();
        broadcastingAircraftVideoEvent.setUri(videoUri);
        broadcastingAircraftVideoEvent.setName(videoName);
        EventBus.getDefault().postSticky(broadcastingAircraftVideoEvent);
    }

    /**
     * Sticky like the aircraft event. false is posted on each full device camera stop, and true
     * after a successful start.
     */
    private void setBroadcastingDeviceVideoEvent(boolean enable) {
        BroadcastingDeviceVideoEvent broadcastingDeviceVideoEvent = new BroadcastingDeviceVideoEvent();
        broadcastingDeviceVideoEvent.setEnabled(enable);
        EventBus.getDefault().postSticky(broadcastingDeviceVideoEvent);
    }

    /**
     * userdata from the request is passed back as the event source, so callers can match responses
     * to their requests. Internal restarts pass null.
     */
    private void sendAircraftCameraBroadcastResponseEvent(Object source, BroadcastResponse result) {
        AircraftCameraBroadcastRequestResponseEvent event = new AircraftCameraBroadcastRequestResponseEvent(source, result);
        EventBus.getDefault().post(event);
    }

    private void sendDeviceCameraBroadcastResponseEvent(Object source, BroadcastResponse result) {
        DeviceCameraBroadcastRequestResponseEvent event = new DeviceCameraBroadcastRequestResponseEvent(source, result);
        EventBus.getDefault().post(event);
    }

    /**
     * Socket timeouts and HTTP errors are logged as one warning line without a stack trace. Other
     * errors include the stack trace.
     */
    private void logError(String message, Throwable e) {
        if (e instanceof SocketTimeoutException) {
            Log.w(LOG_TAG, message + " (socket timeout)");
        } else if (e instanceof HttpException) {
            Log.w(LOG_TAG, message + " (response code: " + ((HttpException)e).code() + ")");
        } else {
            Log.w(LOG_TAG, message, e);
        }
    }

    /**
     * Snapshot of an aircraft camera broadcast request. resolution may be null, which keeps the
     * preset size. framerate always caps the preset rate.
     */
    private static class BroadcastRtspInfo {
        private String url;
        private String name;
        private int framerate;
        private int[] resolution;
        private Object userdata;
    }

    /**
     * Snapshot of a device camera broadcast request. orientation is in degrees and converted by
     * getPlayerOrientation.
     */
    private static class BroadcastDeviceCameraInfo {
        private int orientation;
        private Object userdata;
    }
}
