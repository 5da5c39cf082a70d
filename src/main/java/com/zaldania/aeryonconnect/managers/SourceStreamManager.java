/*
 * Keeps this app's part in the selected mission in step with the server and with the phone's local
 * devices. setMission tears down the old mission, then reloads the new one and joins this app's
 * source through a cached appJoin observable; every later device join and video SRTP request waits
 * on it. A main-thread timer and incoming mission events reload the mission and rebuild the live
 * ADS subscription when its stream set changes. Base-station data, phone location and camera
 * announcements go out through streamJson. A background scheduler lists, downloads and uploads
 * aircraft images through an ImagesManager subclass that reads this state.
 */
package com.zaldania.aeryonconnect.managers;

import android.content.Context;
import android.location.Location;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.core.util.Pair;

import com.zaldania.ads.model.AvailableCamera;
import com.zaldania.ads.model.AvailableCameras;
import com.zaldania.aeryonconnect.datamodel.database.entities.Image;
import com.zaldania.aeryonconnect.datasinks.MissionStreamSink;
import com.zaldania.aeryonconnect.datasources.AdsConnection;
import com.zaldania.aeryonconnect.datasources.AdsStreamConnection;
import com.zaldania.aeryonconnect.datasources.AircraftApiProvider;
import com.zaldania.aeryonconnect.datasources.AircraftSourceProvider;
import com.zaldania.aeryonconnect.datasources.BaseApiProvider;
import com.zaldania.aeryonconnect.datasources.LocationProvider;
import com.zaldania.aeryonconnect.managers.basestationparsing.SchemaDataParsing;
import com.zaldania.aeryonconnect.managers.entities.AdsCommunicationRequests;
import com.zaldania.aeryonconnect.managers.entities.AdsTagNames;
import com.zaldania.aeryonconnect.managers.entities.AircraftSource;
import com.zaldania.aeryonconnect.managers.entities.Camera;
import com.zaldania.aeryonconnect.managers.entities.FCPlayerInfo;
import com.zaldania.aeryonconnect.managers.entities.LocalTags;
import com.zaldania.aeryonconnect.managers.entities.Marker;
import com.zaldania.aeryonconnect.managers.entities.Mission;
import com.zaldania.aeryonconnect.managers.entities.Participant;
import com.zaldania.aeryonconnect.managers.entities.Source;
import com.zaldania.aeryonconnect.managers.entities.Stream;
import com.zaldania.aeryonconnect.managers.entities.StreamType;
import com.zaldania.aeryonconnect.managers.entities.Tag;
import com.zaldania.aeryonconnect.managers.entities.User;
import com.zaldania.aeryonconnect.managers.entities.UserAvatar;
import com.zaldania.aeryonconnect.managers.entities.VideoSrtpInfo;
import com.zaldania.aeryonconnect.managers.entities.schemas.CommunicationSchema;
import com.zaldania.aeryonconnect.managers.events.ActiveMissionEvent;
import com.zaldania.aeryonconnect.managers.events.BaseStationAddressEvent;
import com.zaldania.aeryonconnect.managers.events.IncomingBroadcastRequestEvent;
import com.zaldania.aeryonconnect.managers.events.IncomingPOIRequestEvent;
import com.zaldania.aeryonconnect.managers.events.LocalDevicesAddedToMissionEvent;
import com.zaldania.aeryonconnect.managers.events.MissionDeactivatedEvent;
import com.zaldania.aeryonconnect.managers.events.broadcast.BroadcastStopEvent;
import com.zaldania.aeryonconnect.managers.utils.CameraUtils;
import com.zaldania.aeryonconnect.managers.utils.ListImagesParser;
import com.zaldania.aeryonconnect.managers.utils.StreamUtils;
import com.zaldania.aeryonconnect.managers.utils.TagUtils;
import com.zaldania.aeryonconnect.repositories.MissionsRepository;
import com.zaldania.aeryonconnect.repositories.UsersRepository;
import com.zaldania.aeryonconnect.utils.DeviceNameUtil;
import com.zaldania.aeryonconnect.utils.LocationUtil;
import com.zaldania.aeryonconnect.utils.ThreadUtils;
import com.zaldania.basestation.model.CurrentStreamingCamera;
import com.fc.object.FCBoolean;
import com.fc.object.FCClass;
import com.fc.object.FCInteger;
import com.fc.object.FCObject;
import com.fc.object.FCString;
import com.fc.properties.identified.annotations.Identity;
import com.fc.properties.observable.ValueChangeListener;
import com.fc.properties.validated.annotations.DefaultValue;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.BiConsumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

/**
 * Hub for the current mission. Selecting a mission creates this app's ADS source (telemetry,
 * events and video streams); joining a local device creates its ADS source with its base-station
 * streams and one IMAGE stream per camera. State changes are published as a sticky
 * ActiveMissionEvent. Mission state is changed on the main thread only.
 *
 * The live ADS connection subscribes to the mission's other JSON streams (and this app's video
 * stream) from now on. Each message is the envelope {streamId, sourceId, pilotId, data:{schemaName,
 * data}}. The inner data of AvailableCameras is the AvailableCameras model {cameras:[..]}, of a
 * BroadcastRequest {messageHeader, cameraId}, of a POIRequest (messageHeader "POIRequest") the
 * Marker fields {key, tsUtc, lat, lon, height, text}, of a MissionEvent {messageHeader, eventId};
 * a VideoState of this app's video stream carries {bitrate}.
 */
public class SourceStreamManager extends FCClass {
    private static final String LOG_TAG = "SqVw-SourceStreamManager";
    /**
     * Delay before each mission refresh, in milliseconds; the timer is re-armed only after a
     * result arrives, so a slow server stretches the interval.
     */
    private static final int MISSION_REFRESH_MS = 10000;
    // Failed periodic refreshes in a row before the mission is dropped with REASON_RETRY.
    private static final int MISSION_REFRESH_RETRY_COUNT = 3;
    /**
     * Seconds before the first image pass and between passes; scheduleWithFixedDelay counts from
     * the end of a pass, so a slow pass pushes the next one back.
     */
    private static final int IMAGE_SCHEDULE_S = 5;

    /**
     * Set once by createInstance and never cleared.
     */
    private static SourceStreamManager sSourceStreamManager;

    /**
     * The current mission, null when none is selected. Change it through setMission(Mission).
     */
    public FCObject<Mission> setMission;

    // Bitrate ADS reports for this app's video stream, 0 when unknown.
    @DefaultValue(intVal = 0)
    public FCInteger adsBitrate;

    /**
     * Mirrors ImagesManager's download activity through the setDownloadingImage override.
     */
    @DefaultValue(boolVal = false)
    public FCBoolean isDownloadingImage;
    /**
     * Follows ImagesManager's setStreamingImage calls; listeners get the same flag together with
     * the file name.
     */
    @DefaultValue(boolVal = false)
    public FCBoolean isStreamingImage;

    // Statistics of the live ADS connection
    @Identity(name = "Connected")
    @DefaultValue(boolVal = false)
    public FCBoolean adsConnection;
    /**
     * Each message counter here is bumped on the main thread by handleLiveMessage for its schema,
     * and none is reset, so the counts run on across missions and reconnects.
     */
    @Identity(name = "Aircraft Telemetry")
    @DefaultValue(intVal = 0)
    public FCInteger aircraftTelemetryMessageCount;
    @Identity(name = "Device Telemetry")
    @DefaultValue(intVal = 0)
    public FCInteger deviceTelemetryMessageCount;
    @Identity(name = "Available Cameras")
    @DefaultValue(intVal = 0)
    public FCInteger availableCamerasMessageCount;
    @Identity(name = "Camera Change")
    @DefaultValue(intVal = 0)
    public FCInteger cameraChangeMessageCount;
    @Identity(name = "Images")
    @DefaultValue(intVal = 0)
    public FCInteger imageMessageCount;
    @Identity(name = "VDM")
    @DefaultValue(intVal = 0)
    public FCInteger vdmMessageCount;
    @Identity(name = "Video Metadata")
    @DefaultValue(intVal = 0)
    public FCInteger videoMetadataMessageCount;
    @Identity(name = "Mission Events")
    @DefaultValue(intVal = 0)
    public FCInteger missionEventMessageCount;
    /**
     * eventId of the latest mission-event message, null when the message lacks one.
     */
    @Identity(name = "Event ID")
    public FCString eventID;
    /**
     * Stream id of the latest video-state message, whether or not it is this app's stream.
     */
    @Identity(name = "Video ID")
    public FCString videoID;

    /**
     * Called with the file path whenever ImagesManager starts or stops streaming an image.
     */
    public interface ImageStreamingListener {
        void onImageStreaming(String imagePath, boolean streaming);
    }

    /**
     * Called with the file path when a download ends, and when fromCache adopts a full image.
     */
    public interface ImageFetchListener {
        void onImageFetched(String imagePath);
    }

    /**
     * An ADS source this app joined to the mission and the streams it created on it. complete is
     * set once every stream exists.
     */
    private static class JoinedSource {
        /**
         * Null until the source is found or created; publishAvailableCameras skips entries still
         * in that state.
         */
        Source source;
        /**
         * Copy-on-write, so getAppStream and forwardSchemaData iterate a stable snapshot while
         * streams are added or closeStreams clears them.
         */
        final List<Stream> streams = new CopyOnWriteArrayList<>();
        /**
         * Set only when every stream creation succeeded; doAutoStartBroadcastForSource uses it to
         * choose between starting now and queuing.
         */
        boolean complete;
    }

    /**
     * Serves as this app's ADS source name, feeds its tags and stream templates, and is used by
     * isMyAdsSourceApplicationSource.
     */
    private final String appUUID;
    private final AircraftSourceProvider aircraftSourceProvider;
    private final AircraftApiProvider aircraftApiProvider;
    private final BaseApiProvider baseApiProvider;
    private final LocationProvider phoneLocationProvider;
    private final MissionsRepository missionsRepository;
    private final UsersRepository usersRepository;
    private final MissionStreamSink missionStreamSink;
    private final AdsConnectionManager adsConnectionManager;

    /**
     * Local participants picked for the mission; onAppSourceJoined replays them and leaveMission
     * clears them.
     */
    private final LocalParticipantStore participantStore = new LocalParticipantStore();
    /**
     * Built in the constructor, but its getImagesDir override dereferences mAppContext, so image
     * work depends on init having run.
     */
    private final ImagesManager imagesManager;
    private final Gson gson = new Gson();
    private final List<ImageStreamingListener> imageStreamingListeners = new CopyOnWriteArrayList<>();
    private final List<ImageFetchListener> imageFetchListeners = new CopyOnWriteArrayList<>();

    private Context mAppContext;
    private Handler mMainHandler;
    /**
     * Volatile because the base-station event is delivered on a background thread while
     * updateVideoSourceForCamera reads the field on its caller's thread.
     */
    private volatile String mBaseStationAddr;

    // Current mission state. appJoin emits this app's source once the mission is loaded.
    private Observable<JoinedSource> appJoin;
    /**
     * Assigned on the main thread once the join completes; volatile for readers on other threads.
     */
    private volatile JoinedSource appSource;
    /**
     * An entry is put as soon as a join starts, before its source exists, so containsKey means
     * joining or joined; comparing the stored JoinedSource tells a stale join from the current
     * one.
     */
    private final Map<AircraftSource, JoinedSource> joinedSources = new ConcurrentHashMap<>();
    /**
     * Devices whose first camera should broadcast once their join completes; onDeviceJoined
     * consumes an entry.
     */
    private final Set<AircraftSource> autoBroadcastSources = new HashSet<>();
    /**
     * Whether the phone participant is in the mission; it only gates location sharing, since the
     * phone has no source of its own.
     */
    private volatile boolean phoneJoined;
    /**
     * The user's switch for sharing the phone location; it is kept across missions, and the
     * broadcast stop turns it off.
     */
    private boolean phoneLocationEnabled = true;
    /**
     * Tracks whether mPhoneLocationListener is registered, so each add is matched by exactly one
     * remove.
     */
    private boolean phoneLocationListening;
    /**
     * Taken from DisplayBroadcastManager in init; its broadcasting flag and uri decide which
     * camera is announced as streaming.
     */
    private FCPlayerInfo rtspPlayerInfo;
    // Remote cameras by the ADS source that announced them
    private final Map<String, List<AvailableCamera>> remoteCameras = new HashMap<>();
    /**
     * Markers from POI requests; cleared with the mission and pruned through removeRemoteMarker.
     */
    private final List<Marker> remoteMarkers = new ArrayList<>();
    /**
     * Only the instance stored here may act on callbacks; late callbacks from older connections
     * fail the identity checks.
     */
    private AdsStreamConnection liveConnection;
    /**
     * Consecutive failed refreshes; reset when a mission is joined and on every successful
     * refresh.
     */
    private int refreshFailureCount;

    /**
     * One Runnable instance, so removeCallbacks cancels exactly the refresh that was posted.
     */
    private final Runnable mMissionRefresh = this::refreshMission;
    /**
     * Kept as one instance because removeLocationListener needs the object that was added, which a
     * fresh method reference would not be.
     */
    private final LocationProvider.LocationListener mPhoneLocationListener = this::sendPhoneTelemetry;

    /**
     * Can be called once only; a second call throws. getInstance returns null until then.
     */
    public static synchronized SourceStreamManager createInstance(String appUUID,
            AircraftSourceProvider aircraftSourceProvider, AircraftApiProvider aircraftApiProvider,
            BaseApiProvider baseApiProvider, LocationProvider phoneLocationProvider,
            MissionsRepository missionsRepository, UsersRepository usersRepository,
            MissionStreamSink missionStreamSink, AdsConnectionManager adsConnectionManager) {
        // The static field is never reset, so a second call throws for the rest of the process.
        if (null != sSourceStreamManager) {
            throw new IllegalStateException("Already created");
        }
        sSourceStreamManager = new SourceStreamManager(appUUID, aircraftSourceProvider, aircraftApiProvider, baseApiProvider,
                phoneLocationProvider, missionsRepository, usersRepository, missionStreamSink, adsConnectionManager);
        return sSourceStreamManager;
    }

    public static SourceStreamManager getInstance() {
        return sSourceStreamManager;
    }

    private SourceStreamManager(String appUUID, AircraftSourceProvider aircraftSourceProvider,
            AircraftApiProvider aircraftApiProvider, BaseApiProvider baseApiProvider, LocationProvider phoneLocationProvider,
            MissionsRepository missionsRepository, UsersRepository usersRepository,
            MissionStreamSink missionStreamSink, AdsConnectionManager adsConnectionManager) {
        this.appUUID = appUUID;
        this.aircraftSourceProvider = aircraftSourceProvider;
        this.aircraftApiProvider = aircraftApiProvider;
        this.baseApiProvider = baseApiProvider;
        this.phoneLocationProvider = phoneLocationProvider;
        this.missionsRepository = missionsRepository;
        this.usersRepository = usersRepository;
        this.missionStreamSink = missionStreamSink;
        this.adsConnectionManager = adsConnectionManager;

        // Anonymous subclass that gives ImagesManager this manager's state: files directory,
        // aircraft address, upload stream, current mission and the activity flags.
        imagesManager = new ImagesManager(missionStreamSink) {
            @Override
            protected File getImagesDir() {
                // Dereferences mAppContext, which is set only in init.
                return new File(mAppContext.getFilesDir(), "images");
            }

            // Aircraft images are fetched from the aircraft's own address.
            @Override
            protected String getDownloadAddress(Image image) {
                // The image's source name is matched against the local aircraft list; an image
                // from a device that is no longer listed gets a null address.
                AircraftSource source = getLocalAircraftSource(image.getSourceName());
                return source != null ? source.aircraft.getValue().ip.getValue() : null;
            }

            @Override
            protected UUID getUploadStream(String missionId, Image image, boolean isThumb) {
                // The first argument is compared with the mission name in getImageUploadStream,
                // matching the name listAircraftImages stores; isThumb does not change the chosen
                // stream.
                return getImageUploadStream(missionId, image);
            }

            @Override
            protected Mission getCurrentMission() {
                return setMission.getValue();
            }

            @Override
            protected void setDownloadingImage(String filename, boolean downloading) {
                isDownloadingImage.setValue(downloading);
                // Fetch listeners hear only the end of a download, not its start.
                if (!downloading) {
                    for (ImageFetchListener listener : imageFetchListeners) {
                        listener.onImageFetched(filename);
                    }
                }
            }

            @Override
            protected void setStreamingImage(String filename, boolean streaming) {
                isStreamingImage.setValue(streaming);
                // Unlike downloads, streaming listeners hear both the start and the end.
                for (ImageStreamingListener listener : imageStreamingListeners) {
                    listener.onImageStreaming(filename, streaming);
                }
            }
        };
    }

    /**
     * Can be called once only; a second call throws. Must run on the main thread, after
     * DisplayBroadcastManager has been created.
     */
    public void init(Context context) {
        // mAppContext doubles as the initialised flag.
        if (null != mAppContext) {
            throw new IllegalStateException("Already init");
        }
        mAppContext = context;
        // Mission state stays on this main-looper handler; callbacks from other threads post to
        // it.
        mMainHandler = new Handler(Looper.getMainLooper());
        imagesManager.setContext(context);

        // Runs on whatever thread the provider delivers on; forwardSchemaData only reads the
        // concurrent joinedSources and copy-on-write stream lists.
        aircraftSourceProvider.addSchemaDataListener(this::forwardSchemaData);
        // Camera list changes move to the main thread before cameras are announced again and the
        // sticky state is refreshed.
        aircraftSourceProvider.addCameraListChangedListener(source -> mMainHandler.post(() -> {
            publishAvailableCameras();
            postActiveMissionEvent();
        }));
        // A camera is announced as streaming while the aircraft broadcast of its URL runs.
        rtspPlayerInfo = DisplayBroadcastManager.getInstance().rtspPlayerInfo;
        // Announces cameras again on each change, so the streaming mark follows broadcasts as they
        // start and stop.
        rtspPlayerInfo.broadcasting.addValueChangeListener(new ValueChangeListener<Boolean>() {
            @Override
            public void valueChanged() {
                publishAvailableCameras();
            }
        });

        // One thread runs all passes, so two passes never overlap; the executor is never shut down
        // and lives as long as the process.
        Executors.newSingleThreadScheduledExecutor(ThreadUtils.threadFactory("ImageScheduler", true))
                .scheduleWithFixedDelay(this::scheduleImages, IMAGE_SCHEDULE_S, IMAGE_SCHEDULE_S, TimeUnit.SECONDS);

        // Subscribers get non-null lists from the start.
        postActiveMissionEvent();
        // Registering last means any sticky BaseStationAddressEvent is delivered only after
        // everything above is in place.
        EventBus.getDefault().register(this);
    }

    public MissionsRepository getMissionsRepository() {
        return missionsRepository;
    }

    public UsersRepository getUsersRepository() {
        return usersRepository;
    }

    public LocalParticipantStore getParticipantStore() {
        return participantStore;
    }

    public AircraftSourceProvider getAircraftSourceProvider() {
        return aircraftSourceProvider;
    }

    public LocationProvider getPhoneLocationProvider() {
        return phoneLocationProvider;
    }

    //
    // Mission
    //

    /**
     * Leaves the current mission (closing this app's streams and clearing the participants), then
     * joins the new one. Selecting the mission already set does nothing.
     */
    public void setMission(Mission mission) {
        Mission current = setMission.getValue();
        // Compared by missionId, so a refreshed copy of the same mission is no change; null while
        // none is set also returns here.
        if (current == mission || (current != null && mission != null && current.missionId.equals(mission.missionId))) {
            return;
        }
        // Leaving runs before the new value is stored, while appSource and the live connection
        // still belong to the old mission.
        if (current != null) {
            leaveMission();
        }
        setMission.setValue(mission);
        if (mission != null) {
            joinMission(mission);
        }
        // Posted for both a new selection and a cleared one; onAppSourceJoined posts again once
        // the join is usable.
        postActiveMissionEvent();
    }

    /**
     * Null on either side gives false, so callbacks for a mission do nothing once it has been
     * cleared or replaced.
     */
    private boolean isCurrentMission(Mission mission) {
        Mission current = setMission.getValue();
        return current != null && mission != null && current.missionId.equals(mission.missionId);
    }

    private void joinMission(Mission mission) {
        refreshFailureCount = 0;
        User user = usersRepository.currentUser.getValue();
        // Without a signed-in user, the display name falls back to appUUID.
        List<Tag> tags = StreamUtils.createAdsApplicationSourceTags(appUUID,
                user != null ? user.displayName : appUUID, DeviceNameUtil.getDeviceManufacturerModel());
        List<Stream> streams = Arrays.asList(StreamUtils.createApplicationTelemetryStream(appUUID),
                StreamUtils.createApplicationEventStream(appUUID),
                StreamUtils.createApplicationVideoStream(appUUID));
        // The mission is loaded first, so an existing source of this app is found by name.
        appJoin = missionsRepository.refreshMission(mission.missionId)
                .flatMap(found -> joinSource(mission, appUUID, tags, streams, new JoinedSource(), null))
                .observeOn(AndroidSchedulers.mainThread())
                .cache();
        // cache() makes the load and join run once and replays the result, or the error, to this
        // subscriber and to every later joinDevice and createNewVideoSrtpInfo; without it each
        // subscription would create the source and streams again.
        appJoin.subscribe(joined -> onAppSourceJoined(mission, joined),
                e -> onMissionFailure(mission, e, MissionDeactivatedEvent.REASON_LOAD));
    }

    /**
     * Devices added while no mission was set join it now.
     */
    private void onAppSourceJoined(Mission mission, JoinedSource joined) {
        if (!isCurrentMission(mission)) {
            // Left while joining: leaveMission found no streams to close.
            closeStreams(joined);
            return;
        }
        // Storing appSource is what lets getAppStream, phone telemetry and the live connection
        // work; until then they all see null.
        appSource = joined;

        // Participants added before the join completed are joined now; each join checks the
        // mission and skips sources already joined.
        List<Participant> participants = participantStore.get();
        for (Participant participant : participants) {
            // A participant without an aircraft source is the phone.
            if (participant.aircraftSource == null) {
                joinPhoneParticipant(mission);
            } else if (participant.isOtherDevice()) {
                joinOtherSource(mission, participant.aircraftSource);
            } else {
                joinAircraftSource(mission, participant.aircraftSource);
            }
        }
        if (!participants.isEmpty()) {
            EventBus.getDefault().post(new LocalDevicesAddedToMissionEvent());
        }

        // Order matters: phone telemetry and the live connection need appSource, cameras need its
        // events stream, and the refresh timer starts only once the mission is usable.
        updatePhoneTelemetry();
        updateLiveConnection();
        publishAvailableCameras();
        postActiveMissionEvent();
        scheduleMissionRefresh();
    }

    /**
     * Drops the mission after it failed to load or refresh. Auth errors and a vanished mission get
     * their own reason.
     */
    private void onMissionFailure(Mission mission, Throwable e, int reason) {
        Log.w(LOG_TAG, "Mission " + mission.missionName + " failed", e);
        // A failure for a mission that is no longer current is only logged.
        if (!isCurrentMission(mission)) {
            return;
        }
        // Example: a 403 is reported as REASON_AUTH and a 404 as REASON_DELETED; any other code,
        // or a network error, keeps the reason the caller passed.
        if (e instanceof HttpException) {
            int code = ((HttpException) e).code();
            if (code == 401 || code == 403) {
                reason = MissionDeactivatedEvent.REASON_AUTH;
            } else if (code == 404) {
                reason = MissionDeactivatedEvent.REASON_DELETED;
            }
        }
        // Clearing the mission tears everything down and posts the empty state before the sticky
        // deactivation event goes out.
        setMission(null);
        EventBus.getDefault().postSticky(new MissionDeactivatedEvent(mission.missionId.toString(), reason));
    }

    private void scheduleMissionRefresh() {
        // Removing first keeps at most one refresh pending.
        mMainHandler.removeCallbacks(mMissionRefresh);
        mMainHandler.postDelayed(mMissionRefresh, MISSION_REFRESH_MS);
    }

    /**
     * Reloads the mission's sources and streams, so new participants and their streams show up and
     * the live connection follows them.
     */
    private void refreshMission() {
        Mission mission = setMission.getValue();
        if (mission == null) {
            return;
        }
        // Cancels any pending timer, since a mission-event message can trigger a refresh early.
        mMainHandler.removeCallbacks(mMissionRefresh);
        missionsRepository.refreshMission(mission.missionId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(found -> {
                    // A result for a mission left meanwhile is ignored and does not restart the
                    // timer.
                    if (isCurrentMission(mission)) {
                        refreshFailureCount = 0;
                        updateLiveConnection();
                        scheduleMissionRefresh();
                    }
                }, e -> {
                    if (!isCurrentMission(mission)) {
                        return;
                    }
                    // Any 4xx drops the mission at once; other errors drop it on the third failure
                    // in a row. Example: timeout, timeout, success resets the count to 0; three
                    // timeouts in a row drop it with REASON_RETRY.
                    boolean gone = e instanceof HttpException && ((HttpException) e).code() / 100 == 4;
                    if (gone || ++refreshFailureCount >= MISSION_REFRESH_RETRY_COUNT) {
                        onMissionFailure(mission, e, MissionDeactivatedEvent.REASON_RETRY);
                    } else {
                        scheduleMissionRefresh();
                    }
                });
    }

    private void leaveMission() {
        // The timer is cancelled first, so no refresh fires during teardown.
        mMainHandler.removeCallbacks(mMissionRefresh);
        closeLiveConnection();
        // phoneJoined is cleared before updatePhoneTelemetry, so the location listener is removed
        // even though appSource is still set here.
        phoneJoined = false;
        updatePhoneTelemetry();
        // Close requests go out without waiting, and each device's join counters go back to zero.
        for (Map.Entry<AircraftSource, JoinedSource> entry : joinedSources.entrySet()) {
            closeStreams(entry.getValue());
            resetSourceState(entry.getKey());
        }
        if (appSource != null) {
            closeStreams(appSource);
        }
        // Joins still in flight lose their entry here; onDeviceJoined then finds a mismatch and
        // closes what they created.
        joinedSources.clear();
        autoBroadcastSources.clear();
        appSource = null;
        // With appJoin null, joinDevice and createNewVideoSrtpInfo refuse until the next mission
        // joins.
        appJoin = null;
        participantStore.clear();
        remoteCameras.clear();
        remoteMarkers.clear();
        adsBitrate.setValue(0);
    }

    /**
     * Finds the named source in the mission or creates it, then creates each stream on it (with
     * its protocol, when it has one). The aircraft source's counters follow the progress.
     */
    private Observable<JoinedSource> joinSource(Mission mission, String sourceName, List<Tag> tags,
                                                List<Stream> streams, JoinedSource joined, AircraftSource aircraftSource) {
        // Reusing a source by name means rejoining keeps one source per device; a new one is
        // created only when no source has this name.
        Source existing = missionsRepository.getSourceByName(mission, sourceName);
        Observable<Source> source = existing != null ? Observable.just(existing)
                : missionsRepository.createSource(mission.missionId, sourceName, tags, null).map(created -> created.first);
        return source
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(s -> {
                    // The source is recorded before any stream exists, so joined.source stays set
                    // even when a later stream fails.
                    joined.source = s;
                    if (aircraftSource != null) {
                        aircraftSource.sourceCreated.setValue(true);
                    }
                })
                .concatMap(s -> Observable.fromIterable(streams).concatMap(stream -> createStream(s, stream)))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(stream -> {
                    // Streams arrive one at a time in list order because concatMap waits for each
                    // creation; the first failure skips the rest and reaches the subscriber's
                    // error handler.
                    joined.streams.add(stream);
                    if (aircraftSource != null) {
                        // Example: 3 base-station streams and 2 cameras set streamsPendingCount to
                        // 5 in joinDevice, and this count goes 1 to 5 as they are created.
                        aircraftSource.streamsCreatedCount.setValue(aircraftSource.streamsCreatedCount.getValue() + 1);
                    }
                })
                .toList()
                .map(created -> {
                    // toList waits for the last stream, so complete is set only after all of them;
                    // with an empty stream list it is set right after the source step.
                    joined.complete = true;
                    return joined;
                })
                .toObservable();
    }

    private Observable<Stream> createStream(Source source, Stream template) {
        Observable<Stream> created = missionsRepository.createStream(source.sourceId, template.type, template.tags);
        // A template with a protocol needs a second call on the created stream; the stream is
        // emitted only after that call succeeds, so a failed protocol call fails the whole join.
        if (template.getProtocol() == null) {
            return created;
        }
        return created.flatMap(stream -> missionsRepository.createStreamProtocol(stream.streamId, template.getProtocol())
                .map(ok -> stream));
    }

    private void closeStreams(JoinedSource joined) {
        // Closing does not wait: errors are only logged and the list is cleared at once.
        for (Stream stream : joined.streams) {
            missionsRepository.closeStream(stream.streamId)
                    .subscribe(ok -> {}, e -> Log.w(LOG_TAG, "Could not close stream " + stream.streamId, e));
        }
        joined.streams.clear();
    }

    private Stream getAppStream(StreamType type, LocalTags format) {
        // Read once into a local because appSource can be replaced on the main thread while
        // another thread is inside this loop.
        JoinedSource app = appSource;
        if (app == null) {
            return null;
        }
        for (Stream stream : app.streams) {
            // A null format matches the first stream of the type; the result is null before the
            // join completes and after leaving.
            if (stream.type == type && (format == null || TagUtils.hasTag(stream.tags, LocalTags.FORMAT, format.str))) {
                return stream;
            }
        }
        return null;
    }

    // MissionManagerNext.streamJsonData sends its second argument as the body and its third as the
    // schemaName query, so the JSON goes second.
    private void streamJson(UUID streamId, String json, String schemaName) {
        // Sent on the io scheduler with failures only logged, so callers never block and a failed
        // send is not repeated.
        missionStreamSink.streamJsonData(streamId, json, schemaName)
                .subscribeOn(Schedulers.io())
                .subscribe(sent -> {}, e -> Log.w(LOG_TAG, "Could not stream " + schemaName, e));
    }

    /**
     * Everything the mission views mirror. Aircraft telemetry counts for joined aircraft that share
     * their location.
     */
    private void postActiveMissionEvent() {
        // The lists are copies, so the sticky event does not change under its subscribers.
        List<AircraftSource> joined = new ArrayList<>(joinedSources.keySet());
        List<AircraftSource> providingTelemetry = new ArrayList<>();
        for (AircraftSource source : joined) {
            if (isJoinedAircraftSourceTelemetry(source)) {
                providingTelemetry.add(source);
            }
        }
        // Local cameras come from every local participant with an aircraft, joined or not; remote
        // cameras are flattened across all announcing sources.
        List<AvailableCamera> localCameras = new ArrayList<>();
        for (Participant participant : participantStore.get()) {
            if (participant.aircraftSource != null) {
                CameraUtils.getAvailableCameras(participant.aircraftSource, localCameras);
            }
        }
        List<AvailableCamera> cameras = new ArrayList<>();
        for (List<AvailableCamera> sourceCameras : remoteCameras.values()) {
            cameras.addAll(sourceCameras);
        }
        // The phone's location counts as shared only while the listener is registered, not merely
        // while phoneLocationEnabled is set.
        EventBus.getDefault().postSticky(new ActiveMissionEvent(setMission.getValue(), joined, providingTelemetry,
                phoneJoined, phoneJoined && phoneLocationListening, localCameras, cameras,
                new ArrayList<>(remoteMarkers)));
    }

    //
    // Participants
    //

    /**
     * A local participant. The phone keeps no ADS source: the map shows it from the phone's own
     * location, and this app's source merges into it.
     */
    public Participant createLocalParticipant(Source source, AircraftSource aircraftSource, User user, UserAvatar avatar) {
        Participant participant = new Participant(true, user, avatar);
        participant.setSource(source);
        participant.setAircraftSource(aircraftSource);
        return participant;
    }

    /**
     * Adds a local participant unless the phone, or the same aircraft source, is already there.
     */
    public boolean addParticipant(Participant participant) {
        // Duplicates are refused: only one phone, and one participant per aircraft source,
        // compared by reference.
        if (participant.aircraftSource == null) {
            if (participantStore.getLocalPhone() != null) {
                return false;
            }
        } else {
            for (Participant p : participantStore.get()) {
                if (p.aircraftSource == participant.aircraftSource) {
                    return false;
                }
            }
        }
        return participantStore.add(participant);
    }

    public void addAircraftSourceParticipant(AircraftSource aircraftSource) {
        addParticipant(createLocalParticipant(null, aircraftSource,
                usersRepository.currentUser.getValue(), usersRepository.currentUserAvatar.getValue()));
        // The participant is only stored here; it joins when onAppSourceJoined replays the store
        // or when a caller joins it.
        postActiveMissionEvent();
    }

    public boolean isMyAdsSourceApplicationSource(Source source) {
        User user = usersRepository.currentUser.getValue();
        // With no signed-in user, no source counts as this app's.
        return user != null && StreamUtils.isMyAdsSourceApplicationSource(source, appUUID, user.id);
    }

    public boolean isAppSource(Source source) {
        return isMyAdsSourceApplicationSource(source);
    }

    /**
     * True for a device of this phone with that name: a base-station aircraft or a participant.
     */
    public boolean hasLocalSourceNamed(String sourceName) {
        return getLocalAircraftSource(sourceName) != null || participantStore.hasParticipantNamed(sourceName);
    }

    /**
     * True when this app takes part in the mission under that source name.
     */
    public boolean shouldSourceParticipateInMission(String sourceName) {
        return participantStore.hasParticipantNamed(sourceName);
    }

    private AircraftSource getLocalAircraftSource(String sourceName) {
        // Linear search of the provider's current list by exact name; null when the device is
        // gone.
        for (AircraftSource source : aircraftSourceProvider.getSources().getValue()) {
            if (source.sourceName.equals(sourceName)) {
                return source;
            }
        }
        return null;
    }

    //
    // Joining local devices
    //

    public boolean joinAircraftSource(Mission mission, AircraftSource aircraftSource) {
        // Takes the aircraft's current cameras, so a camera added later gets no IMAGE stream until
        // the device joins again.
        return joinDevice(mission, aircraftSource,
                StreamUtils.createAdsAircraftSourceTags(aircraftSource.aircraft.getValue()),
                aircraftSource.aircraft.getValue().cameras.getValue());
    }

    /**
     * Another device brings its own camera stream, so no camera streams are added.
     */
    public boolean joinOtherSource(Mission mission, AircraftSource aircraftSource) {
        return joinDevice(mission, aircraftSource, aircraftSource.tags, new ArrayList<>());
    }

    /**
     * Creates the device's ADS source with its base-station streams and one IMAGE stream per
     * camera, related to this app's video stream. Returns false without a current mission.
     */
    private boolean joinDevice(Mission mission, AircraftSource device, List<Tag> tags, List<Camera> cameras) {
        // With appJoin null the app source is neither loading nor joined; the device then joins
        // when onAppSourceJoined replays the participants.
        if (!isCurrentMission(mission) || appJoin == null) {
            return false;
        }
        // A join already running or done returns true, so repeated calls never create a second
        // source.
        if (joinedSources.containsKey(device)) {
            return true;
        }
        JoinedSource joined = new JoinedSource();
        // Registered before any server call, so later callers and leaveMission see the join in
        // progress.
        joinedSources.put(device, joined);
        // Copied so camera streams can be appended without touching the device's own list.
        List<Stream> streams = new ArrayList<>(device.streams);
        device.sourceCreated.setValue(false);
        device.streamsCreatedCount.setValue(0);
        // Example: 3 base-station streams and 2 cameras show 5 pending, so progress can be shown
        // against the created count.
        device.streamsPendingCount.setValue(streams.size() + cameras.size());
        // Camera streams are built only after the app source exists, because each one refers to
        // this app's video stream id; without that stream the reference is null.
        appJoin.flatMap(app -> {
                    Stream video = getAppStream(StreamType.VIDEO_STREAMING, null);
                    for (Camera camera : cameras) {
                        streams.add(StreamUtils.createCameraStream(camera, camera.supportsThumbnails(),
                                video != null ? video.streamId : null));
                    }
                    return joinSource(mission, device.sourceName, tags, streams, joined, device);
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(created -> onDeviceJoined(device, joined), e -> {
                    Log.w(LOG_TAG, "Could not join " + device.sourceName, e);
                    // remove(key, value) drops only this attempt, so a newer join of the same
                    // device is untouched.
                    if (joinedSources.remove(device, joined)) {
                        resetSourceState(device);
                        postActiveMissionEvent();
                    }
                });
        // Posting now shows the device as joining right away.
        postActiveMissionEvent();
        return true;
    }

    private void onDeviceJoined(AircraftSource device, JoinedSource joined) {
        // A missing or different entry means the device or mission was left, or the device
        // rejoined, while this join ran.
        if (joinedSources.get(device) != joined) {
            // Left while joining: close the streams created since.
            closeStreams(joined);
            return;
        }
        // A queued auto-broadcast fires now that all streams exist.
        if (autoBroadcastSources.remove(device)) {
            startAutoBroadcast(device);
        }
        publishAvailableCameras();
        postActiveMissionEvent();
    }

    /**
     * Closes the device's streams and removes its participant.
     */
    public boolean leaveAircraftSource(Mission mission, AircraftSource aircraftSource) {
        // Works whether the join finished, is in flight or never started; an in-flight join later
        // finds its entry gone and closes its own streams.
        JoinedSource joined = joinedSources.remove(aircraftSource);
        if (joined != null) {
            closeStreams(joined);
        }
        autoBroadcastSources.remove(aircraftSource);
        resetSourceState(aircraftSource);
        boolean removed = participantStore.remove(aircraftSource);
        Participant videoSource = participantStore.getVideoSource();
        // Also clears the video source when it was this device.
        if (videoSource != null && videoSource.aircraftSource == aircraftSource) {
            participantStore.setVideoSource((Participant) null);
        }
        publishAvailableCameras();
        postActiveMissionEvent();
        // True when either a participant or a join existed.
        return removed || joined != null;
    }

    public boolean leaveOtherSource(Mission mission, AircraftSource aircraftSource) {
        return leaveAircraftSource(mission, aircraftSource);
    }

    private void resetSourceState(AircraftSource source) {
        source.sourceCreated.setValue(false);
        source.streamsCreatedCount.setValue(0);
        source.streamsPendingCount.setValue(0);
    }

    public boolean isJoinedAircraftSource(Mission mission, AircraftSource aircraftSource) {
        return isCurrentMission(mission) && joinedSources.containsKey(aircraftSource);
    }

    /**
     * The share flags are the aircraft's own persisted preferences.
     */
    public void joinAircraftSourceTelemetry(Mission mission, AircraftSource aircraftSource) {
        // forwardSchemaData checks this flag on every message, so telemetry stops as soon as it is
        // cleared.
        aircraftSource.aircraft.getValue().shareLocation.setValue(true);
        postActiveMissionEvent();
    }

    public void leaveAircraftSourceTelemetry(Mission mission, AircraftSource aircraftSource) {
        aircraftSource.aircraft.getValue().shareLocation.setValue(false);
        postActiveMissionEvent();
    }

    public boolean isJoinedAircraftSourceTelemetry(AircraftSource aircraftSource) {
        // Needs both the join and the flag; a flag left on for a device that is not joined still
        // gives false.
        return joinedSources.containsKey(aircraftSource) && aircraftSource.aircraft.getValue().shareLocation.getValue();
    }

    public void joinAircraftSourceImages(Mission mission, AircraftSource aircraftSource) {
        // Used by the image scheduler: listAircraftImages tags new images with the mission, and
        // getImageUploadStream requires the flag.
        aircraftSource.aircraft.getValue().shareImages.setValue(true);
    }

    public void leaveAircraftSourceImages(Mission mission, AircraftSource aircraftSource) {
        aircraftSource.aircraft.getValue().shareImages.setValue(false);
    }

    public boolean isJoinedAircraftSourceImages(AircraftSource aircraftSource) {
        return joinedSources.containsKey(aircraftSource) && aircraftSource.aircraft.getValue().shareImages.getValue();
    }

    /**
     * Base-station telemetry, events and manifest of a joined aircraft go to its matching ADS
     * stream. Telemetry only while the aircraft shares its location.
     */
    private void forwardSchemaData(AircraftSource source, SchemaDataParsing data) {
        JoinedSource joined = joinedSources.get(source);
        // Events and manifest data go out whenever the device is joined; only telemetry also needs
        // shareLocation.
        if (joined == null || (data.type == SchemaDataParsing.Type.TELEMETRY
                && !source.aircraft.getValue().shareLocation.getValue())) {
            return;
        }
        for (Stream stream : joined.streams) {
            // The base stream id links a base-station channel to the ADS stream made from its
            // template; data for a channel without such a stream is dropped.
            if (Objects.equals(stream.getBaseStreamId(), data.baseStreamId)) {
                streamJson(stream.streamId, data.schemaData, data.schema);
                return;
            }
        }
    }

    //
    // Phone
    //

    public boolean joinPhoneParticipant(Mission mission) {
        if (!isCurrentMission(mission)) {
            return false;
        }
        // Only sets a flag; the phone's location goes out on this app's telemetry stream, since
        // the phone has no source of its own.
        phoneJoined = true;
        updatePhoneTelemetry();
        postActiveMissionEvent();
        return true;
    }

    public boolean leavePhoneParticipant(Mission mission) {
        // There is no mission check, so this also works after the mission is gone.
        phoneJoined = false;
        updatePhoneTelemetry();
        boolean removed = participantStore.removeLocalPhone();
        postActiveMissionEvent();
        return removed;
    }

    public boolean joinPhoneTelemetry(Mission mission, boolean on) {
        if (!isCurrentMission(mission)) {
            return false;
        }
        // Stored even when nothing listens yet, and takes effect once the phone joins.
        phoneLocationEnabled = on;
        updatePhoneTelemetry();
        postActiveMissionEvent();
        return true;
    }

    public boolean isPhoneJoined() {
        return phoneJoined;
    }

    public boolean isPhoneLocationEnabled() {
        return phoneLocationEnabled;
    }

    /**
     * Listens to the phone location while the phone is joined and shares it.
     */
    private void updatePhoneTelemetry() {
        // All three must hold. Example: enabling sharing before the app source joins changes
        // nothing until onAppSourceJoined calls this again.
        boolean listen = phoneJoined && phoneLocationEnabled && appSource != null;
        if (listen != phoneLocationListening) {
            phoneLocationListening = listen;
            if (listen) {
                phoneLocationProvider.addLocationListener(mPhoneLocationListener);
            } else {
                phoneLocationProvider.removeLocationListener(mPhoneLocationListener);
            }
        }
    }

    private void sendPhoneTelemetry(Location location) {
        // Looked up on every fix, so fixes that arrive before the join or after leaving are
        // dropped.
        Stream stream = getAppStream(StreamType.JSON_STREAMING, LocalTags.TELEMETRY);
        if (location != null && stream != null) {
            streamJson(stream.streamId, gson.toJson(LocationUtil.convert(location)),
                    CommunicationSchema.DEVICE_TELEMETRY_STATE.str);
        }
    }

    //
    // Broadcasts and cameras
    //

    /**
     * The device's first camera starts broadcasting once its source is in the mission.
     */
    public void doAutoStartBroadcastForSource(AircraftSource aircraftSource) {
        JoinedSource joined = joinedSources.get(aircraftSource);
        // complete is required, not just an entry, because a join in flight has no camera streams
        // yet.
        if (joined != null && joined.complete) {
            startAutoBroadcast(aircraftSource);
        } else {
            // Queued until onDeviceJoined consumes it or the device or the mission is left.
            autoBroadcastSources.add(aircraftSource);
        }
    }

    public void doNotAutoStartBroadcastForSource(AircraftSource aircraftSource) {
        autoBroadcastSources.remove(aircraftSource);
    }

    private void startAutoBroadcast(AircraftSource aircraftSource) {
        // Only the first camera in the aircraft's list is used; an aircraft without cameras gets
        // no broadcast.
        List<Camera> cameras = aircraftSource.aircraft.getValue().cameras.getValue();
        if (!cameras.isEmpty()) {
            switchCamera(cameras.get(0));
        }
    }

    /**
     * Broadcasts a local camera into the mission, without asking.
     */
    public void switchCamera(Camera camera) {
        // Remote requests in onBroadcastRequest post the same event, with a sender name and true
        // instead.
        EventBus.getDefault().post(new IncomingBroadcastRequestEvent(camera, null, false));
    }

    /**
     * Asks the owner of a remote camera to broadcast it, unless it already streams.
     */
    public void switchCamera(AvailableCamera availableCamera) {
        Stream events = getAppStream(StreamType.JSON_STREAMING, LocalTags.EVENTS);
        // Nothing is sent before the app source has its events stream.
        if (availableCamera.isCurrentlyStreaming() || events == null) {
            return;
        }
        JsonObject request = new JsonObject();
        request.addProperty(AdsCommunicationRequests.MESSAGE_HEADER,
                AdsCommunicationRequests.REQUEST_TYPE_BROADCAST);
        // The owner matches this id against CameraUtils.getCameraId of its cameras, as
        // onBroadcastRequest does here.
        request.addProperty("cameraId", availableCamera.getCameraId());
        streamJson(events.streamId, request.toString(), CommunicationSchema.BROADCAST_REQUEST.str);
    }

    /**
     * The camera now on this app's video stream: announced to the mission and to the base station.
     */
    public void updateVideoSourceForCamera(Camera camera) {
        // Runs first and whatever the base-station state, so the mission hears of the change even
        // without a base station.
        publishAvailableCameras();

        // Read once into a local, since the event thread may replace the field.
        String baseStationAddr = mBaseStationAddr;
        if (baseStationAddr == null || camera == null) {
            return;
        }
        CurrentStreamingCamera currentStreamingCamera = new CurrentStreamingCamera();
        currentStreamingCamera.setCameraID(CameraUtils.getCameraId(camera));
        // Asynchronous Retrofit call whose outcome is only logged.
        baseApiProvider.createBaseApi(baseStationAddr).setCurrentStreamingCamera(currentStreamingCamera)
                .enqueue(new Callback<Void>() {
                    @Override
                    public void onResponse(Call<Void> call, Response<Void> response) {
                        if (!response.isSuccessful()) {
                            Log.w(LOG_TAG, "Could not set current streaming camera, response = " + response.code());
                        }
                    }

                    @Override
                    public void onFailure(Call<Void> call, Throwable t) {
                        Log.w(LOG_TAG, "Could not set current streaming camera", t);
                    }
                });
    }

    /**
     * Sends the cameras of the joined devices on this app's events stream, so others can request
     * them.
     */
    private void publishAvailableCameras() {
        // Sends the whole list each time, and receivers replace their earlier copy for this
        // sender, as onAvailableCameras does.
        Stream events = getAppStream(StreamType.JSON_STREAMING, LocalTags.EVENTS);
        if (events == null) {
            return;
        }
        // Without an active broadcast no camera is marked as streaming; during one, only the
        // camera whose URL equals the broadcast URI is.
        String broadcastUrl = Boolean.TRUE.equals(rtspPlayerInfo.broadcasting.getValue()) ? rtspPlayerInfo.uri.getValue() : null;
        List<AvailableCamera> cameras = new ArrayList<>();
        for (Map.Entry<AircraftSource, JoinedSource> entry : joinedSources.entrySet()) {
            Source source = entry.getValue().source;
            // Skips joins that are still waiting for their source.
            if (source == null) {
                continue;
            }
            // One AvailableCamera per camera of the aircraft, in its order.
            List<Camera> aircraftCameras = entry.getKey().aircraft.getValue().cameras.getValue();
            List<AvailableCamera> deviceCameras = new ArrayList<>();
            CameraUtils.getAvailableCameras(entry.getKey(), deviceCameras);
            for (int i = 0; i < deviceCameras.size(); i++) {
                AvailableCamera camera = deviceCameras.get(i);
                // Each camera carries its device's ADS source id, so a requester can tell which
                // source owns it.
                camera.setSourceId(source.sourceId.toString());
                // Example: broadcasting the URI of the aircraft's second camera marks only index 1
                // as streaming.
                camera.setCurrentlyStreaming(broadcastUrl != null && broadcastUrl.equals(aircraftCameras.get(i).url.getValue()));
                cameras.add(camera);
            }
        }
        AvailableCameras message = new AvailableCameras();
        message.setCameras(cameras);
        streamJson(events.streamId, gson.toJson(message), CommunicationSchema.AVAILABLE_CAMERAS.str);
    }

    public Observable<VideoSrtpInfo> createNewVideoSrtpInfo() {
        // Taken into a local so that a mission change during the call does not swap the
        // observable.
        Observable<JoinedSource> join = appJoin;
        if (join == null) {
            return Observable.error(new IllegalStateException("No mission"));
        }
        // Waits for the cached join, so a request made while the mission is still loading succeeds
        // once the join completes.
        return join.flatMap(app -> {
            Stream video = getAppStream(StreamType.VIDEO_STREAMING, null);
            if (video == null) {
                return Observable.error(new IllegalStateException("No video stream"));
            }
            return missionsRepository.createStreamVideoSrtp(video.streamId);
        });
    }

    public List<AvailableCamera> getRemoteCameraList(Source source) {
        List<AvailableCamera> result = new ArrayList<>();
        if (source == null) {
            return result;
        }
        for (List<AvailableCamera> cameras : remoteCameras.values()) {
            for (AvailableCamera camera : cameras) {
                // Filters by the camera's own source id, not by the source that announced it.
                if (source.sourceId.toString().equals(camera.getSourceId())) {
                    result.add(camera);
                }
            }
        }
        return result;
    }

    public List<Camera> getLocalCameraList(AircraftSource aircraftSource) {
        if (aircraftSource == null || aircraftSource.aircraft.getValue() == null) {
            return new ArrayList<>();
        }
        // Returns a copy that callers may change.
        return new ArrayList<>(aircraftSource.aircraft.getValue().cameras.getValue());
    }

    /**
     * Cameras of the named source: every camera a local aircraft has known, otherwise the ones its
     * remote owner announced.
     */
    public List<AvailableCamera> getAvailableCamerasForSource(String sourceName) {
        AircraftSource local = getLocalAircraftSource(sourceName);
        if (local != null) {
            return local.aircraft.getValue().getAllKnownAvailableCameras();
        }
        List<AvailableCamera> result = new ArrayList<>();
        for (List<AvailableCamera> cameras : remoteCameras.values()) {
            for (AvailableCamera camera : cameras) {
                // Source names were filled in when the announcement arrived; a camera whose source
                // was unknown then has no name and matches no non-null name.
                if (Objects.equals(sourceName, camera.getSourceName())) {
                    result.add(camera);
                }
            }
        }
        return result;
    }

    /**
     * The source's own video stream, else the video stream its camera streams relate to.
     */
    public String getVideoStreamIdForSourceId(Mission mission, String sourceId) {
        // The first hit in list order wins. Example: a camera stream listed before the video
        // stream returns its related id instead of the video stream's own.
        for (Stream stream : missionsRepository.getStreamsList(sourceId)) {
            if (StreamUtils.isAdsVideoStream(stream)) {
                return stream.streamId.toString();
            }
            String related = TagUtils.getTag(stream.tags, AdsTagNames.RELATED_STREAM);
            if (related != null) {
                return related;
            }
        }
        return null;
    }

    public boolean sourceHasForwardFacingCamera(Source source) {
        for (Stream stream : missionsRepository.getStreamsList(source)) {
            if (StreamUtils.isAdsR60EOIRCameraStream(stream)) {
                return true;
            }
        }
        return false;
    }

    //
    // Remote markers
    //

    public void removeRemoteMarker(Marker marker) {
        // Posts only when the marker was in the list; removal uses Marker's own equality.
        if (remoteMarkers.remove(marker)) {
            postActiveMissionEvent();
        }
    }

    //
    // Live ADS connection
    //

    /**
     * (Re)subscribes when the mission's stream set changed. Messages are handled on the main
     * thread.
     */
    private void updateLiveConnection() {
        Mission mission = setMission.getValue();
        JoinedSource app = appSource;
        if (mission == null || app == null) {
            return;
        }
        List<String> streams = new ArrayList<>();
        for (Stream stream : missionsRepository.getStreamsList(mission)) {
            // Subscribes to other sources' JSON streams and to this app's own video stream only,
            // so this app's own JSON announcements do not come back to it.
            boolean mine = app.source.sourceId.equals(stream.sourceId);
            if ((!mine && stream.type == StreamType.JSON_STREAMING) || (mine && StreamUtils.isAdsVideoStream(stream))) {
                streams.add(stream.streamId.toString());
            }
        }
        // Ids follow repository order; an equal list keeps the connection, while any change in set
        // or order reconnects.
        if (liveConnection != null && liveConnection.getStreams().equals(streams)) {
            return;
        }
        closeLiveConnection();

        AdsStreamConnection connection = adsConnectionManager.createStreamConnection(System.currentTimeMillis(), streams, null);
        // Callbacks may arrive on any thread; each posts to the main handler and acts only while
        // this is still the current connection.
        connection.setCallback(new AdsConnection.Callback() {
            @Override
            public void onOpen(AdsConnection c) {
                mMainHandler.post(() -> {
                    if (liveConnection == connection) {
                        adsConnection.setValue(true);
                    }
                });
            }

            @Override
            public void onClosed(AdsConnection c, int code, String reason) {
                mMainHandler.post(() -> onLiveConnectionLost(connection));
            }

            @Override
            public void onFailure(AdsConnection c, Throwable t, okhttp3.Response response) {
                Log.w(LOG_TAG, "ADS connection failed", t);
                mMainHandler.post(() -> onLiveConnectionLost(connection));
            }

            @Override
            public void onMessage(AdsConnection c, String message) {
                mMainHandler.post(() -> {
                    if (liveConnection == connection) {
                        handleLiveMessage(message);
                    }
                });
            }
        });
        // Stored before connect, so even the earliest callback passes the identity check.
        liveConnection = connection;
        connection.connect();
    }

    /**
     * The next mission refresh connects again.
     */
    private void onLiveConnectionLost(AdsStreamConnection connection) {
        // Clearing liveConnection makes the next updateLiveConnection build a new connection even
        // when the stream list is unchanged.
        if (liveConnection == connection) {
            liveConnection = null;
            adsConnection.setValue(false);
        }
    }

    private void closeLiveConnection() {
        AdsStreamConnection connection = liveConnection;
        // Cleared, and the callback detached, before close, so closing never reaches
        // onLiveConnectionLost.
        liveConnection = null;
        adsConnection.setValue(false);
        if (connection != null) {
            connection.setCallback(null);
            connection.close();
        }
    }

    private void handleLiveMessage(String message) {
        try {
            // A malformed field throws a RuntimeException (cast, null access or number format),
            // and the catch below drops the whole message.
            JsonObject envelope = JsonParser.parseString(message).getAsJsonObject();
            JsonObject data = envelope.getAsJsonObject(AdsCommunicationRequests.ENV_DATA);
            String schemaName = getString(data, AdsCommunicationRequests.ENV_SCHEMA_NAME);
            // The inner data is stored under the same key name as the envelope's data.
            JsonElement payloadElement = data.get(AdsCommunicationRequests.ENV_DATA);
            // A payload that is not an object becomes null, and getString then returns nulls for
            // it.
            JsonObject payload = payloadElement != null && payloadElement.isJsonObject() ? payloadElement.getAsJsonObject() : null;
            String header = getString(payload, AdsCommunicationRequests.MESSAGE_HEADER);
            String sourceId = getString(envelope, AdsCommunicationRequests.ENV_SOURCE_ID);
            String pilotId = getString(envelope, AdsCommunicationRequests.ENV_PILOT_ID);

            // Schema names are checked first; the header decides only when no schema matched.
            // Example: a POIRequest header under the BroadcastRequest schema is handled as a
            // broadcast request.
            if (CommunicationSchema.AVAILABLE_CAMERAS.str.equals(schemaName)) {
                increment(availableCamerasMessageCount);
                onAvailableCameras(sourceId, payload);
            } else if (CommunicationSchema.BROADCAST_REQUEST.str.equals(schemaName)) {
                increment(cameraChangeMessageCount);
                onBroadcastRequest(getString(payload, "cameraId"), pilotId);
            } else if (CommunicationSchema.AIRCRAFT_TELEMETRY_STATE.str.equals(schemaName)) {
                increment(aircraftTelemetryMessageCount);
            } else if (CommunicationSchema.DEVICE_TELEMETRY_STATE.str.equals(schemaName)) {
                increment(deviceTelemetryMessageCount);
            } else if (CommunicationSchema.AVRO_VIDEO_METADATA_VIDEO_STATE.str.equals(schemaName)) {
                increment(videoMetadataMessageCount);
                onVideoState(getString(envelope, AdsCommunicationRequests.ENV_STREAM_ID), payload);
            } else if (AdsCommunicationRequests.REQUEST_TYPE_POI.equals(header)) {
                onPOIRequest(payload, pilotId);
            } else if (AdsCommunicationRequests.MESSAGE_TYPE_MISSION_EVENT.equals(header)) {
                increment(missionEventMessageCount);
                // Any mission event triggers a refresh right away, so new streams show up without
                // waiting for the timer.
                eventID.setValue(getString(payload, "eventId"));
                refreshMission();
            }
        } catch (RuntimeException e) {
            Log.w(LOG_TAG, "Dropped ADS message", e);
        }
    }

    private static String getString(JsonObject object, String key) {
        // Gives null for a null object, a missing key, JSON null, arrays and objects; numbers come
        // back as text.
        JsonElement element = object != null ? object.get(key) : null;
        return element != null && element.isJsonPrimitive() ? element.getAsString() : null;
    }

    private static void increment(FCInteger count) {
        count.setValue(count.getValue() + 1);
    }

    /**
     * The cameras a participant announced replace its earlier announcement. A camera without a
     * source id belongs to the announcing source.
     */
    private void onAvailableCameras(String senderSourceId, JsonObject payload) {
        List<AvailableCamera> list = new ArrayList<>();
        // A missing payload or camera list makes this throw, and the caller drops the message.
        for (AvailableCamera camera : gson.fromJson(payload, AvailableCameras.class).getCameras()) {
            if (camera.getSourceId() == null || camera.getSourceId().isEmpty()) {
                camera.setSourceId(senderSourceId);
            }
            // Names come from the loaded mission; an unknown source id leaves the name unset until
            // a later announcement.
            Source source = missionsRepository.getSource(camera.getSourceId());
            if (source != null) {
                camera.setSourceName(source.sourceName);
            }
            list.add(camera);
        }
        // Keyed by the sender, so each announcement replaces that sender's previous list and an
        // empty one clears it.
        remoteCameras.put(senderSourceId, list);
        postActiveMissionEvent();
    }

    /**
     * A request for one of this app's joined cameras goes to AdsRequestManager, which applies the
     * camera-request setting.
     */
    private void onBroadcastRequest(String cameraId, String pilotId) {
        // Only joined devices are searched, and the first matching camera wins.
        for (AircraftSource source : joinedSources.keySet()) {
            for (Camera camera : source.aircraft.getValue().cameras.getValue()) {
                if (Objects.equals(cameraId, CameraUtils.getCameraId(camera))) {
                    // The event is posted after the user lookup, with the pilot id as the name
                    // when the lookup fails.
                    resolveSender(pilotId, (user, avatar) -> EventBus.getDefault().post(
                            new IncomingBroadcastRequestEvent(camera, user != null ? user.displayName : pilotId, true)));
                    return;
                }
            }
        }
    }

    /**
     * A POI shows on the map and goes to the base station (AdsRequestManager).
     */
    private void onPOIRequest(JsonObject payload, String pilotId) {
        Mission mission = setMission.getValue();
        // A missing tsUtc, lat, lon or height makes get return null, so the message is dropped by
        // handleLiveMessage's catch.
        Marker marker = new Marker(getString(payload, "key"), payload.get("tsUtc").getAsLong(),
                payload.get("lat").getAsDouble(), payload.get("lon").getAsDouble(),
                payload.get("height").getAsDouble(), getString(payload, "text"));
        // Bound to the mission current on arrival; the check below discards the marker if the
        // mission changed during the lookup.
        marker.setMissionId(mission.missionId.toString());
        resolveSender(pilotId, (user, avatar) -> {
            if (!isCurrentMission(mission)) {
                return;
            }
            marker.setSender(user);
            marker.setSenderAvatar(avatar);
            remoteMarkers.add(marker);
            EventBus.getDefault().post(new IncomingPOIRequestEvent(marker));
            postActiveMissionEvent();
        });
    }

    /**
     * Video state of this app's own stream carries the bitrate ADS receives.
     */
    private void onVideoState(String streamId, JsonObject payload) {
        videoID.setValue(streamId);
        Stream video = getAppStream(StreamType.VIDEO_STREAMING, null);
        String bitrate = getString(payload, "bitrate");
        // Only this app's own video stream sets the bitrate. Example: the text "2500000.0" is
        // parsed and truncated to 2500000.
        if (video != null && video.streamId.toString().equals(streamId) && bitrate != null) {
            adsBitrate.setValue((int) Double.parseDouble(bitrate));
        }
    }

    /**
     * Looks up the sending user; then gets nulls when the lookup fails.
     */
    private void resolveSender(String pilotId, BiConsumer<User, UserAvatar> then) {
        Observable<Pair<User, UserAvatar>> sender;
        try {
            // UUID.fromString throws on a null or malformed id; that becomes an error, so the
            // callback still runs, with nulls.
            sender = usersRepository.getFullUser(UUID.fromString(pilotId));
        } catch (RuntimeException e) {
            sender = Observable.error(e);
        }
        // The callback runs once, on the main thread, with either the user pair or two nulls.
        sender.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(user -> then.accept(user.first, user.second), e -> then.accept(null, null));
    }

    //
    // Events
    //

    @Subscribe(sticky = true, threadMode = ThreadMode.BACKGROUND)
    public void onBaseStationAddressEvent(BaseStationAddressEvent event) {
        // Sticky with a background thread mode: the last address arrives at registration, and
        // later updates arrive off the main thread.
        mBaseStationAddr = event.getAddr();
    }

    /**
     * Stop from the broadcast notification: every broadcast and telemetry share stops.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBroadcastStopEvent(BroadcastStopEvent event) {
        DisplayBroadcastManager.getInstance().stopAircraftCameraBroadcast();
        DisplayBroadcastManager.getInstance().stopDeviceCameraBroadcast();
        // Only joined devices have location sharing turned off, and the persisted flag stays off
        // afterwards.
        for (AircraftSource source : joinedSources.keySet()) {
            source.aircraft.getValue().shareLocation.setValue(false);
        }
        // phoneJoined stays set, so the phone remains a participant without sharing its location.
        phoneLocationEnabled = false;
        updatePhoneTelemetry();
        postActiveMissionEvent();
    }

    //
    // Images
    //

    /**
     * Runs on the image scheduler thread: lists each local aircraft's images into the database,
     * then downloads and uploads what is pending.
     */
    private void scheduleImages() {
        // The catch keeps one failing pass from ending the fixed-delay schedule, which an escaping
        // exception would cancel for good.
        try {
            // Every local aircraft is listed, joined or not.
            for (AircraftSource source : aircraftSourceProvider.getSources().getValue()) {
                listAircraftImages(source);
            }
            imagesManager.scheduleImageDownloads();
            imagesManager.scheduleImageUploads();
        } catch (RuntimeException e) {
            Log.w(LOG_TAG, "Image scheduling failed", e);
        }
    }

    /**
     * New images are stored under the aircraft's serial, and under the current mission's name
     * while the aircraft shares images with it. Rows already stored are kept as they are.
     */
    private void listAircraftImages(AircraftSource source) {
        try {
            // A blocking call, which runs on the scheduler thread; a non-2xx reply or an empty
            // body skips this aircraft.
            Response<JsonObject> response = aircraftApiProvider.createMediaApi(source.aircraft.getValue()).listImages().execute();
            if (!response.isSuccessful() || response.body() == null) {
                return;
            }
            List<Image> images = new ArrayList<>();
            ListImagesParser.parse(images, response.body());
            Mission mission = setMission.getValue();
            // Example: an aircraft joined to mission "Alpha" and sharing images stores "Alpha";
            // otherwise null is stored.
            String missionName = mission != null && isJoinedAircraftSourceImages(source) ? mission.missionName : null;
            for (Image image : images) {
                image.setSourceName(source.sourceName);
                image.setMissionId(missionName);
            }
            ImageManager.insertImages(images);
        } catch (IOException | RuntimeException e) {
            Log.w(LOG_TAG, "Could not list images of " + source.sourceName, e);
        }
    }

    /**
     * The IMAGE stream of the image's camera, when its aircraft is joined to the current mission
     * (images carry the mission name) and shares images.
     */
    private UUID getImageUploadStream(String missionName, Image image) {
        // Null, so nothing is uploaded, unless the image's stored mission name equals the current
        // mission's, the aircraft is joined and it still shares images.
        Mission mission = setMission.getValue();
        AircraftSource source = getLocalAircraftSource(image.getSourceName());
        JoinedSource joined = source != null ? joinedSources.get(source) : null;
        if (mission == null || joined == null || !Objects.equals(mission.missionName, missionName)
                || !source.aircraft.getValue().shareImages.getValue()) {
            return null;
        }
        String cameraName = image.getCameraName();
        Stream first = null;
        for (Stream stream : joined.streams) {
            if (stream.type != StreamType.IMAGE) {
                continue;
            }
            // The IMAGE stream tagged with the camera's display name wins; otherwise the first
            // IMAGE stream in creation order is used. Example: an image from a camera without a
            // matching stream goes to the first camera's stream.
            if (cameraName != null && !cameraName.isEmpty() && TagUtils.hasTag(stream.tags, AdsTagNames.DISPLAY_NAME,
                    CameraUtils.getDisplayCameraNameFromCameraName(cameraName))) {
                return stream.streamId;
            }
            if (first == null) {
                first = stream;
            }
        }
        // Null when the device joined without cameras, as other devices do.
        return first != null ? first.streamId : null;
    }

    public boolean hasFullImage(Image image) {
        return getFileFull(image) != null;
    }

    /**
     * The local copy, or null when there is none.
     */
    public File getFileFull(Image image) {
        // ImagesManager supplies a path, and only an existing regular file counts.
        return existingFile(imagesManager.getFileFull(image));
    }

    public File getFileThumb(Image image) {
        return existingFile(imagesManager.getFileThumb(image));
    }

    private static File existingFile(String path) {
        File file = path != null ? new File(path) : null;
        return file != null && file.isFile() ? file : null;
    }

    public Uri getDownloadUriFull(Image image) {
        String url = imagesManager.getDownloadUriFull(image);
        // Null when ImagesManager has no URL for the image.
        return url != null ? Uri.parse(url) : null;
    }

    public Uri getDownloadUriThumb(Image image) {
        String url = imagesManager.getDownloadUriThumb(image);
        return url != null ? Uri.parse(url) : null;
    }

    /**
     * Keeps a file fetched elsewhere (the viewer's cache) as the image's local copy.
     */
    public void fromCache(File file, Image image, boolean isThumb) {
        imagesManager.fromCache(file, image, isThumb);
        // Only full images notify fetch listeners, with the full image's flyer path.
        if (!isThumb) {
            for (ImageFetchListener listener : imageFetchListeners) {
                listener.onImageFetched(image.getImgFullFlyerPath());
            }
        }
    }

    public void addImageStreamingListener(ImageStreamingListener listener) {
        // Copy-on-write lists, so listeners may be added or removed while ImagesManager callbacks
        // iterate them.
        imageStreamingListeners.add(listener);
    }

    public void removeImageStreamingListener(ImageStreamingListener listener) {
        imageStreamingListeners.remove(listener);
    }

    public void addImageFetchListener(ImageFetchListener listener) {
        imageFetchListeners.add(listener);
    }

    public void removeImageFetchListener(ImageFetchListener listener) {
        imageFetchListeners.remove(listener);
    }
}
