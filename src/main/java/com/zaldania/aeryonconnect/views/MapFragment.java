/*
 * Shows a mission's participants and dropped markers on a Mapbox map, and keeps their positions,
 * selection highlight, telemetry badges and video badges in step with shared view models.
 * Participant lists from the view models are fed into ParticipantsMerge under its lock, and
 * mHandler posts the marker work to the main thread: creating markers, removing stale ones and
 * refitting the camera. Remote positions come from an ADS telemetry stream connection that is
 * rebuilt when the mission's stream list changes. Each update is cached per source id in
 * mTelemetryMap and drawn only for participants the merge knows. Local aircraft positions arrive
 * through FlyerTelemetryViewModel, and the phone's position through a location listener that is
 * registered after location permission is granted. A chip summarises "other devices" and opens
 * either a switch event or a selection dialog.
 */
package com.zaldania.aeryonconnect.views;

import android.Manifest;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import com.zaldania.ads.model.AvailableCamera;
import com.zaldania.aeryonconnect.R;
import com.zaldania.aeryonconnect.datasources.AdsStreamConnection;
import com.zaldania.aeryonconnect.datasources.LocationProvider;
import com.zaldania.aeryonconnect.datasources.StreamTelemetryProvider;
import com.zaldania.aeryonconnect.managers.AdsConnectionManager;
import com.zaldania.aeryonconnect.managers.AdsTelemetryProvider;
import com.zaldania.aeryonconnect.managers.OtherDevicesManager;
import com.zaldania.aeryonconnect.managers.entities.AdsDeviceType;
import com.zaldania.aeryonconnect.managers.entities.Aircraft;
import com.zaldania.aeryonconnect.managers.entities.AircraftSource;
import com.zaldania.aeryonconnect.managers.entities.Camera;
import com.zaldania.aeryonconnect.managers.entities.LatLon;
import com.zaldania.aeryonconnect.managers.entities.Marker;
import com.zaldania.aeryonconnect.managers.entities.Mission;
import com.zaldania.aeryonconnect.managers.entities.Participant;
import com.zaldania.aeryonconnect.managers.entities.Participants;
import com.zaldania.aeryonconnect.managers.entities.Source;
import com.zaldania.aeryonconnect.managers.entities.StreamTelemetry;
import com.zaldania.aeryonconnect.managers.entities.StreamType;
import com.zaldania.aeryonconnect.managers.entities.schemas.CommunicationSchema;
import com.zaldania.aeryonconnect.managers.utils.StreamUtils;
import com.zaldania.aeryonconnect.utils.LocationUtil;
import com.zaldania.aeryonconnect.utils.PermissionUtil;
import com.zaldania.aeryonconnect.viewmodels.AircraftCameraDisplayBroadcastViewModel;
import com.zaldania.aeryonconnect.viewmodels.DeviceCameraDisplayBroadcastViewModel;
import com.zaldania.aeryonconnect.viewmodels.FlyerSourceListViewModel;
import com.zaldania.aeryonconnect.viewmodels.FlyerTelemetryViewModel;
import com.zaldania.aeryonconnect.viewmodels.MissionSelectViewModel;
import com.zaldania.aeryonconnect.viewmodels.ParticipantViewModel;
import com.zaldania.aeryonconnect.views.events.SettingsEvent;
import com.zaldania.aeryonconnect.views.events.SwitchDeviceEvent;
import com.zaldania.aeryonconnect.views.events.ViewEventBus;
import com.zaldania.aeryonconnect.views.parcelable.ParticipantSettingsParcelable;
import com.zaldania.android.appdef.AndroidAppDef;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.mapbox.android.gestures.MultiFingerTapGestureDetector;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.Style;
import com.mapbox.mapboxsdk.maps.UiSettings;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * mMapView is not declared here, so it is inherited from BaseMapFragment; everything else the map
 * shows is built up in onCreateView and the observer callbacks it registers.
 */
public class MapFragment extends BaseMapFragment {
    private static final String LOG_TAG = "SqVw-MapFragment";

    /**
     * Null until the getMapAsync callback runs; zoomMarkers, setRemoteParticipantMarker and
     * setRemoteMarker return early while it is null.
     */
    private MapboxMap mMap;
    /**
     * Created in the same map callback; canAddMarker checks it, so no marker view is built before
     * the map is ready.
     */
    private MapMarkerViewManager mMarkerViewManager;

    private MissionSelectViewModel mMissionSelectViewModel;
    private ParticipantViewModel mParticipantViewModel;
    private FlyerSourceListViewModel mFlyerListViewModel;
    private FlyerTelemetryViewModel mFlyerTelemetryViewModel;
    private AircraftCameraDisplayBroadcastViewModel mAircraftCameraDisplayBroadcastViewModel;
    private DeviceCameraDisplayBroadcastViewModel mDeviceCameraDisplayBroadcastViewModel;

    private Handler mHandler;

    /**
     * Used as the monitor for the merged participant lists and for mTelemetryMap in the methods
     * that synchronise on it, because telemetry is written from the stream callback while the list
     * setters run from observers.
     */
    private ParticipantsMerge participantsMerge;

    /**
     * Kept in step with mParticipantList: addParticipantView puts a view here and its position
     * listener there, and removeParticipantMarker takes it out of both.
     */
    private List<MapParticipantView> mParticipantViewList;
    private List<MapParticipantPositionUpdateListener> mParticipantList;

    /**
     * Filled together with mRemoteMarkerList by addRemoteMarkerView; setRemoteMarkers decides
     * which views to remove by checking this list.
     */
    private List<MapRemoteMarkerView> mRemoteMarkerViewList;
    private List<MapRemoteMarkerPositionUpdateListener> mRemoteMarkerList;

    private Mission mission;
    private AdsStreamConnection mTelemetryConnection;
    private AdsTelemetryProvider mTelemetryProvider;
    /**
     * Latest telemetry per source id string; each new update for a source replaces the previous
     * entry, and entries for merged participants are removed because those participants are drawn
     * from local data.
     */
    private Map<String, StreamTelemetry> mTelemetryMap = new HashMap<>();

    /**
     * Cached so markers created after the observer fires can still be given the telemetry badge in
     * addParticipantView.
     */
    private List<AircraftSource> aircraftSourceListProvidingTelemetry;
    /**
     * Cached phone telemetry flag, applied again to the phone marker whenever a marker is added.
     */
    private boolean phoneSourceProvidingTelemetry;

    /**
     * Currently selected video participant as published by the view model; the selection code
     * compares it by reference, not with equals.
     */
    private Participant videoSource;

    // Other Devices UI
    private View otherDeviceChip;
    private View otherDeviceInfo;
    /**
     * Participant shown in the other-devices chip; when it is null, updateOtherDevicesUI hides the
     * chip.
     */
    private Participant otherDevice;
    private ImageView otherDevicesChipImage;
    private TextView otherDevicesChipText;
    private View otherDevicesStatusArea;
    private ImageView otherDevicesLocalImage;
    private ImageView otherDevicesBroadcastingImage;
    private View otherDevicesOverflowChip;
    private TextView otherDevicesOverflowText;

    public static MapFragment newInstance() {
        return new MapFragment();
    }

    public MapFragment() {
    }

    /**
     * Builds the view, gets the view models and registers every observer against the view
     * lifecycle owner, so they stop delivering once the view is destroyed. Map-dependent setup
     * waits for the asynchronous map callback, which then replays the current LiveData values,
     * because observers that fired earlier returned without drawing while no marker manager
     * existed.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mission_map, container, false);

        // A Handler built without a Looper binds to the current thread's looper, which here is the
        // main thread, so every post below runs on the UI thread.
        mHandler = new Handler();

        mParticipantViewList = new ArrayList<>();
        mParticipantList = new ArrayList<>();

        mRemoteMarkerViewList = new ArrayList<>();
        mRemoteMarkerList = new ArrayList<>();

        mMapView = view.findViewById(R.id.mapView);

        // Scoped to the activity, so these three view models are shared with other fragments of
        // the same activity rather than owned by this one.
        ViewModelProvider groupViewModelStore = new ViewModelProvider(getActivity());
        mMissionSelectViewModel = groupViewModelStore.get(MissionSelectViewModel.class);
        mParticipantViewModel = groupViewModelStore.get(ParticipantViewModel.class);
        mFlyerListViewModel = groupViewModelStore.get(FlyerSourceListViewModel.class);

        // Supplies the one decision ParticipantsMerge cannot make on its own: whether a source is
        // this app's own ADS application source, which the mission view model answers.
        participantsMerge = new ParticipantsMerge() {
            @Override
            protected boolean isMyApplicationSource(Source source) {
                return mMissionSelectViewModel.isMyAdsSourceApplicationSource(source);
            }
        };

        // Scoped to this fragment, so these view models live and die with it.
        ViewModelProvider fragmentViewModelStore = new ViewModelProvider(this);
        mFlyerTelemetryViewModel = fragmentViewModelStore.get(FlyerTelemetryViewModel.class);
        mAircraftCameraDisplayBroadcastViewModel = fragmentViewModelStore.get(AircraftCameraDisplayBroadcastViewModel.class);
        mDeviceCameraDisplayBroadcastViewModel = fragmentViewModelStore.get(DeviceCameraDisplayBroadcastViewModel.class);

        // Runs once the map is ready; everything that needs mMap or the marker manager happens
        // inside this callback.
        mMapView.getMapAsync(mapboxMap -> {
            mMap = mapboxMap;

            mMap.setStyle(new Style.Builder().fromUrl("mapbox://styles/example-user/example-style"));

            CameraPosition initialPosition = new CameraPosition.Builder()
                    .target(new LatLng(33.7186, -40.6018))
                    .zoom(0.0)
                    .build();
            // A 1 ms duration makes the animation effectively an immediate jump to the starting
            // view.
            mMap.animateCamera(CameraUpdateFactory.newCameraPosition(initialPosition), 1);

            UiSettings settings = mMap.getUiSettings();
            settings.setRotateGesturesEnabled(true);
            settings.setCompassEnabled(true);
            settings.setLogoEnabled(false);
            settings.setAttributionEnabled(false);

            mMap.getGesturesManager().setMultiFingerTapGestureListener(new MultiFingerTapGestureDetector.OnMultiFingerTapGestureListener() {
                @Override
                public boolean onMultiFingerTap(@NonNull MultiFingerTapGestureDetector detector, int pointersCount) {
                    Log.d("MapFragment", "map tapped with pointers: " + pointersCount);
                    // A three-finger tap clears every eligible marker's zoomed flag first, so that
                    // zoomMarkers treats them as new and refits the camera. Returning false leaves
                    // the gesture unconsumed.
                    if (pointersCount == 3) {
                        resetZoomedState();
                        zoomMarkers();
                    }
                    return false;
                }
            });

            mMarkerViewManager = new MapMarkerViewManager(mMapView, mMap);

            // Replays the current values, because the observers below may already have delivered
            // them while canAddMarker was false and so drew nothing.
            setAircraftSourceList(mFlyerListViewModel.getLocalFlyerList().getValue());
            // The mission observer may not have fired yet, in which case remote participants are
            // loaded later by setMission.
            if (mission != null) {
                setRemoteParticipants(mParticipantViewModel.getParticipants(mission).getValue());
            }
            setLocalParticipants(mMissionSelectViewModel.getLocalParticipants().getValue());
            setRemoteMarkers(mMissionSelectViewModel.getRemoteMarkers().getValue());
        });

        mFlyerListViewModel.getLocalFlyerList().observe(getViewLifecycleOwner(), this::setAircraftSourceList);
        mMissionSelectViewModel.getMission().observe(getViewLifecycleOwner(), this::setMission);
        // A change in the streams version can change which JSON streams the telemetry connection
        // should carry, so the connection is checked before the participant list is refreshed for
        // the current mission.
        mMissionSelectViewModel.getStreamsVersion().observe(getViewLifecycleOwner(), v -> {
            checkTelemeteryConnection();
            mParticipantViewModel.updateParticipants(mission);
        });
        mMissionSelectViewModel.getAircraftSourceProvidingTelemetry().observe(getViewLifecycleOwner(), this::setAircraftSourceListProvidingTelemetry);
        mMissionSelectViewModel.getPhoneProvidingTelemetry().observe(getViewLifecycleOwner(), this::setPhoneSourceMarkerProvidingTelemetry);
        mMissionSelectViewModel.getLocalParticipants().observe(getViewLifecycleOwner(), this::setLocalParticipants);
        mMissionSelectViewModel.getVideoSource().observe(getViewLifecycleOwner(), this::setSelectedSource);
        mMissionSelectViewModel.getRemoteMarkers().observe(getViewLifecycleOwner(), this::setRemoteMarkers);
        // Camera lists and both broadcast flags all feed the video badges and the chip's
        // broadcasting icon, so any of them changing refreshes both.
        mMissionSelectViewModel.getRemoteCameras().observe(getViewLifecycleOwner(), cameras -> {
            updateMarkerProvidingVideo();
            updateOtherDevicesUI();
        });
        mAircraftCameraDisplayBroadcastViewModel.broadcasting.observe(getViewLifecycleOwner(), broadcasting -> {
            updateMarkerProvidingVideo();
            updateOtherDevicesUI();
        });
        mDeviceCameraDisplayBroadcastViewModel.broadcasting.observe(getViewLifecycleOwner(), broadcasting -> {
            updateMarkerProvidingVideo();
            updateOtherDevicesUI();
        });

        // updateOtherDevicesUI dereferences these chip views, so they must be found before the
        // call just below and before any observer callback reaches it.
        otherDeviceChip = view.findViewById(R.id.otherDeviceChip);
        otherDeviceInfo = view.findViewById(R.id.otherDeviceInfo);
        otherDevicesChipImage = view.findViewById(R.id.otherChipImage);
        otherDevicesChipText = view.findViewById(R.id.otherChipText);
        otherDevicesStatusArea = view.findViewById(R.id.otherDeviceStatus);
        otherDevicesLocalImage = view.findViewById(R.id.otherLocalImage);
        otherDevicesBroadcastingImage = view.findViewById(R.id.otherBroadcastingImage);
        otherDevicesOverflowChip = view.findViewById(R.id.otherOverflowChip);
        otherDevicesOverflowText = view.findViewById(R.id.otherOverflowText);

        otherDeviceChip.setOnClickListener(v -> onOtherDevicesClicked());

        // Sets the chip's initial visibility and content from whatever participants the merge
        // holds at this point.
        updateOtherDevicesUI();

        return view;
    }

    /**
     * True only after the map callback has created the marker manager.
     */
    private boolean canAddMarker() {
        return mMarkerViewManager != null;
    }

    /**
     * Places the view on the map and wires its two tap targets: the vehicle icon selects the
     * participant as video source and the label opens settings. It then refreshes the selection
     * highlight and the chip. Returns false, with nothing added, if the map is not ready.
     */
    private boolean addParticipant(MapParticipantView mv) {
        if (mMarkerViewManager == null) {
            return false;
        }

        mMarkerViewManager.addMarker(mv);

        mParticipantViewList.add(mv);

        mv.vehicleType.setOnClickListener(new MapParticipantViewSourceSelect(mv));
        mv.labelName.setOnClickListener(new MapParticipantViewSettingsSelect(mv));

        updateMarkersForSelection();
        updateOtherDevicesUI();

        return true;
    }

    /**
     * Like addParticipant, but the only tap target is the marker image, which opens the info
     * dialog; no selection or chip state depends on remote markers.
     */
    private boolean addRemoteMarker(MapRemoteMarkerView mv) {
        if (mMarkerViewManager == null) {
            return false;
        }

        mMarkerViewManager.addMarker(mv);

        mRemoteMarkerViewList.add(mv);

        mv.imgMarker.setOnClickListener(new MapRemoteMarkerViewInfoSelect(mv));

        return true;
    }

    /**
     * Opens a dialog titled with the sender's name, or a fallback string when there is no sender.
     * The body is the coordinates followed by the marker text. The Delete button asks the view
     * model to remove the marker; the view itself goes away only when a new marker list reaches
     * setRemoteMarkers.
     */
    private class MapRemoteMarkerViewInfoSelect implements View.OnClickListener {
        private final MapRemoteMarkerView mv;

        private MapRemoteMarkerViewInfoSelect(MapRemoteMarkerView mv) {
            this.mv = mv;
        }

        @Override
        public void onClick(View view) {
            String name;
            if (mv.marker.getSender() != null) {
                name = mv.marker.getSender().displayName;
            } else {
                name = getString(R.string.unknown_sender);
            }

            // Default-locale formatting with at most six fraction digits and no grouping; for
            // example, a latitude of 45.1234567 is shown as 45.123457.
            NumberFormat nf = NumberFormat.getInstance();
            nf.setMaximumFractionDigits(6);
            nf.setGroupingUsed(false);

            String coordinates = "(" + nf.format(mv.marker.lat) + ", " + nf.format(mv.marker.lon) + ")";

            String message = coordinates + "\n" + mv.marker.text;

            AndroidAppDef.getAppDef().presentMessageDialog(
                    getContext(), name, message,
                    null,
                    getString(R.string.delete), getString(R.string.done),
                    delete -> {
                        if (delete) {
                            mMissionSelectViewModel.removeRemoteMarker(mv.marker);
                        }
                    });
        }
    }

    /**
     * Removes only the view from the map and from mParticipantViewList; removeParticipantMarker
     * removes the matching position listener from mParticipantList.
     */
    private void removeParticipant(MapParticipantView mv) {
        if (mMarkerViewManager == null) {
            return;
        }

        mMarkerViewManager.removeMarker(mv);

        mParticipantViewList.remove(mv);

        updateMarkersForSelection();
        updateOtherDevicesUI();
    }

    private void removeRemoteMarker(MapRemoteMarkerView mv) {
        if (mMarkerViewManager == null) {
            return;
        }

        mMarkerViewManager.removeMarker(mv);

        mRemoteMarkerViewList.remove(mv);
    }

    /**
     * With no mission, the telemetry connection is closed and remote participants are cleared
     * through an empty list. Otherwise the participants LiveData for this mission is observed, and
     * the telemetry connection is checked against the mission's streams.
     */
    private void setMission(Mission mission) {
        this.mission = mission;

        if (this.mission == null) {
            closeTelemetryConnection();
            mTelemetryProvider = null;

            List<Participant> participants = new ArrayList<>();
            setRemoteParticipants(participants);
            return;
        }

        // Each mission gets its own observer; the Participants overload below ignores lists whose
        // mission no longer equals the current one.
        mParticipantViewModel.getParticipants(this.mission).observe(getViewLifecycleOwner(), this::setRemoteParticipants);

        checkTelemeteryConnection();
    }

    /**
     * Nulling the field is what makes checkTelemeteryConnection build a fresh connection next
     * time.
     */
    private void closeTelemetryConnection() {
        if (mTelemetryConnection != null) {
            mTelemetryConnection.close();
            mTelemetryConnection = null;
        }
    }

    /**
     * Collects the mission's JSON streaming streams for aircraft and application devices and
     * reuses the open connection only when its stream list equals that result. Otherwise the
     * connection is closed and reopened with the two telemetry-state schemas, and a new provider
     * is subscribed. A null mission just closes the connection.
     */
    private void checkTelemeteryConnection() {
        if (mission == null) {
            closeTelemetryConnection();
            return;
        }

        AdsConnectionManager adsConnectionManager = AdsConnectionManager.getInstance();

        List<String> streams = StreamUtils.getStreams(
                mMissionSelectViewModel.getStreams(mission,
                        AdsDeviceType.AIRCRAFT.str,
                        AdsDeviceType.APPLICATION.str),
                StreamType.JSON_STREAMING);

        if (mTelemetryConnection == null ||
                !Objects.equals(mTelemetryConnection.getStreams(), streams)) {
            closeTelemetryConnection();

            List<String> schemas = new ArrayList<>();
            schemas.add(CommunicationSchema.DEVICE_TELEMETRY_STATE.str);
            schemas.add(CommunicationSchema.AIRCRAFT_TELEMETRY_STATE.str);
            mTelemetryConnection = adsConnectionManager.createStreamConnection(-1L,
                                                                               streams,
                                                                               schemas);

            // The provider is bound to this connection, so it is replaced together with it;
            // onDestroy unsubscribes whichever provider is current.
            mTelemetryProvider = new AdsTelemetryProvider(mTelemetryConnection);
            mTelemetryProvider.subscribe(new StreamTelemetryProvider.Callback() {
                @Override
                public void onTelemetry(StreamTelemetry streamTelemetry) {
                    // handleTelemetry takes the lock and posts the drawing to the main thread, so
                    // this callback does no UI work itself.
                    handleTelemetry(streamTelemetry);
                }

                @Override
                public void onClosed() {
                }

                @Override
                public void onFailure() {
                }
            });
        }
    }

    /**
     * Drops lists with no mission, and lists for a mission other than the current one, which can
     * arrive from observers registered for earlier missions.
     */
    private void setRemoteParticipants(Participants participants) {
        if (participants.mission == null) {
            return;
        }

        if (Objects.equals(mission, participants.mission)) {
            setRemoteParticipants(participants.getParticipants());
        }
    }

    /**
     * Updates the merge under its lock and then discards cached telemetry for merged participants,
     * since their markers come from local data and must not get a second remote position. The
     * marker work is posted only once the map exists, and the map callback replays the lists
     * itself.
     */
    private void setRemoteParticipants(List<Participant> remoteParticipants) {
        synchronized (participantsMerge) {
            participantsMerge.setRemoteParticipants(remoteParticipants);

            // Merged participants are handled locally, so drop their queued telemetry
            for (Participant p : participantsMerge.mergedParticipants) {
                mTelemetryMap.remove(p.source.sourceId.toString());
            }
        }

        if (!canAddMarker()) {
            return;
        }

        // Order matters: markers are created or moved from cached telemetry, then markers for
        // participants that left are removed, and only then is the camera fitted to what remains.
        mHandler.post(() -> {
            setRemoteParticipantsMarkers();
            clearOldParticipants();
            zoomMarkers();
        });
    }

    /**
     * Linear search of the merged participants by source id string; participants without a source
     * are skipped. Returns null while the merge has no list yet or when nothing matches.
     */
    @Nullable
    private Participant getParticipant(String sourceId) {
        // Purpose to help handle live telemetry that uses the AdsSource sourceId to get a Participant
        synchronized (participantsMerge) {
            if (participantsMerge.participants == null) {
                return null;
            }

            for (Participant p : participantsMerge.participants) {
                if (p.source == null) {
                    continue;
                }

                if (Objects.equals(p.source.sourceId.toString(), sourceId)) {
                    return p;
                }
            }

            return null;
        }
    }

    /**
     * Same flow as the remote setter, but the posted work also refreshes the chip, because local
     * participants can include other devices.
     */
    private void setLocalParticipants(List<Participant> localParticipants) {
        synchronized (participantsMerge) {
            participantsMerge.setLocalParticipants(localParticipants);

            // These are locally joined participants so take them off the live telemetry queue
            for (Participant p : participantsMerge.mergedParticipants) {
                mTelemetryMap.remove(p.source.sourceId.toString());
            }
        }

        if (!canAddMarker()) {
            return;
        }

        mHandler.post(() -> {
            setLocalParticipantsMarkers();
            clearOldParticipants();
            updateOtherDevicesUI();
            zoomMarkers();
        });
    }

    /**
     * Called from the view model observer, so the highlight and the chip follow the published
     * selection rather than the tap itself.
     */
    private void setSelectedSource(Participant participant) {
        this.videoSource = participant;

        updateMarkersForSelection();
        updateOtherDevicesUI();
    }

    /**
     * Only writes to the view model; the new value comes back through the getVideoSource observer
     * into setSelectedSource.
     */
    private void changeSelectedSource(Participant participant) {
        mMissionSelectViewModel.setVideoSource(participant);
    }

    /**
     * Matches by identity, so a view that has already been removed from the list selects nothing.
     */
    private void changeSelectedSource(MapParticipantView mv) {
        for (MapParticipantView p : mParticipantViewList) {
            if (p == mv) {
                changeSelectedSource(p.participant);
                break;
            }
        }
    }

    /**
     * Only reached for local participants (see MapParticipantViewSettingsSelect), and every local
     * participant falls into one of the two non-null branches of
     * createParticipantSettingsParcelable.
     */
    @SuppressWarnings("ConstantConditions")
    private void changeSelectedSettings(MapParticipantView mv) {
        ParticipantSettingsParcelable p = createParticipantSettingsParcelable(mv.participant);
        MissionParticipantSettingsDialogFragment.newInstance(p).show(getFragmentManager(), "participantSettingsSelect");
    }

    /**
     * The participant's hashCode becomes the parcelable id that onSettingsEvent uses to find the
     * view again. A phone participant carries its phone-telemetry join state with both image flags
     * false; an aircraft participant carries its source's telemetry and image join states. Returns
     * null for a participant that is neither local nor tied to an aircraft source.
     */
    private ParticipantSettingsParcelable createParticipantSettingsParcelable(Participant p) {
        if (p.local && (p.aircraftSource == null)) {
            return new ParticipantSettingsParcelable(p.hashCode(),
                                                     p.getDisplayName(),
                                                     true,
                                                     mMissionSelectViewModel.isJoinedPhoneTelemetry(),
                                                     false,
                                                     false);
        } else if (p.aircraftSource != null) {
            return new ParticipantSettingsParcelable(p.hashCode(),
                                                     p.getDisplayName(),
                                                     true,
                                                     mMissionSelectViewModel.isJoinedAircraftSourceTelemetry(p.aircraftSource),
                                                     true,
                                                     mMissionSelectViewModel.isJoinedAircraftSourceImages(p.aircraftSource));
        } else {
            return null;
        }
    }

    /**
     * Runs at fragment destruction rather than view destruction, so the telemetry subscription and
     * the phone location listener outlive a destroyed view until the fragment itself goes.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mTelemetryProvider != null) {
            mTelemetryProvider.unsubscribe();
        }

        mMissionSelectViewModel.getPhoneLocationProvider().removeLocationListener(phoneLocationCallback);
    }

    /**
     * Lets the marker manager release its map resources before the base class handles the map view
     * teardown.
     */
    @Override
    public void onDestroyView() {
        if (mMarkerViewManager != null) {
            mMarkerViewManager.onDestroy();
        }

        super.onDestroyView();
    }

    /**
     * Registered only between start and stop, so settings events are handled only while the
     * fragment is started.
     */
    @Override
    public void onStart() {
        super.onStart();

        ViewEventBus.getInstance().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();

        ViewEventBus.getInstance().unregister(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Unwraps each source's current Aircraft, treating a null list as empty, and hands the list to
     * FlyerTelemetryViewModel with updateLocalAircraftParticipantMarker as the callback for
     * aircraft updates.
     */
    private void setAircraftSourceList(List<AircraftSource> aircraftSourceList) {
        List<Aircraft> aircraftList = new ArrayList<>();
        if (aircraftSourceList != null) {
            for (AircraftSource as : aircraftSourceList) {
                aircraftList.add(as.aircraft.getValue());
            }
        }

        mFlyerTelemetryViewModel.setSources(aircraftList,
                                            getViewLifecycleOwner(),
                                            this::updateLocalAircraftParticipantMarker);
    }

    private void setAircraftSourceListProvidingTelemetry(List<AircraftSource> aircraftSourceListProvidingTelemetry) {
        this.aircraftSourceListProvidingTelemetry = aircraftSourceListProvidingTelemetry;
        updateAircraftSourceMarkerProvidingTelemetry();
    }

    /**
     * Only participants tied to an aircraft source are touched; membership uses equals on the
     * cached list.
     */
    private void updateAircraftSourceMarkerProvidingTelemetry() {
        for (MapParticipantPositionUpdateListener pl : mParticipantList) {
            AircraftSource as = pl.mv.participant.aircraftSource;
            if (as == null) {
                continue;
            }

            pl.mv.setProvidingTelemetry(aircraftSourceListProvidingTelemetry.contains(as));
        }
    }

    private void setPhoneSourceMarkerProvidingTelemetry(boolean providingTelemetry) {
        phoneSourceProvidingTelemetry = providingTelemetry;

        updatePhoneSourceMarkerProvidingTelemetry();
    }

    /**
     * Does nothing until a phone marker exists; addParticipantView calls this again so a newly
     * created phone marker gets the cached flag.
     */
    private void updatePhoneSourceMarkerProvidingTelemetry() {
        MapParticipantPositionUpdateListener pl = getPhoneParticipantMarker();
        if (pl != null) {
            pl.mv.setProvidingTelemetry(phoneSourceProvidingTelemetry);
        }
    }

    /**
     * Chooses one of three cases, in priority order. If the device camera is broadcasting, only
     * the local phone marker is badged. If an aircraft camera is broadcasting, only local aircraft
     * with a camera whose URL equals the broadcast URI are badged. Otherwise each marker is badged
     * when any of its remote cameras is currently streaming. Every marker is cleared or set in
     * each pass.
     */
    private void updateMarkerProvidingVideo() {
        // getValue() is unboxed here, so both broadcasting LiveData values must already hold a
        // Boolean when this runs.
        if (mDeviceCameraDisplayBroadcastViewModel.broadcasting.getValue()) {
            for (MapParticipantPositionUpdateListener pl : mParticipantList) {
                boolean providingVideo = (pl.mv.participant.local) &&
                        (pl.mv.participant.aircraftSource == null);
                pl.mv.setProvidingVideo(providingVideo);
            }
        } else if (mAircraftCameraDisplayBroadcastViewModel.broadcasting.getValue()) {
            String streamServerUrl = mAircraftCameraDisplayBroadcastViewModel.uri.getValue();

            for (MapParticipantPositionUpdateListener pl : mParticipantList) {
                boolean providingVideo = false;
                if (pl.mv.participant.local && (pl.mv.participant.aircraftSource != null)) {
                    for (Camera camera : pl.mv.participant.aircraftSource.aircraft.getValue().cameras.getValue()) {
                        if (Objects.equals(camera.url.getValue(), streamServerUrl)) {
                            providingVideo = true;
                            break;
                        }
                    }
                }

                pl.mv.setProvidingVideo(providingVideo);
            }
        } else {
            for (MapParticipantPositionUpdateListener pl : mParticipantList) {

                List<AvailableCamera> cameraUrlList = mMissionSelectViewModel.getRemoteCameraList(pl.mv.participant.source);

                // Cleared first so a participant whose cameras have stopped streaming loses the
                // badge.
                pl.mv.setProvidingVideo(false);

                for(AvailableCamera camera : cameraUrlList) {
                    if(camera.isCurrentlyStreaming()) {
                        pl.mv.setProvidingVideo(true);
                        break;
                    }
                }
            }
        }
    }

    /**
     * A local device counts only when it is the selected video source and the aircraft camera
     * broadcast is running. A remote RTMP device always counts. Any other remote device counts
     * when one of its cameras is currently streaming. With no device, the result is false.
     */
    private boolean isOtherDeviceBroadcasting() {
        if (otherDevice == null) {
            return false;
        }

        if (otherDevice.local) {
            if (otherDevice != videoSource) {
                return false;
            }
            return mAircraftCameraDisplayBroadcastViewModel.broadcasting.getValue();
        } else {
            if (otherDevice.isRTMPDevice()) {
                return true;
            }

            for (AvailableCamera camera : mMissionSelectViewModel.getRemoteCameraList(otherDevice.source)) {
                if (camera.isCurrentlyStreaming()) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Finds the marker whose aircraft equals the updated one, moves it, and turns it by yaw minus
     * a type-specific icon offset. For an R60 at yaw 90 the heading is 90 - 135 = -45, or 90 -
     * (-45) = 135 with a forward-facing camera; other types use the raw yaw.
     */
    private void updateLocalAircraftParticipantMarker(Aircraft aircraft) {
        MapParticipantPositionUpdateListener pl = getParticipantMarker(aircraft);
        if (pl == null) {
            return;
        }

        MapParticipantView mv = pl.mv;

        LatLon latlon = aircraft.location.getValue();
        double yaw = aircraft.yaw.getValue();

        // Set icon orientation (different for each aircraft type)
        String aircraftType = aircraft.type.getValue();
        float orientation = 0.0f;
        if (aircraftType.equals("R60")) {
            orientation = 135.0f;

            if (aircraft.hasForwardFacingCamera()) {
                orientation = -45.0f;
            }
        }

        mv.setLatLng(LocationUtil.toLatLng(latlon));
        mv.setYaw((float) yaw - orientation);

        // The camera is refitted only the first time a marker becomes eligible, so later movements
        // do not keep re-centring the map.
        if (!mv.zoomed) {
            zoomMarkers();
        }
    }

    /**
     * Needs both a fix and a phone marker. The marker is shown only while the phone source is
     * joined; GONE markers are left out of zoomMarkers, so hiding also takes the phone out of the
     * camera fit.
     */
    private void updateLocalPhoneParticipantMarker() {
        if (lastPhoneLocation == null) {
            return;
        }

        MapParticipantPositionUpdateListener pl = getPhoneParticipantMarker();
        if (pl == null) {
            return;
        }

        MapParticipantView mv = pl.mv;

        LatLng latLng = LocationUtil.toLatLng(lastPhoneLocation);
        float bearing = lastPhoneLocation.getBearing();

        mv.setLatLng(latLng);
        mv.setYaw(bearing);

        mv.view.setVisibility(mMissionSelectViewModel.isJoinedPhoneSource() ? View.VISIBLE : View.GONE);

        if (!mv.zoomed) {
            zoomMarkers();
        }
    }

    /**
     * Matches with equals on the participant, unlike the selection code, which compares
     * references.
     */
    private MapParticipantPositionUpdateListener getParticipantMarker(Participant p) {
        for (MapParticipantPositionUpdateListener pl : mParticipantList) {
            if (Objects.equals(pl.mv.participant, p)) {
                return pl;
            }
        }
        return null;
    }

    private MapParticipantPositionUpdateListener getParticipantMarker(Source source) {
        for (MapParticipantPositionUpdateListener pl : mParticipantList) {
            if (pl.mv.participant.source == null) {
                continue;
            }

            if (Objects.equals(pl.mv.participant.source, source)) {
                return pl;
            }
        }
        return null;
    }

    private MapParticipantPositionUpdateListener getParticipantMarker(Aircraft aircraft) {
        for (MapParticipantPositionUpdateListener pl : mParticipantList) {
            if (pl.mv.participant.aircraftSource == null) {
                continue;
            }

            if (Objects.equals(pl.mv.participant.aircraftSource.aircraft.getValue(), aircraft)) {
                return pl;
            }
        }
        return null;
    }

    /**
     * The phone marker is taken to be the first local participant with no aircraft source.
     */
    private MapParticipantPositionUpdateListener getPhoneParticipantMarker() {
        for (MapParticipantPositionUpdateListener pl : mParticipantList) {
            if ((pl.mv.participant.aircraftSource == null) && (pl.mv.participant.local)) {
                return pl;
            }
        }
        return null;
    }

    /**
     * Removes only the first matching marker, from both the listener list and the view list;
     * stopping after the first removal also keeps the index from going stale.
     */
    private void removeParticipantMarker(Participant participant) {
        for (int i = mParticipantList.size() - 1; i >= 0; i--) {
            MapParticipantPositionUpdateListener pl = mParticipantList.get(i);

            if (Objects.equals(pl.mv.participant, participant)) {
                mParticipantList.remove(i);
                removeParticipant(pl.mv);
                break;
            }
        }
    }

    /**
     * Identity match, while setRemoteMarkers uses equals through contains; a marker that is equal
     * but a different object is not found here.
     */
    private MapRemoteMarkerPositionUpdateListener getRemoteMarker(Marker marker) {
        for (MapRemoteMarkerPositionUpdateListener rml : mRemoteMarkerList) {
            if (rml.mv.marker == marker) {
                return rml;
            }
        }
        return null;
    }

    /**
     * Location's latitude and longitude default to 0.0, and zoomMarkers and resetZoomedState skip
     * markers at 0,0, so a marker created before the first fix does not pull the camera until a
     * real position arrives.
     */
    private void createLocalPhoneSourceParticipantMarker(Participant p) {
        if (!canAddMarker()) {
            return;
        }

        LatLng latLng;
        if (lastPhoneLocation != null) {
            latLng = LocationUtil.toLatLng(lastPhoneLocation);
        } else {
            // phone location might not be known yet.
            latLng = LocationUtil.toLatLng(new Location(""));
        }

        MapParticipantView mv = getOrCreateParticipantView(latLng, p, R.drawable.map_blueforce);
        addParticipantView(mv);
    }

    private void createLocalAircraftSourceParticipantMarker(Participant p) {
        if (!canAddMarker()) {
            return;
        }

        // Starts at the aircraft's current location; later moves come through
        // updateLocalAircraftParticipantMarker.
        LatLng latLng = LocationUtil.toLatLng(p.aircraftSource.aircraft.getValue().location.getValue());

        MapParticipantView mv = getOrCreateParticipantView(latLng, p, R.drawable.map_flyer);
        addParticipantView(mv);
    }

    private void createRemoteParticipantMarker(Participant p, LatLng latLng) {
        if (!canAddMarker()) {
            return;
        }

        // Flyer sources get the flyer drawable and everything else the blue-force drawable.
        int imgRes = StreamUtils.isAdsSourceFlyerSource(p.source) ? R.drawable.map_flyer : R.drawable.map_blueforce;
        MapParticipantView mv = getOrCreateParticipantView(latLng, p, imgRes);
        addParticipantView(mv);
    }

    private void createRemoteMarker(Marker marker, LatLng latLng) {
        if (!canAddMarker()) {
            return;
        }

        MapRemoteMarkerView mv = getOrCreateRemoteMarkerView(latLng, marker);
        addRemoteMarkerView(mv);
    }

    /**
     * The position listener is set before the view is added so the manager can offset it from the
     * start. Both lists are filled, then the telemetry and video badges are reapplied from cached
     * state so the new marker picks them up, and finally the camera is refitted.
     */
    private void addParticipantView(MapParticipantView mv) {
        MapParticipantPositionUpdateListener pl = new MapParticipantPositionUpdateListener(mv);
        mv.setOnPositionUpdateListener(pl);
        addParticipant(mv);
        mParticipantList.add(pl);

        updateAircraftSourceMarkerProvidingTelemetry();
        updatePhoneSourceMarkerProvidingTelemetry();
        updateMarkerProvidingVideo();

        zoomMarkers();
    }

    private void addRemoteMarkerView(MapRemoteMarkerView mv) {
        MapRemoteMarkerPositionUpdateListener rml = new MapRemoteMarkerPositionUpdateListener(mv);
        mv.setOnPositionUpdateListener(rml);
        addRemoteMarker(mv);
        mRemoteMarkerList.add(rml);

        zoomMarkers();
    }

    /**
     * Telemetry for merged participants is dropped because those markers are driven locally.
     * Everything else is cached under the lock, so setRemoteParticipantsMarkers can replay it when
     * the participant appears later, and is then drawn on the main thread.
     */
    private void handleTelemetry(StreamTelemetry telemetry) {
        synchronized (participantsMerge) {
            for (Participant p : participantsMerge.mergedParticipants) {
                if (p.source == null) {
                    continue;
                }

                if (Objects.equals(p.source.sourceId.toString(), telemetry.sourceId)) {
                    // Telemetry belongs to a merged participant, which is handled locally
                    return;
                }
            }

            // Put it into the map so it can display when its enabled
            mTelemetryMap.put(telemetry.sourceId, telemetry);
        }

        mHandler.post(() -> setRemoteParticipantMarker(telemetry));
    }

    /**
     * Latest phone fix; written only on the main thread through the handler post in
     * phoneLocationCallback.
     */
    private Location lastPhoneLocation;
    /**
     * Whether phoneLocationCallback is currently registered, so checkPhoneLocationListener adds or
     * removes it at most once per transition.
     */
    private boolean observingPhoneLocation;

    /**
     * Location updates are reposted to the main thread before they touch the marker.
     */
    private LocationProvider.LocationListener phoneLocationCallback = new LocationProvider.LocationListener() {
        @Override
        public void onLocation(final Location location) {
            mHandler.post(() -> setPhoneLocation(location));
        }
    };

    private void setPhoneLocation(Location location) {
        lastPhoneLocation = location;
        updateLocalPhoneParticipantMarker();
    }

    /**
     * Clears the zoomed flag only on markers that zoomMarkers would include (visible and not at
     * 0,0), which guarantees the next zoomMarkers call sees an unfitted marker and animates.
     */
    final void resetZoomedState() {
        // force zoomMarkers to actually zoom
        for (MapParticipantView pl : mParticipantViewList) {
            if (pl.view.getVisibility() == View.GONE) {
                continue;
            }

            if ((pl.latLng.getLatitude() == 0.0) && (pl.latLng.getLongitude() == 0.0)) {
                continue;
            }

            pl.zoomed = false;
        }
        for (MapRemoteMarkerView pl : mRemoteMarkerViewList) {
            if ((pl.latLng.getLatitude() == 0.0) && (pl.latLng.getLongitude() == 0.0)) {
                continue;
            }

            pl.zoomed = false;
        }
    }

    /**
     * Collects visible participant markers and remote markers that are not at 0,0, and moves the
     * camera only if at least one of them has not been fitted before. A single point is centred at
     * zoom 17; two or more are fitted into bounds with 250 px padding. With no eligible points,
     * the camera stays where it is.
     */
    final void zoomMarkers() {
        if (mMap == null) {
            return;
        }

        ArrayList<LatLng> latLngList = new ArrayList<>();

        boolean animate = false;

        for (MapParticipantView pl : mParticipantViewList) {
            if (pl.view.getVisibility() == View.GONE) {
                continue;
            }

            if ((pl.latLng.getLatitude() == 0.0) && (pl.latLng.getLongitude() == 0.0)) {
                continue;
            }

            // Every collected marker is marked as fitted, so a second call with no new or reset
            // markers returns without moving the camera.
            animate = animate || !pl.zoomed;
            pl.zoomed = true;

            latLngList.add(pl.latLng);
        }
        for (MapRemoteMarkerView pl : mRemoteMarkerViewList) {
            if ((pl.latLng.getLatitude() == 0.0) && (pl.latLng.getLongitude() == 0.0)) {
                continue;
            }

            animate = animate || !pl.zoomed;
            pl.zoomed = true;

            latLngList.add(pl.latLng);
        }

        if (!animate) {
            return;
        }

        // Bounds around a single point have no extent, so that case centres on the point with a
        // fixed zoom instead.
        if (latLngList.size() == 1) {
            CameraPosition cameraPosition = new CameraPosition.Builder()
                    .target(latLngList.get(0))
                    .zoom(17)
                    .build();
            mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition), 1);
        } else if (latLngList.size() > 1) {
            LatLngBounds latLngBounds = new LatLngBounds.Builder()
                    .includes(latLngList)
                    .build();
            mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(latLngBounds, 250), 1);
        }
    }

    /**
     * Highlights only the view whose participant is the same object as videoSource; with no
     * selection, every view is deselected.
     */
    private void updateMarkersForSelection() {
        Participant participant = videoSource;

        for (MapParticipantView participantView : mParticipantViewList) {
            if (participant == null) {
                participantView.setSelected(false);
            } else if (participantView.participant == participant) {
                participantView.setSelected(true);
            } else {
                participantView.setSelected(false);
            }
        }
    }

    /**
     * With exactly one other device, a tap posts a switch event for it straight away; otherwise
     * the list dialog is shown so the user can choose.
     */
    private void onOtherDevicesClicked() {
        if ((otherDevice != null) &&
                (participantsMerge.getOtherDeviceParticipantCount() == 1)) {
            ViewEventBus.getInstance().post(new SwitchDeviceEvent(otherDevice.getDisplayName()));
        } else {
            showOtherDevicesList();
        }
    }

    /**
     * Builds three index-aligned arrays (aircraft flag, name, local flag) from the other and RTMP
     * devices and shows them in the switch dialog. Nothing is shown when the merge has no
     * participants.
     */
    private void showOtherDevicesList() {
        ArrayList<Boolean> aircraftList = new ArrayList<>();
        ArrayList<String> displayNameList = new ArrayList<>();
        ArrayList<Boolean> localList = new ArrayList<>();

        synchronized (participantsMerge) {
            if (participantsMerge.participants.size() <= 0) {
                return;
            }

            for (Participant participant : participantsMerge.participants) {
                if (!participant.isOtherDevice() && !participant.isRTMPDevice()) {
                    continue;
                }

                boolean aircraft = participant.isLocalAircraft() || participant.isRemoteAircraft();
                aircraftList.add(aircraft);
                displayNameList.add(participant.getDisplayName());
                localList.add(participant.local);
            }

            MissionSwitchSelectDialogFragment.newInstance(toBooleanArray(aircraftList),
                                                          displayNameList.toArray(new String[0]),
                                                          toBooleanArray(localList))
                    .show(getFragmentManager(), "missionSwitchSelect");
        }
    }

    /**
     * Each element comes from an autoboxed primitive, so unboxing never meets a null here.
     */
    private boolean[] toBooleanArray(ArrayList<Boolean> list) {
        boolean[] booleans = new boolean[list.size()];
        for (int i = 0; i < list.size(); i++) {
            booleans[i] = list.get(i);
        }
        return booleans;
    }

    /**
     * Picks the chip's device, in order of preference: the selected video source if it is an other
     * or RTMP device; else the previous chip device if a participant with the same source name is
     * still present; else the first other device whose remote name OtherDevicesManager does not
     * already know. It then sets the name, the local and broadcasting icons, a "+N" overflow
     * (three devices give "+2"), and selected or deselected styling.
     */
    private void updateOtherDevicesUI() {
        OtherDevicesManager otherDevicesManager = OtherDevicesManager.getInstance();

        if ((videoSource != null) && (videoSource.isOtherDevice() || videoSource.isRTMPDevice())) {
            if (videoSource != otherDevice) {
                otherDevice = videoSource;
            }
        }

        int count = 0;
        for (Participant participant : participantsMerge.participants) {
            if (!participant.isOtherDevice() && !participant.isRTMPDevice()) {
                continue;
            }

            count += 1;
        }

        boolean foundOtherDevice = false;
        if (otherDevice == null) {
            // try to find a non-repeated device name
            for (Participant participant : participantsMerge.participants) {
                if (!participant.isOtherDevice() && !participant.isRTMPDevice()) {
                    continue;
                }

                // Stops after the first accepted participant, so at most one candidate is chosen.
                if (otherDevice != null) {
                    break;
                }

                // skip remote devices whose name the OtherDevicesManager already knows
                if (participant.isRemoteOtherDevice()) {
                    if (otherDevicesManager.hasOtherDeviceNamed(participant.getDisplayName())) {
                        continue;
                    }
                }

                otherDevice = participant;
                foundOtherDevice = true;
            }
        } else {
            // find the other device again, preferring its local participant
            for (Participant participant : participantsMerge.participants) {
                if (Objects.equals(participant.getSourceName(), otherDevice.getSourceName())) {
                    // When both a remote and a local participant share the source name, the local
                    // one is kept so the local icon and local broadcasting rules apply.
                    if (!otherDevice.local && participant.local) {
                        otherDevice = participant;
                    }

                    foundOtherDevice = true;
                    break;
                }
            }

            // The previous chip device has left the mission, so the chip hides unless another
            // device is chosen on a later call.
            if (!foundOtherDevice) {
                otherDevice = null;
            }
        }

        if (otherDevice == null) {
            otherDeviceChip.setVisibility(View.GONE);
            return;
        } else {
            otherDeviceChip.setVisibility(View.VISIBLE);
        }

        boolean isBroadcasting = isOtherDeviceBroadcasting();
        otherDevicesChipText.setText(otherDevice.getDisplayName());
        otherDevicesLocalImage.setVisibility(otherDevice.local ? View.VISIBLE : View.GONE);
        otherDevicesBroadcastingImage.setVisibility(isBroadcasting ? View.VISIBLE : View.GONE);

        otherDevicesOverflowChip.setVisibility((count > 1) ? View.VISIBLE : View.GONE);
        if (count > 1) {
            otherDevicesOverflowText.setText("+" + (count - 1));
        }

        if ((isBroadcasting) || (otherDevice.local)) {
            otherDevicesStatusArea.setVisibility(View.VISIBLE);
        } else {
            otherDevicesStatusArea.setVisibility(View.GONE);
        }

        if (otherDevice == videoSource) {
            otherDeviceChip.setSelected(true);
            otherDeviceInfo.setSelected(true);
            otherDevicesStatusArea.setSelected(true);
            otherDevicesChipText.setTextColor(getResources().getColor(R.color.white));
            otherDevicesChipImage.setImageResource(R.drawable.other_device_selected);
            otherDevicesBroadcastingImage.setImageResource(R.drawable.status_broadcasting_selected);
            otherDevicesLocalImage.setImageResource(R.drawable.other_device_local_selected);
        } else {
            otherDeviceChip.setSelected(false);
            otherDeviceInfo.setSelected(false);
            otherDevicesStatusArea.setSelected(false);
            otherDevicesChipText.setTextColor(getResources().getColor(R.color.black));
            otherDevicesChipImage.setImageResource(R.drawable.other_device_deselected);
            otherDevicesBroadcastingImage.setImageResource(R.drawable.status_broadcasting_deselected);
            otherDevicesLocalImage.setImageResource(R.drawable.other_device_local_deselected);
        }
    }

    /**
     * Replays cached telemetry for every participant that has a source, giving markers to
     * participants whose telemetry arrived before they appeared in the list. The nested
     * getParticipant call locks the same monitor again, which Java's reentrant synchronized
     * allows.
     */
    private void setRemoteParticipantsMarkers() {
        synchronized (participantsMerge) {
            for (Participant p : participantsMerge.participants) {
                if (p.source == null) {
                    continue;
                }

                StreamTelemetry telemetry = mTelemetryMap.get(p.source.sourceId.toString());
                if (telemetry != null) {
                    setRemoteParticipantMarker(telemetry);
                }
            }
        }
    }

    /**
     * Creates the marker at the telemetry position the first time a known participant reports,
     * then applies position and heading. Telemetry from sources not in the merge is ignored.
     */
    private void setRemoteParticipantMarker(StreamTelemetry telemetry) {
        if (mMap == null) {
            return;
        }

        Participant p = getParticipant(telemetry.sourceId);
        if (p == null) {
            return;
        }

        if (getParticipantMarker(p.source) == null) {
            createRemoteParticipantMarker(p, LocationUtil.toLatLng(telemetry.location.getValue()));
        }

        updateRemoteParticipantMarker(telemetry);
    }

    /**
     * Uses the same R60 orientation offsets as local aircraft, but reads the type and camera from
     * the participant instead of an Aircraft.
     */
    private void updateRemoteParticipantMarker(StreamTelemetry telemetry) {
        Participant p = getParticipant(telemetry.sourceId);
        if (p == null) {
            return;
        }

        MapParticipantPositionUpdateListener pl = getParticipantMarker(p.source);
        if (pl != null) {
            MapParticipantView mv = pl.mv;

            LatLon latlon = telemetry.location.getValue();
            double yaw = telemetry.yaw.getValue();

            // Set icon orientation (different for each aircraft type)
            float orientation = 0.0f;
            if (p.isR60()) {
                orientation = 135.0f;

                if (p.hasForwardFacingCamera()) {
                    orientation = -45.0f;
                }
            }

            mv.setLatLng(LocationUtil.toLatLng(latlon));
            mv.setYaw((float) yaw - orientation);

            if (!mv.zoomed) {
                zoomMarkers();
            }
        }
    }

    /**
     * Only creates missing markers; an existing marker keeps its original position.
     */
    private void setRemoteMarker(Marker marker) {
        if (mMap == null) {
            return;
        }

        if (getRemoteMarker(marker) == null) {
            createRemoteMarker(marker, new LatLng(marker.lat, marker.lon));
        }
    }

    /**
     * Adds any new markers, then removes views whose marker is no longer in the list. The loop
     * runs over a copy because removeRemoteMarker removes from mRemoteMarkerViewList.
     */
    private void setRemoteMarkers(List<Marker> markerList) {
        for (Marker m : markerList) {
            setRemoteMarker(m);
        }
        
        for (MapRemoteMarkerView rmv : new ArrayList<>(mRemoteMarkerViewList)) {
            if (!markerList.contains(rmv.marker)) {
                removeRemoteMarker(rmv);
            }
        }
    }

    /**
     * Handles only participants without an ADS source. The phone gets a marker if it has none;
     * other and RTMP devices get no marker, only a chip refresh; the rest are treated as aircraft
     * and get a marker plus an immediate position update. Afterwards the phone location listener
     * is started or stopped to match.
     */
    private void setLocalParticipantsMarkers() {
        synchronized (participantsMerge) {
            for (Participant p : participantsMerge.participants) {
                if (p.source != null) {
                    continue;
                }

                if ((p.aircraftSource == null) && (p.local)) {
                    if (getParticipantMarker(p) == null) {
                        createLocalPhoneSourceParticipantMarker(p);
                    }
                } else if (p.isOtherDevice() || p.isRTMPDevice()) {
                    updateOtherDevicesUI();
                } else {
                    if (getParticipantMarker(p) == null) {
                        createLocalAircraftSourceParticipantMarker(p);
                    }
                    updateLocalAircraftParticipantMarker(p.aircraftSource.aircraft.getValue());
                }
            }
        }

        checkPhoneLocationListener();
    }

    /**
     * Registers phoneLocationCallback when a phone participant exists, or unregisters it when none
     * does. If permission is missing, it prompts and returns; the grant path runs this method
     * again, and registration happens then.
     */
    private void checkPhoneLocationListener() {
        Participant p = null;
        synchronized (participantsMerge) {
            for (Participant participant : participantsMerge.participants) {
                if ((participant.source != null) ||
                        (participant.aircraftSource != null) ||
                        (!participant.local)) {
                    continue;
                }

                p = participant;
                break;
            }
        }

        if (p != null) {
            if (!observingPhoneLocation) {
                if (promptLocationPermissionIfRequired(this::checkPhoneLocationListener)) {
                    return;
                }

                observingPhoneLocation = true;
                mMissionSelectViewModel.getPhoneLocationProvider().addLocationListener(phoneLocationCallback);
            }
        } else {
            if (observingPhoneLocation) {
                observingPhoneLocation = false;
                mMissionSelectViewModel.getPhoneLocationProvider().removeLocationListener(phoneLocationCallback);
            }
        }
    }

    /**
     * Collects markers whose participant is no longer in the merge and removes them afterwards, so
     * mParticipantList is not changed while it is being iterated.
     */
    private void clearOldParticipants() {
        List<Participant> unavailableParticipants = new ArrayList<>();

        for (MapParticipantPositionUpdateListener pl : mParticipantList) {
            boolean found = false;
            synchronized (participantsMerge) {
                for (Participant p : participantsMerge.participants) {
                    if (Objects.equals(pl.mv.participant, p)) {
                        found = true;
                        break;
                    }
                }

                if (!found) {
                    unavailableParticipants.add(pl.mv.participant);
                }
            }
        }

        for (Participant p : unavailableParticipants) {
            removeParticipantMarker(p);
        }
    }

    /**
     * Builds a new view on each call, decoding the avatar bytes when present. Non-aircraft
     * participants show the marker drawable as a 2.9x label icon and the avatar as a 0.7x vehicle
     * icon, with no yaw indicator; aircraft show the marker drawable as a 1.5x vehicle icon and
     * hide the label icon.
     */
    private MapParticipantView getOrCreateParticipantView(LatLng latLng, Participant participant, int marker) {
        BitmapDrawable senderAvatar = null;
        if ((participant.avatar != null) && (participant.avatar.bytes != null)) {
            senderAvatar = new BitmapDrawable(
                    getResources(),
                    BitmapFactory.decodeByteArray(participant.avatar.bytes, 0, participant.avatar.bytes.length));
        }

        MapParticipantView mv = MapParticipantView.create(getContext(), mMapView, latLng, participant);

        if (!participant.isAircraft()) {
            mv.setLabelName(participant.getDisplayName());
            mv.setLabelIcon(marker);
            mv.setLabelIconScale(2.9f, 2.9f);
            mv.setLabelIconVisibility(View.VISIBLE);
            mv.setVehicleTypeIcon(senderAvatar);
            mv.setVehicleTypeScale(0.7f, 0.7f);
            mv.setYawIndicatorVisibility(View.GONE);
        } else {
            mv.setLabelName(participant.getDisplayName());
            mv.setLabelIcon(senderAvatar);
            mv.setLabelIconVisibility(View.GONE);
            mv.setVehicleTypeIcon(marker);
            mv.setVehicleTypeScale(1.5f, 1.5f);
        }

        return mv;
    }

    private MapRemoteMarkerView getOrCreateRemoteMarkerView(LatLng latLng, Marker marker) {
        BitmapDrawable senderAvatar = null;
        if ((marker.getSenderAvatar() != null) && (marker.getSenderAvatar().bytes != null)) {
            senderAvatar = new BitmapDrawable(
                    getResources(),
                    BitmapFactory.decodeByteArray(marker.getSenderAvatar().bytes, 0, marker.getSenderAvatar().bytes.length));
        }

        MapRemoteMarkerView mv = MapRemoteMarkerView.create(getContext(), mMapView, latLng, marker);
        mv.setLabelName(marker.text);
        mv.setLabelAvatar(senderAvatar);

        return mv;
    }

    /**
     * Shifts the projected map point so the view is centred horizontally and sits above the point
     * by half its height plus a third of the vehicle icon's height. For a 100x80 view with a 30 px
     * icon, the point moves 50 left and 40 + 10 = 50 up. The width halving is integer division, so
     * an odd width such as 101 gives 50.
     */
    private static class MapParticipantPositionUpdateListener implements MapMarkerView.OnPositionUpdateListener {
        private final MapParticipantView mv;

        private MapParticipantPositionUpdateListener(MapParticipantView mv) {
            this.mv = mv;
        }

        @Override
        public PointF onUpdate(PointF point) {
            float offsetY = mv.vehicleType.getHeight();
            float offsetX = mv.view.getWidth() / 2;
            float distanceY = (mv.view.getHeight() / 2) + (offsetY / 3.0f);  // Shift up closer to the pin
            point.set(point.x - offsetX, point.y - distanceY);
            return point;
        }
    }

    /**
     * Same offset rule as for participants, using the marker image's height in place of the
     * vehicle icon.
     */
    private static class MapRemoteMarkerPositionUpdateListener implements MapMarkerView.OnPositionUpdateListener {
        private final MapRemoteMarkerView mv;

        private MapRemoteMarkerPositionUpdateListener(MapRemoteMarkerView mv) {
            this.mv = mv;
        }

        @Override
        public PointF onUpdate(PointF point) {
            float offsetY = mv.imgMarker.getHeight();
            float offsetX = mv.view.getWidth() / 2;
            float distanceY = (mv.view.getHeight() / 2) + (offsetY / 3.0f);  // Shift up closer to the pin
            point.set(point.x - offsetX, point.y - distanceY);
            return point;
        }
    }

    private class MapParticipantViewSourceSelect implements View.OnClickListener {
        private final MapParticipantView mv;

        private MapParticipantViewSourceSelect(MapParticipantView mv) {
            this.mv = mv;
        }

        @Override
        public void onClick(View v) {
            changeSelectedSource(mv);
        }
    }

    /**
     * Settings open only for local participants; taps on remote labels do nothing.
     */
    private class MapParticipantViewSettingsSelect implements View.OnClickListener {
        private final MapParticipantView mv;

        private MapParticipantViewSettingsSelect(MapParticipantView mv) {
            this.mv = mv;
        }

        @Override
        public void onClick(View v) {
            if (mv.participant.local) {
                changeSelectedSettings(mv);
            }
        }
    }

    /**
     * Finds the view whose participant hashCode equals the event's id, the same value
     * createParticipantSettingsParcelable stored. Only the flags marked as supported are applied:
     * phone telemetry for the phone, and telemetry and images for an aircraft source. Handling
     * stops at the first match.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSettingsEvent(SettingsEvent event) {
        ParticipantSettingsParcelable p = event.p;

        for (MapParticipantView mv : mParticipantViewList) {
            if (mv.participant.hashCode() != p.id) {
                continue;
            }

            if (mv.participant.local && (mv.participant.aircraftSource == null)) {
                if (p.supportsTelemetry) {
                    mMissionSelectViewModel.joinPhoneTelemetry(p.enableTelemetry);
                }
            } else if (mv.participant.aircraftSource != null) {
                if (p.supportsTelemetry) {
                    mMissionSelectViewModel.joinAircraftSourceTelemetry(mv.participant.aircraftSource, p.enableTelemetry);
                }
                if (p.supportsImages) {
                    mMissionSelectViewModel.joinAircraftSourceImages(mv.participant.aircraftSource, p.enableImages);
                }
            }

            break;
        }
    }

    private boolean hasLocationPermission() {
        return PermissionUtil.hasPermission(getActivity(),
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /**
     * Returns true when a prompt was started, telling the caller to stop and wait for the grant
     * callback; returns false when permission is already held.
     */
    private boolean promptLocationPermissionIfRequired(Runnable onGranted) {
        if (!hasLocationPermission()) {
            promptLocationPermission(new LocationPermissionListener(onGranted));
            return true;
        } else {
            return false;
        }
    }

    /**
     * Asks for fine and coarse location together; onSameThread delivers the listener callbacks on
     * the calling thread.
     */
    private void promptLocationPermission(LocationPermissionListener locationPermissionListener) {
        Dexter.withActivity(getActivity())
                .withPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION)
                .withListener(locationPermissionListener)
                .withErrorListener(error -> Log.d(LOG_TAG, "DexterError: " + error))
                .onSameThread()
                .check();
    }

    /**
     * On a full grant, runs the stored retry and then asks the phone location provider to recheck
     * the location service. A denial does nothing, so the listener stays unregistered until
     * checkPhoneLocationListener runs again.
     */
    private class LocationPermissionListener implements MultiplePermissionsListener {
        private final Runnable onGranted;

        private LocationPermissionListener(Runnable onGranted) {
            this.onGranted = onGranted;
        }

        /* ACTIONS ON DEXTER PERMISSION *****************************************/

        @Override
        public void onPermissionsChecked(MultiplePermissionsReport report) {
            if (report.areAllPermissionsGranted()) {
                Log.i(LOG_TAG, "Location permissions granted");

                // Wait a moment before running the callback and rechecking the location service
                mHandler.postDelayed(() -> {
                    if (onGranted != null) {
                        onGranted.run();
                    }

                    mMissionSelectViewModel.getPhoneLocationProvider().checkLocationService();
                }, 1000L);
            }
        }

        @Override
        public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
            String reason = getResources().getString(R.string.permission_location_broadcast_reason);
            PermissionUtil.showPermissionRational(getActivity(), reason, cancelled -> {
                if (cancelled) {
                    token.cancelPermissionRequest();
                } else {
                    token.continuePermissionRequest();
                }
            });
        }
    }
}
