/*
 * Shows one video feed for the participant currently picked as video source, and lets the user
 * choose which local devices join the mission and which camera broadcasts. Activity-scoped view
 * models supply the mission, the participants, the flyer and other-device lists, the cameras and
 * the chosen video source. Their observers update cached fields and then redraw the chips, camera
 * segments and status views. updateVideoSource sends the surface to one of three display paths
 * (local aircraft camera, phone camera, remote stream), and it only acts while the surface exists.
 * Event-bus handlers, registered between onStart and onStop, turn dialog choices into view-model
 * calls, and onStop stops every display and releases the WebRTC renderer.
 */
package com.zaldania.aeryonconnect.views;

import android.Manifest;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import com.zaldania.ads.model.AvailableCamera;
import com.zaldania.aeryonconnect.R;
import com.zaldania.aeryonconnect.managers.BroadcastResponse;
import com.zaldania.aeryonconnect.managers.entities.AircraftSource;
import com.zaldania.aeryonconnect.managers.entities.Camera;
import com.zaldania.aeryonconnect.managers.entities.Mission;
import com.zaldania.aeryonconnect.managers.entities.Participant;
import com.zaldania.aeryonconnect.managers.entities.Participants;
import com.zaldania.aeryonconnect.managers.entities.Source;
import com.zaldania.aeryonconnect.managers.events.AircraftCameraBroadcastRequestResponseEvent;
import com.zaldania.aeryonconnect.managers.events.DeviceCameraBroadcastRequestResponseEvent;
import com.zaldania.aeryonconnect.managers.utils.CameraUtils;
import com.zaldania.aeryonconnect.utils.PermissionUtil;
import com.zaldania.aeryonconnect.viewmodels.AccessTokenViewModel;
import com.zaldania.aeryonconnect.viewmodels.AircraftCameraDisplayBroadcastViewModel;
import com.zaldania.aeryonconnect.viewmodels.DeviceCameraDisplayBroadcastViewModel;
import com.zaldania.aeryonconnect.viewmodels.DisplayBroadcastViewModel;
import com.zaldania.aeryonconnect.viewmodels.FlyerSourceListViewModel;
import com.zaldania.aeryonconnect.viewmodels.MissionSelectViewModel;
import com.zaldania.aeryonconnect.viewmodels.NetworkViewModel;
import com.zaldania.aeryonconnect.viewmodels.OtherSourceListViewModel;
import com.zaldania.aeryonconnect.viewmodels.ParticipantViewModel;
import com.zaldania.aeryonconnect.viewmodels.RemoteDisplayViewModel;
import com.zaldania.aeryonconnect.views.events.AddAllDevicesEvent;
import com.zaldania.aeryonconnect.views.events.AddDevicesEvent;
import com.zaldania.aeryonconnect.views.events.AddOtherDeviceEvent;
import com.zaldania.aeryonconnect.views.events.AddRemovePhoneEvent;
import com.zaldania.aeryonconnect.views.events.ForgetOtherDeviceEvent;
import com.zaldania.aeryonconnect.views.events.SelectDevicesEvent;
import com.zaldania.aeryonconnect.views.events.SnackBarEvent;
import com.zaldania.aeryonconnect.views.events.StartBroadcastingEvent;
import com.zaldania.aeryonconnect.views.events.StopBroadcastingEvent;
import com.zaldania.aeryonconnect.views.events.SwitchDeviceEvent;
import com.zaldania.aeryonconnect.views.events.ViewEventBus;
import com.zaldania.aeryonconnect.views.parcelable.ParticipantSelectParcelable;
import com.zaldania.aeryonconnect.views.surfaceview.OrientationUtils;
import com.zaldania.aeryonconnect.views.surfaceview.SurfaceViewRenderer;
import com.zaldania.android.appdef.AndroidAppDef;
import com.fc.object.utils.FCExecute;
import com.fc.object.utils.tasks.FCExecuteTask;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.webrtc.EglBase;
import org.webrtc.RendererCommon;
import org.webrtc.SurfaceEglRenderer;

public class VideoFeedFragment extends Fragment implements SurfaceHolder.Callback {
    /**
     * Tag used by every Log call in this class.
     */
    private static final String LOG_TAG = "SqVw-VideoFeedFragment";

    /**
     * Created in onCreateView; it is used only to delay the camera-permission callback by 1000 ms.
     */
    private Handler mHandler;
    protected NetworkViewModel mNetworkViewModel;
    private MissionSelectViewModel mMissionSelectViewModel;
    private AccessTokenViewModel mAccessTokenViewModel;
    private ParticipantViewModel mParticipantViewModel;
    private FlyerSourceListViewModel mFlyerListViewModel;
    private OtherSourceListViewModel mOtherSourceListViewModel;
    private AircraftCameraDisplayBroadcastViewModel mAircraftCameraDisplayBroadcastViewModel;
    private DeviceCameraDisplayBroadcastViewModel mDeviceCameraDisplayBroadcastViewModel;
    private RemoteDisplayViewModel mRemoteDisplayViewModel;

    /**
     * Empty marker passed as the userdata argument when a broadcast is started; each start gets a
     * new instance.
     */
    private static class VideoFeedFragmentUserdata {
    }

    private View feedView;
    private View localParticipantsControl;
    private ParticipantsView participantsControl;
    private ImageView surfaceViewStatusImg;
    private TextView surfaceViewStatusDesc;

    private SegmentedControl cameraStreamsControl;
    private Button cameraBroadcastControl;
    private ProgressBar surfaceViewProgressIndicator;

    /**
     * Last value from the mission observer. onLocalParticipantControlClicked and
     * updateCameraBroadcastControl treat null as not joined.
     */
    private Mission mission;
    /**
     * Participant whose feed is shown; null means nothing is selected. The local flag and
     * aircraftSource together pick the display path: local with aircraftSource, local without it
     * (the phone), or remote.
     */
    private Participant videoSource;
    /**
     * Cleared and refilled in place by the observers rather than replaced, so loops elsewhere
     * always see the latest flyers.
     */
    private List<AircraftSource> aircraftSourceList = new ArrayList<>();
    private List<AircraftSource> otherDeviceSourceList = new ArrayList<>();

    /**
     * Holds the merged local and remote participants; its participants list is reordered and read
     * only inside synchronized blocks on this object.
     */
    private ParticipantsMerge participantsMerge;

    /**
     * Last camera segment the user tapped; a repeat tap on an equal segment is ignored, and
     * doStartAircraftCameraBroadcast prefers its camera.
     */
    private Segment selectedCameraSegment;

    /**
     * Re-entry guard for updateVideoSource; set for the length of one update and cleared at its
     * end.
     */
    private boolean isUpdatingVideoSource = false;

    /**
     * Reused list that updateAvailableCameras clears and rebuilds before handing it to the segment
     * control.
     */
    private List<Segment> cameraSegmentControls = new ArrayList<>();

    private boolean userAddedParticipants = false;
    /**
     * Last rotation bucket sent as broadcast orientation; it starts at -1 so the first real bucket
     * always gets sent.
     */
    private int lastRotation = -1;

    // video
    private EglBase rootEglBase;
    /**
     * A non-null rootEglBase marks the WebRTC renderer as set up; the init and release methods
     * test it, not eglRenderer.
     */
    private SurfaceViewRenderer surfaceView;
    private SurfaceEglRenderer eglRenderer;
    /**
     * True from surfaceCreated or surfaceChanged until surfaceDestroyed; updateVideoSource does
     * nothing while it is false.
     */
    private boolean surfaceCreated;

    /**
     * Takes no arguments; every setting comes from the view models at view creation.
     */
    public static VideoFeedFragment newInstance() {
        return new VideoFeedFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without attaching to the container; the root is kept so that later lookups,
        // such as in updateFragmentPortrait, can search it.
        feedView = inflater.inflate(R.layout.fragment_mission_feed, container, false);
        mHandler = new Handler();

        surfaceView = feedView.findViewById(R.id.surfaceViewRenderer);
        // Registering this fragment as holder callback lets the surface lifecycle drive
        // updateVideoSource; onDestroyView removes it.
        surfaceView.getHolder().addCallback(this);
        // Places this surface above other regular surface views in the window, while it stays
        // behind the window itself.
        surfaceView.setZOrderMediaOverlay(true);
        surfaceView.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT);

        // Activity scope, so these view models and their LiveData are shared with other fragments
        // of the same activity.
        ViewModelProvider parentViewModelProvider = new ViewModelProvider(getActivity());

        mMissionSelectViewModel = parentViewModelProvider.get(MissionSelectViewModel.class);

        mAccessTokenViewModel = parentViewModelProvider.get(AccessTokenViewModel.class);

        mParticipantViewModel = parentViewModelProvider.get(ParticipantViewModel.class);

        mFlyerListViewModel = parentViewModelProvider.get(FlyerSourceListViewModel.class);

        mOtherSourceListViewModel = parentViewModelProvider.get(OtherSourceListViewModel.class);

        // Update and monitor network connection
        mNetworkViewModel = parentViewModelProvider.get(NetworkViewModel.class);

        // The merge asks the mission view model whether a source belongs to this application.
        participantsMerge = new ParticipantsMerge() {
            @Override
            protected boolean isMyApplicationSource(Source source) {
                return mMissionSelectViewModel.isMyAdsSourceApplicationSource(source);
            }
        };

        // Fragment scope: display and broadcast state is created and cleared with this fragment.
        ViewModelProvider viewModelProvider = new ViewModelProvider(this);

        mAircraftCameraDisplayBroadcastViewModel = viewModelProvider.get(AircraftCameraDisplayBroadcastViewModel.class);
        mDeviceCameraDisplayBroadcastViewModel = viewModelProvider.get(DeviceCameraDisplayBroadcastViewModel.class);
        mRemoteDisplayViewModel = viewModelProvider.get(RemoteDisplayViewModel.class);

        // Observers are tied to the view lifecycle, so they first deliver once the view is
        // started, after this method has looked up every view below.
        mMissionSelectViewModel.getMission().observe(getViewLifecycleOwner(), mission -> setMission(mission));
        mMissionSelectViewModel.getLocalCameras().observe(getViewLifecycleOwner(), cameras -> updateLocalCameras(cameras));
        mMissionSelectViewModel.getRemoteCameras().observe(getViewLifecycleOwner(), cameras -> updateRemoteCameras(cameras));
        mFlyerListViewModel.getLocalFlyerList().observe(getViewLifecycleOwner(), flyers -> setLocalFlyerSourceList(flyers));
        mOtherSourceListViewModel.getOtherDevicesList().observe(getViewLifecycleOwner(), flyers -> setOtherDeviceSourceList(flyers));
        mMissionSelectViewModel.getLocalParticipants().observe(getViewLifecycleOwner(), participants -> setLocalParticipants(participants));
        mMissionSelectViewModel.getVideoSource().observe(getViewLifecycleOwner(), videoSource -> setVideoSource(videoSource));

        // Portrait hides the participants control; the landscape branch changes nothing.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            updateFragmentLandscape();
        } else {
            updateFragmentPortrait();
        }


        surfaceViewProgressIndicator = feedView.findViewById(R.id.surfaceViewProgressIndicator);
        // Tints the indeterminate spinner with the darkRed colour resource.
        surfaceViewProgressIndicator.getIndeterminateDrawable().
                setColorFilter(ContextCompat.getColor(getContext(), R.color.darkRed),
                        PorterDuff.Mode.SRC_IN);

        surfaceViewStatusImg = feedView.findViewById(R.id.surfaceViewStatusImg);

        surfaceViewStatusDesc = feedView.findViewById(R.id.surfaceViewStatusDescription);

        cameraStreamsControl = feedView.findViewById(R.id.cameraStreamsControl);
        // The segment control reports an index and a segment; only the segment is passed on.
        cameraStreamsControl.setOnSegmentSelectListener((index, segment) -> onCameraStreamsControlClicked(segment));

        cameraBroadcastControl = feedView.findViewById(R.id.cameraBroadcastControl);
        // Stays hidden until updateCameraBroadcastControl finds a phone source inside a mission.
        cameraBroadcastControl.setVisibility(View.GONE);
        cameraBroadcastControl.setOnClickListener(v -> onCameraBroadcastControlClicked());

        localParticipantsControl = feedView.findViewById(R.id.localParticipantsControl);
        localParticipantsControl.setOnClickListener(v -> onLocalParticipantControlClicked());

        participantsControl = feedView.findViewById(R.id.participantsControl);
        participantsControl.setOnClickListener(v -> onParticipantsControlClicked());

        // mediaSize holds width then height; rotation is passed as 0 because the surface handles
        // scaling itself.
        mAircraftCameraDisplayBroadcastViewModel.mediaSize.observe(getViewLifecycleOwner(), mediaSize -> {
            surfaceView.onFrameResolutionChanged(mediaSize[0], mediaSize[1], 0);
        });

        // Each display and broadcast flag recomputes the spinner from every flag at once, so the
        // order in which flags change does not matter.
        mAircraftCameraDisplayBroadcastViewModel.displayRequested.observe(getViewLifecycleOwner(), displayRequested -> {
            updateDisplayBroadcastProgress();
        });

        mAircraftCameraDisplayBroadcastViewModel.dataAvailable.observe(getViewLifecycleOwner(), dataAvailable -> {
            updateDisplayBroadcastProgress();
        });

        mAircraftCameraDisplayBroadcastViewModel.broadcastRequested.observe(getViewLifecycleOwner(), broadcastRequested -> {
            updateDisplayBroadcastProgress();
        });

        mAircraftCameraDisplayBroadcastViewModel.dataTimeout.observe(getViewLifecycleOwner(), broadcastTimeout -> {
            updateDisplayBroadcastProgress();
        });

        // A broadcasting change affects both the spinner and the selected state of the chip and
        // the button.
        mAircraftCameraDisplayBroadcastViewModel.broadcasting.observe(getViewLifecycleOwner(), broadcasting -> {
            updateDisplayBroadcastProgress();
            updateBroadcasting();
        });

        mDeviceCameraDisplayBroadcastViewModel.broadcasting.observe(getViewLifecycleOwner(), broadcasting -> {
            updateBroadcasting();
        });

        // A new aircraft camera uri means the shown camera changed, so the segments are rebuilt to
        // move the selection.
        mAircraftCameraDisplayBroadcastViewModel.uri.observe(getViewLifecycleOwner(), url -> {
            updateAvailableCameras();
        });

        mRemoteDisplayViewModel.displayRequested.observe(getViewLifecycleOwner(), displayRequested -> {
            updateDisplayBroadcastProgress();
        });

        mRemoteDisplayViewModel.dataAvailable.observe(getViewLifecycleOwner(), dataAvailable -> {
            updateDisplayBroadcastProgress();
        });

        return feedView;
    }

    private void updateFragmentPortrait() {
        // Looked up again from the layout; the null check lets layouts without this control pass
        // through.
        ParticipantsView participantsControl = (ParticipantsView) feedView.findViewById(R.id.participantsControl);
        if (participantsControl != null) {
            participantsControl.setVisibility(View.GONE);
        }
    }

    private void updateFragmentLandscape() {
    }

    /**
     * A null mission clears the remote participants. Otherwise an observer is added for this
     * mission's participants, and setRemoteParticipants filters what it delivers by the current
     * mission.
     */
    private void setMission(Mission mission) {
        this.mission = mission;

        if (mission == null) {
            setRemoteParticipants(new ArrayList<>());
        } else {
            mParticipantViewModel.getParticipants(mission).observe(getViewLifecycleOwner(), participants -> setRemoteParticipants(participants));
        }

        // Both controls depend on whether a mission exists, so they are refreshed after the field
        // changes.
        updateLocalParticipantControl();
        updateCameraBroadcastControl();
    }

    private void setLocalFlyerSourceList(List<AircraftSource> flyers) {
        // A null list leaves the cache empty, so the chip falls back to the phone state.
        aircraftSourceList.clear();

        if (flyers != null) {
            aircraftSourceList.addAll(flyers);
        }

        updateLocalParticipantControl();
    }

    /**
     * Same copying as the flyer list, plus a refresh of the selection in case the current source
     * is a remote other device listed here.
     */
    private void setOtherDeviceSourceList(List<AircraftSource> flyers) {
        otherDeviceSourceList.clear();

        if (flyers != null) {
            otherDeviceSourceList.addAll(flyers);
        }

        ensureVideoURLUpdated();
        updateLocalParticipantControl();
    }

    /**
     * Names follow list order; an empty list gives an empty array.
     */
    private String[] getOtherDeviceNames() {
        ArrayList<String> names = new ArrayList<String>();

        for (AircraftSource source : otherDeviceSourceList) {
            names.add(source.sourceName);
        }

        return names.toArray(new String[]{});
    }

    /**
     * Without a mission the chip shows "?" and the join icon. With flyers it shows their count and
     * the base-station icon, for example three flyers show "3". Otherwise it shows "1" and the
     * phone icon at 70% scale.
     */
    private void updateLocalParticipantControl() {
        TextView chipText = localParticipantsControl.findViewById(R.id.chipText);
        ImageView chipImage = localParticipantsControl.findViewById(R.id.chipImage);

        // Scale is reset first so that a 0.7 scale from an earlier phone state does not carry over
        // to the other icons.
        chipImage.setScaleX(1.f);
        chipImage.setScaleY(1.f);

        if (mMissionSelectViewModel.getMission().getValue() == null) {
            chipText.setText("?");
            chipImage.setImageResource(R.drawable.chip_mission_join);
        } else if (aircraftSourceList.size() > 0) {
            chipText.setText(String.valueOf(aircraftSourceList.size()));
            chipImage.setImageResource(R.drawable.chip_base_station);
        } else {
            chipText.setText(String.valueOf(1));
            chipImage.setImageResource(R.drawable.chip_phone);
            chipImage.setScaleX(0.7f);
            chipImage.setScaleY(0.7f);
        }
    }

    /**
     * Matches by sourceName with Objects.equals, so two null names also match; the first match
     * wins, and the result is null for a null source or when nothing matches.
     */
    private AircraftSource getAircraftSource(Source source) {
        // find the aircraft source
        if (source == null) {
            return null;
        }

        for (AircraftSource aircraftSource : aircraftSourceList) {
            if (Objects.equals(aircraftSource.sourceName, source.sourceName)) {
                return aircraftSource;
            }
        }

        return null;
    }

    /**
     * method to handle video source switches (local/remote devices and streams in feed)
     */
    private void setVideoSource(Participant videoSource) {
        // Assigned first because each update call below reads this field; updateVideoSource runs
        // first so the display switch starts before the controls are redrawn.
        this.videoSource = videoSource;
        
        updateVideoSource();
        updateAvailableCameras();
        updateParticipantsControl();
        updateCameraBroadcastControl();
    }

    /**
     * The camera list itself is not used. The update runs only when the selected source is a local
     * aircraft; for the phone or remote sources it returns early.
     */
    private void updateLocalCameras(List<AvailableCamera> cameras) {
        if (videoSource == null) {
            return;
        }

        if (videoSource.aircraftSource == null) {
            return;
        }

        if (videoSource.local) {
            updateAvailableCameras();
            updateVideoSource();
        }
    }

    /**
     * Mirror of updateLocalCameras: acts only for a remote source, meaning no aircraftSource and
     * not local.
     */
    private void updateRemoteCameras(List<AvailableCamera> cameras) {
        if (videoSource == null) {
            return;
        }

        if (videoSource.aircraftSource != null) {
            return;
        }

        if (!videoSource.local) {
            updateAvailableCameras();
            updateVideoSource();
        }
    }

    /**
     * Runs only if a renderer was set up; eglRenderer is nulled so the surface callbacks stop
     * forwarding to it.
     */
    private void releaseEglRenderer() {
        if (rootEglBase != null) {
            surfaceView.release();
            eglRenderer = null;

            if (rootEglBase != null) {
                rootEglBase.release();
                rootEglBase = null;
            }
        }
    }

    /**
     * Creates the EGL context and a renderer bound to the holder's current surface once; further
     * calls do nothing until releaseEglRenderer runs.
     */
    private void initializeEglRenderer() {
        if (rootEglBase == null) {
            rootEglBase = EglBase.create();

            eglRenderer = new SurfaceEglRenderer("WebRtcEglRenderer");
            eglRenderer.createEglSurface(surfaceView.getHolder().getSurface());

            surfaceView.init(rootEglBase.getEglBaseContext(), eglRenderer);
        }
    }

    /**
     * Starts the display that fits videoSource on the holder surface, or stops all three displays
     * when there is no source.
     */
    private void updateVideoSource() {
        // Nothing can draw before the surface exists; surfaceCreated calls this method again once
        // it does.
        if (!surfaceCreated) {
            return;
        }

        // Stops nested calls during one update, for example the retry runnable given to the
        // permission prompt.
        if (isUpdatingVideoSource) {
            return;
        }

        if (videoSource == null) {
            mAircraftCameraDisplayBroadcastViewModel.stopDisplay();
            mDeviceCameraDisplayBroadcastViewModel.stopDisplay();
            mRemoteDisplayViewModel.stopDisplay();

            return;
        }

        isUpdatingVideoSource = true;

        // Local aircraft path: the WebRTC renderer is released because the aircraft display draws
        // straight to the holder surface.
        if (videoSource.local && videoSource.aircraftSource != null) {
            releaseEglRenderer();

            //find the camera to display, preferring the current one
            Camera camera = null;

            // The camera list comes from the aircraft LiveData; getValue on aircraft must not be
            // null here.
            List<Camera> flyerCameras = videoSource.aircraftSource.aircraft.getValue().cameras.getValue();
            String cameraUrl = mAircraftCameraDisplayBroadcastViewModel.uri.getValue();

            // Prefers the camera whose url equals the view model's current uri, else the first
            // camera. For example, with cameras A and B and a uri equal to B's url, B is picked;
            // with a null uri, A is picked. With no cameras, camera stays null.
            if (flyerCameras != null && flyerCameras.size() > 0) {
                if (cameraUrl != null) {
                    for (Camera flyerCamera : flyerCameras) {
                        if (cameraUrl.equals(flyerCamera.url.getValue())) {
                            camera = flyerCamera;
                            break;
                        }
                    }
                }

                if (camera == null) {
                    camera = flyerCameras.get(0);
                }
            }

            surfaceView.setEnableHardwareScaler(false);
            surfaceView.invalidate();

            // If the phone camera is broadcasting, that broadcast is switched over to the aircraft
            // camera instead of only starting a display.
            if (mDeviceCameraDisplayBroadcastViewModel.isBroadcasting()) {
                doStopDeviceCameraBroadcast();
                doStartAircraftCameraBroadcast();
            } else {
                mAircraftCameraDisplayBroadcastViewModel.startOrSwitchDisplay(camera, surfaceView.getHolder().getSurface());
            }
        } else if (videoSource.local) {
            releaseEglRenderer();

            surfaceView.setEnableHardwareScaler(false);
            surfaceView.invalidate();

            // When permission is missing, the prompt is shown and the display is skipped; after
            // the grant, the runnable calls this method again.
            if (!promptCameraPermissionIfRequired(() -> updateVideoSource())) {
                mDeviceCameraDisplayBroadcastViewModel.startDisplay(surfaceView.getHolder().getSurface());

                // The display rotation constant gives both the preview orientation and the
                // broadcast orientation.
                int phoneRotation = getActivity().getWindowManager().getDefaultDisplay().getRotation();

                mDeviceCameraDisplayBroadcastViewModel.setDisplayOrientation(getCameraOrientation(phoneRotation));

                updateBroadcastOrientation(phoneRotation);
            }
        } else {
            // Remote path: the stream id is looked up for this source in the current mission, and
            // the WebRTC renderer is set up only when an id exists. startDisplay is still called
            // when the id is null.
            String cameraUrl = mMissionSelectViewModel.getVideoStreamIdForSource(mission, videoSource.source);

            if (cameraUrl != null) {
                surfaceView.setEnableHardwareScaler(false);
                surfaceView.invalidate();

                // webrtc
                initializeEglRenderer();
            }

            mRemoteDisplayViewModel.startDisplay(cameraUrl, surfaceView);
        }

        // Cleared on every path that reaches the end, so the next observer update can run again.
        isUpdatingVideoSource = false;
    }

    private void setRemoteParticipants(Participants participants) {
        // Lists with no mission, or for a mission other than the current one, are dropped, so only
        // the current mission's participants reach the merge.
        if (participants.mission == null) {
            return;
        }

        if (Objects.equals(mission, participants.mission)) {
            setRemoteParticipants(participants.getParticipants());
        }
    }

    private void setRemoteParticipants(List<Participant> participants) {
        // Replaces only the remote half of the merge; the local half comes from
        // setLocalParticipants.
        participantsMerge.setRemoteParticipants(participants);

        updateParticipantsControl();
    }

    private void setLocalParticipants(List<Participant> participants) {
        // Besides updating the merge, it may re-select a remote other device to refresh its URL.
        participantsMerge.setLocalParticipants(participants);

        ensureVideoURLUpdated();
        updateParticipantsControl();
    }

    private void updateParticipantsControl() {
        // The same lock is taken by onParticipantsControlClicked and onSwitchDeviceEvent, which
        // read this list.
        synchronized (participantsMerge) {
            boolean participant1Selected = false;

            // Moves the selected participant, compared by reference, to the front. For example,
            // [P, Q, R] with R selected becomes [R, P, Q] with the first-selected flag true; if it
            // is absent, the order stays and the flag is false.
            if (videoSource != null) {
                for (int i = 0; i < participantsMerge.participants.size(); i++) {
                    if (participantsMerge.participants.get(i) == videoSource) {
                        Participant participant = participantsMerge.participants.remove(i);
                        participantsMerge.participants.add(0, participant);
                        participant1Selected = true;
                        break;
                    }
                }
            }

            participantsControl.setParticipants(participantsMerge.participants);
            participantsControl.setParticipant1Selected(participant1Selected);
        }
    }

    /**
     * The chip is selected while either the aircraft camera or the phone camera broadcasts; the
     * broadcast button follows only the phone camera. Each getValue is unboxed, so these LiveData
     * must hold a value.
     */
    private void updateBroadcasting() {
        // if any device is broadcasting, set the flyer control as selected
        if (mAircraftCameraDisplayBroadcastViewModel.broadcasting.getValue()
                || mDeviceCameraDisplayBroadcastViewModel.broadcasting.getValue()) {
            localParticipantsControl.setSelected(true);
        } else {
            localParticipantsControl.setSelected(false);
        }

        if (mDeviceCameraDisplayBroadcastViewModel.broadcasting.getValue()) {
            cameraBroadcastControl.setSelected(true);
        } else {
            cameraBroadcastControl.setSelected(false);
        }
    }

    private void updateDisplayBroadcastProgress() {
        // True only when the selected source is an aircraft with at least one local camera.
        boolean hasAircraftCamera = videoSource != null
                && videoSource.aircraftSource != null
                && mMissionSelectViewModel.getLocalCameraList(videoSource.aircraftSource).size() > 0;
        // The first matching branch wins. A requested aircraft broadcast or display without
        // aircraft cameras hides the spinner. Otherwise it shows while a requested broadcast has
        // not started, after a data timeout, while an aircraft display waits for data, or while a
        // remote display waits for data.
        if ((mAircraftCameraDisplayBroadcastViewModel.broadcastRequested.getValue()
                || mAircraftCameraDisplayBroadcastViewModel.displayRequested.getValue())
                && !hasAircraftCamera) {
            surfaceViewProgressIndicator.setVisibility(View.GONE);
        } else if ((mAircraftCameraDisplayBroadcastViewModel.broadcastRequested.getValue()
                && !mAircraftCameraDisplayBroadcastViewModel.broadcasting.getValue())
                || mAircraftCameraDisplayBroadcastViewModel.dataTimeout.getValue()) {
            surfaceViewProgressIndicator.setVisibility(View.VISIBLE);
        } else if (mAircraftCameraDisplayBroadcastViewModel.displayRequested.getValue()
                && !mAircraftCameraDisplayBroadcastViewModel.dataAvailable.getValue()) {
            surfaceViewProgressIndicator.setVisibility(View.VISIBLE);
        } else if (mRemoteDisplayViewModel.displayRequested.getValue()
                && !mRemoteDisplayViewModel.dataAvailable.getValue()) {
            surfaceViewProgressIndicator.setVisibility(View.VISIBLE);
        } else {
            surfaceViewProgressIndicator.setVisibility(View.GONE);
        }
    }

    //
    // SurfaceHolder.Callback
    //
    @Override
    public void surfaceCreated(@NonNull SurfaceHolder holder) {
        Log.i(LOG_TAG, "surfaceCreated");

        // Set before updateVideoSource so that call does not return early.
        surfaceCreated = true;

        // Forwarded only while the WebRTC renderer exists, meaning on the remote path.
        if (eglRenderer != null) {
            eglRenderer.surfaceCreated(holder);
        }

        updateVideoSource();

        // The orientation is pushed on every new surface; the broadcast orientation only changes
        // if the rotation bucket changed.
        int phoneRotation = getActivity().getWindowManager().getDefaultDisplay().getRotation();

        mDeviceCameraDisplayBroadcastViewModel.setDisplayOrientation(getCameraOrientation(phoneRotation));

        updateBroadcastOrientation(phoneRotation);
    }

    @Override
    public void surfaceChanged(@NonNull SurfaceHolder holder, int format, int width, int height) {
        Log.i(LOG_TAG, "surfaceChanged");

        // Also marks the surface as ready, in case a change arrives without a prior create.
        surfaceCreated = true;

        if (eglRenderer != null) {
            eglRenderer.surfaceChanged(holder, format, width, height);
        }

        int phoneRotation = getActivity().getWindowManager().getDefaultDisplay().getRotation();

        mDeviceCameraDisplayBroadcastViewModel.setDisplayOrientation(getCameraOrientation(phoneRotation));

        updateBroadcastOrientation(phoneRotation);
    }

    @Override
    public void surfaceDestroyed(@NonNull SurfaceHolder holder) {
        Log.i(LOG_TAG, "surfaceDestroyed");

        // From here until the surface returns, updateVideoSource returns at once.
        surfaceCreated = false;

        if (eglRenderer != null) {
            eglRenderer.surfaceDestroyed(holder);
        }
    }

    // surface view fun
    private void showSurfaceView() {
        // Changes only alpha, leaving the view's visibility and its holder surface as they are.
        if (surfaceView != null) {
            surfaceView.setAlpha(1.0f);
        }
    }

    private void hideSurfaceView() {
        if (surfaceView != null) {
            surfaceView.setAlpha(0.0f);
        }
    }

    /**
     * Rebuilds the camera segments and the status image and text for the current source, and
     * refreshes the spinner first.
     */
    private void updateAvailableCameras() {
        updateDisplayBroadcastProgress();

        // The field is read once; the branches below use this copy.
        final Participant videoSourceMemo = videoSource;
        final String cameraUrl = mAircraftCameraDisplayBroadcastViewModel.uri.getValue();

        // Index of the segment to mark selected; -1 means none.
        final int[] selectedIndex = {-1};

        cameraSegmentControls.clear();

        // No source: empty segments, hidden feed and segment bar, and the "none selected" status.
        if (videoSource == null) {
            cameraStreamsControl.setSegments(cameraSegmentControls, selectedIndex[0]);

            hideSurfaceView();

            cameraStreamsControl.setVisibility(View.GONE);

            surfaceViewStatusImg.setVisibility(View.VISIBLE);

            surfaceViewStatusDesc.setVisibility(View.VISIBLE);
            surfaceViewStatusDesc.setText(R.string.none_selected);

            return;
        }

        // Local aircraft: one segment per camera, selecting the one whose url equals the current
        // uri. For example, a uri matching the second camera gives index 1.
        if (videoSourceMemo.local && videoSourceMemo.aircraftSource != null) {
            List<Camera> localCameraList = mMissionSelectViewModel.getLocalCameraList(videoSourceMemo.aircraftSource);

            for (int i = 0; i < localCameraList.size(); i++) {
                final Camera camera = localCameraList.get(i);
                final String url = camera.url.getValue();

                LocalCameraSegment segmentControl = new LocalCameraSegment(camera);
                cameraSegmentControls.add(segmentControl);

                if (cameraUrl != null && cameraUrl.equals(url)) {
                    selectedIndex[0] = i;
                }
            }

            // With zero cameras, the no-cameras status replaces the feed, while the empty segment
            // bar stays visible.
            if (localCameraList.size() == 0) {
                hideSurfaceView();

                surfaceViewStatusImg.setVisibility(View.VISIBLE);
                surfaceViewStatusImg.setImageResource(R.drawable.no_cameras);
                surfaceViewStatusDesc.setVisibility(View.VISIBLE);
                surfaceViewStatusDesc.setText(R.string.no_cameras);
            } else {
                showSurfaceView();

                surfaceViewStatusImg.setVisibility(View.GONE);
                surfaceViewStatusDesc.setVisibility(View.GONE);
            }

            cameraStreamsControl.setVisibility(View.VISIBLE);
        } else if (videoSourceMemo.local) {
            showSurfaceView();

            surfaceViewStatusImg.setVisibility(View.GONE);
            surfaceViewStatusDesc.setVisibility(View.GONE);
        } else {
            // Remote: one segment per available camera; the last camera reporting that it is
            // streaming becomes selected.
            List<AvailableCamera> availableCameraList = mMissionSelectViewModel.getRemoteCameraList(videoSourceMemo.source);

            for (int i = 0; i < availableCameraList.size(); i++) {
                final AvailableCamera availableCamera = availableCameraList.get(i);

                RemoteCameraSegment segmentControl = new RemoteCameraSegment(availableCamera);
                cameraSegmentControls.add(segmentControl);

                if (availableCamera.isCurrentlyStreaming()) {
                    selectedIndex[0] = i;
                }
            }

            // For an RTMP device, the feed and segments show even when no camera reports
            // streaming.
            if (videoSource.isRTMPDevice()) {
                showSurfaceView();
                cameraStreamsControl.setVisibility(View.VISIBLE);
                surfaceViewStatusImg.setVisibility(View.GONE);
                surfaceViewStatusDesc.setVisibility(View.GONE);
            } else {
                // Otherwise, a source with no streaming camera shows the not-broadcasting status
                // instead of the feed.
                if (selectedIndex[0] == -1) {
                    hideSurfaceView();

                    cameraStreamsControl.setVisibility(View.GONE);

                    surfaceViewStatusImg.setVisibility(View.VISIBLE);
                    surfaceViewStatusImg.setImageResource(R.drawable.source_not_broadcasting);
                    surfaceViewStatusDesc.setVisibility(View.VISIBLE);
                    surfaceViewStatusDesc.setText(R.string.no_broadcast);
                } else {
                    showSurfaceView();
                    cameraStreamsControl.setVisibility(View.VISIBLE);
                    surfaceViewStatusImg.setVisibility(View.GONE);
                    surfaceViewStatusDesc.setVisibility(View.GONE);
                }
            }
        }

        // Every non-empty path ends here; an index of -1 leaves no segment selected.
        cameraStreamsControl.setSegments(cameraSegmentControls, selectedIndex[0]);
    }

    private void onCameraStreamsControlClicked(Segment segment) {
        // Taps on a segment equal to the last one do nothing.
        if (Objects.equals(selectedCameraSegment, segment)) {
            return;
        }

        selectedCameraSegment = segment;

        if (selectedCameraSegment instanceof RemoteCameraSegment) {
            RemoteCameraSegment remoteCameraSegment = (RemoteCameraSegment) selectedCameraSegment;

            // A remote camera is switched through the mission view model; a local one restarts or
            // switches the aircraft display on the holder surface.
            mMissionSelectViewModel.switchCamera(remoteCameraSegment.availableCamera);
        } else if (selectedCameraSegment instanceof LocalCameraSegment) {
            LocalCameraSegment localCameraSegment = (LocalCameraSegment) selectedCameraSegment;

            mAircraftCameraDisplayBroadcastViewModel.startOrSwitchDisplay(localCameraSegment.camera, surfaceView.getHolder().getSurface());

            surfaceView.setEnableHardwareScaler(false);
            surfaceView.invalidate();
        }
    }

    private void updateCameraBroadcastControl() {
        // The button shows only inside a mission while the selected source is the phone: local and
        // without aircraftSource.
        if (mission == null || videoSource == null || videoSource.aircraftSource != null || !videoSource.local) {
            cameraBroadcastControl.setVisibility(View.GONE);
        } else {
            cameraBroadcastControl.setVisibility(View.VISIBLE);
        }
    }

    private void onCameraBroadcastControlClicked() {
        // Acts only while the phone camera display is shown or requested; the button's selected
        // state decides between stop and start.
        if (mDeviceCameraDisplayBroadcastViewModel.displaying.getValue()
                || mDeviceCameraDisplayBroadcastViewModel.displayRequested.getValue()) {
            if (cameraBroadcastControl.isSelected()) {
                doStopDeviceCameraBroadcast();
            } else {
                maybeStartDeviceCameraBroadcast();
            }
        }
    }

    private void maybeStartDeviceCameraBroadcast() {
        // Without camera permission nothing happens; no prompt is shown from here.
        if (!hasCameraPermission()) {
            return;
        }

        // While the aircraft camera broadcasts, the user must confirm first; the phone broadcast
        // starts only on OK.
        if (mAircraftCameraDisplayBroadcastViewModel.broadcasting.getValue()) {
            AndroidAppDef.getAppDef().presentOkCancelMessageDialog(getContext(),
                    getString(R.string.start_camera_broadcast_title),
                    getString(R.string.start_camera_broadcast_msg),
                    selected -> {
                        if (selected) {
                            doStartDeviceCameraBroadcast();
                        }
                    });
        } else {
            doStartDeviceCameraBroadcast();
        }
    }

    private void doStartDeviceCameraBroadcast() {
        // Marks the button selected at once; onDeviceCameraBroadcastRequestResponseEvent later
        // sets it from the real response.
        int phoneRotation = getActivity().getWindowManager().getDefaultDisplay().getRotation();

        int cameraOrientation = getCameraOrientation(phoneRotation);

        updateBroadcastOrientation();

        cameraBroadcastControl.setSelected(true);

        mDeviceCameraDisplayBroadcastViewModel.startDeviceCameraBroadcast(cameraOrientation, new VideoFeedFragmentUserdata());
    }

    private void doStopDeviceCameraBroadcast() {
        // The button is deselected right away without waiting for a response.
        mDeviceCameraDisplayBroadcastViewModel.stopBroadcast();

        cameraBroadcastControl.setSelected(false);
    }

    private void doStartAircraftCameraBroadcast() {
        // Prefers the camera of the last tapped local segment. Otherwise it takes the first camera
        // of the first local participant whose aircraft has cameras; with none, it only logs an
        // error.
        Camera broadcastCamera = null;

        if (selectedCameraSegment instanceof LocalCameraSegment) {
            broadcastCamera = ((LocalCameraSegment) selectedCameraSegment).camera;
        }

        if (broadcastCamera == null) {
            List<Participant> localParticipants = mMissionSelectViewModel.getLocalParticipants().getValue();

            for (Participant participant : localParticipants) {
                if (participant.aircraftSource != null) {
                    if (participant.aircraftSource.aircraft.getValue().cameras.size() > 0) {
                        broadcastCamera = participant.aircraftSource.aircraft.getValue().cameras.get(0);
                        break;
                    }
                }
            }
        }

        if (broadcastCamera != null) {
            // start the broadcast of the currently selected camera
            mAircraftCameraDisplayBroadcastViewModel.startOrSwitchBroadcast(broadcastCamera, new VideoFeedFragmentUserdata());
        } else {
            Log.e(LOG_TAG, "could not find a camera to start broadcasting");
        }
    }

    private void doStopAircraftCameraBroadcast() {
        mAircraftCameraDisplayBroadcastViewModel.stopBroadcast();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Without this, the destroyed view's holder would keep calling into the fragment.
        surfaceView.getHolder().removeCallback(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Both buses deliver the Subscribe handlers below only between onStart and onStop.
        EventBus.getDefault().register(this);
        ViewEventBus.getInstance().register(this);

        // onStop stopped every display, so the current source is started again here.
        updateVideoSource();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops all three displays and releases the renderer; onStart and the next surface
        // creation restart them.
        EventBus.getDefault().unregister(this);
        ViewEventBus.getInstance().unregister(this);

        mAircraftCameraDisplayBroadcastViewModel.stopDisplay();
        mDeviceCameraDisplayBroadcastViewModel.stopDisplay();
        mRemoteDisplayViewModel.stopDisplay();

        releaseEglRenderer();
    }

    private void onLocalParticipantControlClicked() {
        // Without a mission, login and mission picking run in series through the activity. On
        // success each flyer is added without auto-broadcast, each source's sourceReady is awaited
        // with a limit of 5000, and then the dialog opens. Activities of other types do nothing.
        if (mission == null) {
            // Automatically connect on demand
            FragmentActivity activity = getActivity();

            if (activity instanceof AuthenticatedActivity) {
                AuthenticatedActivity authenticatedActivity = (AuthenticatedActivity) activity;

                final FCExecute execute = new FCExecute();
                // Stop-on-error keeps a failed login from going on to mission picking.
                execute.setStopOnError();

                authenticatedActivity.maybeCancelPreviousAttempt();

                execute.setValue(authenticatedActivity.loggedIn, true)
                        .setValue(authenticatedActivity.missionPicked, true)
                        .executeInSerial(new FCExecute.CompletionListener() {
                            @Override
                            public void completed(boolean success, ArrayList<FCExecuteTask> completedTasks) {
                                if (success) {
                                    FCExecute execute = new FCExecute();

                                    for (AircraftSource source : aircraftSourceList) {
                                        mMissionSelectViewModel.addParticipant(source);
                                        mMissionSelectViewModel.doNotAutoStartBroadcastingForSource(source);

                                        execute.waitUntil(source.sourceReady, 5000);
                                    }

                                    // The waits queued in the loop run one after another; with no
                                    // flyers the list is empty and the dialog follows directly.
                                    execute.executeInSerial((success1, completedTasks1) -> {
                                        if (success1) {
                                            showLocalParticipantsDialog();
                                        }
                                    });
                                }
                            }
                        });
            }
        } else {
            showLocalParticipantsDialog();
        }
    }

    /**
     * Chooses between two dialogs. With no flyers and no other devices, the phone dialog opens and
     * allows adding the phone only if it has not joined yet. Otherwise the action dialog opens
     * with flags computed below.
     */
    private void showLocalParticipantsDialog() {
        List<Participant> participantList = new ArrayList<Participant>();

        participantsMerge.getLocalParticipants(participantList);

        if (aircraftSourceList.size() == 0 && participantsMerge.getOtherDeviceParticipantCount() == 0) {
            final boolean canAddLocal = !mMissionSelectViewModel.isJoinedPhoneSource();

            MissionActionPhoneSelectDialogFragment.newInstance(getResources().getString(R.string.mission_actions_title),
                    null,
                    canAddLocal,
                    getOtherDeviceNames())
                    .show(getFragmentManager(), "missionActionPhoneSelect");
        } else {
            // Adding local is offered when no local participants exist and the phone has not
            // joined; streaming local is offered when not adding, nothing is broadcasting, and
            // some local aircraft has cameras.
            boolean addLocal = participantList.size() == 0 && !mMissionSelectViewModel.isJoinedPhoneSource();
            boolean streamLocal = !addLocal && !mAircraftCameraDisplayBroadcastViewModel.isBroadcastingAnyUrl()
                    && !mDeviceCameraDisplayBroadcastViewModel.isBroadcasting();

            if (streamLocal) {
                streamLocal = false;

                for (Participant participant : participantList) {
                    if (participant.aircraftSource != null) {
                        if (participant.aircraftSource.aircraft.getValue().cameras.size() > 0) {
                            streamLocal = true;
                            break;
                        }
                    }
                }
            }

            // Stopping is offered whenever the aircraft camera broadcasts any url; the description
            // covers both stream cases.
            boolean stopStream = mAircraftCameraDisplayBroadcastViewModel.isBroadcastingAnyUrl();

            String title = getResources().getString(R.string.mission_actions_title);
            String description = null;

            if (addLocal) {
                description = getResources().getString(R.string.mission_actions_desc_add_local);
            } else if (streamLocal || stopStream) {
                description = getResources().getString(R.string.mission_actions_desc_selected_local);
            }

            // Defaults used when no source is selected: empty name and url, not an other device.
            String participantName = "";
            boolean localOtherDevice = false;
            String cameraUrl = "";

            if (videoSource != null) {
                // A current source that is a local other device shows its display name and the
                // current aircraft uri.
                localOtherDevice = videoSource.isOtherDevice() && videoSource.local;

                participantName = videoSource.getDisplayName();
                cameraUrl = mAircraftCameraDisplayBroadcastViewModel.uri.getValue();
            }

            MissionActionSelectDialogFragment.newInstance(title,
                    description,
                    addLocal,
                    streamLocal,
                    stopStream,
                    participantName,
                    localOtherDevice,
                    cameraUrl,
                    getOtherDeviceNames())
                    .show(getFragmentManager(), "missionActionSelect");
        }
    }

    private void onParticipantsControlClicked() {
        // Builds three parallel arrays in the current merged order, which puts the selected
        // participant first; index i in each describes the same participant.
        synchronized (participantsMerge) {
            if (participantsMerge.participants.size() <= 0) {
                return;
            }

            boolean[] drones = new boolean[participantsMerge.participants.size()];
            String[] names = new String[participantsMerge.participants.size()];
            boolean[] local = new boolean[participantsMerge.participants.size()];

            for (int i = 0; i < participantsMerge.participants.size(); i++) {
                Participant participant = participantsMerge.participants.get(i);

                drones[i] = participant.isLocalAircraft() || participant.isRemoteAircraft();
                names[i] = participant.getDisplayName();
                local[i] = participant.local;
            }

            MissionSwitchSelectDialogFragment.newInstance(drones, names, local).show(getFragmentManager(), "missionSwitchSelect");
        }
    }

    private int getCameraOrientation(int phoneRotation) {
        // Reads the sensor info of camera 0 and combines it with the display rotation to get the
        // camera orientation.
        android.hardware.Camera.CameraInfo info = new android.hardware.Camera.CameraInfo();
        android.hardware.Camera.getCameraInfo(0, info);
        int cameraOrientation = OrientationUtils.getDeviceCameraOrientation(info, phoneRotation);
        return cameraOrientation;
    }

    //
    // Video feed events
    //
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onStartBroadcastingEvent(StartBroadcastingEvent event) {
        // Starts only on a validated network; otherwise the user is told there is no network.
        if (mNetworkViewModel.hasValidatedNetwork()) {
            doStartAircraftCameraBroadcast();
        } else {
            AndroidAppDef.notifyNoNetwork(getContext());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onStopBroadcastingEvent(StopBroadcastingEvent event) {
        doStopAircraftCameraBroadcast();
    }

    //
    // add/remove drones/phones
    //
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAddAllDevicesEvent(AddAllDevicesEvent event) {
        // Each flyer is added with auto-start broadcasting, then the phone is added; with no
        // flyers only the phone is added and userAddedParticipants stays as it was.
        if (mNetworkViewModel.hasValidatedNetwork()) {
            for (AircraftSource source : aircraftSourceList) {
                userAddedParticipants = true;

                mMissionSelectViewModel.addParticipant(source);
                mMissionSelectViewModel.doAutoStartBroadcastingForSource(source);
            }

            mMissionSelectViewModel.addPhoneParticipant();
        } else {
            AndroidAppDef.notifyNoNetwork(this.getContext());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAddRemovePhoneEvent(AddRemovePhoneEvent event) {
        if (mNetworkViewModel.hasValidatedNetwork()) {
            // event.join chooses between adding and removing the phone.
            if (event.join) {
                userAddedParticipants = true;
                mMissionSelectViewModel.addPhoneParticipant();
            } else {
                mMissionSelectViewModel.removePhoneParticipant();
            }
        } else {
            AndroidAppDef.notifyNoNetwork(this.getContext());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAddOtherDeviceEvent(AddOtherDeviceEvent event) {
        if (mNetworkViewModel.hasValidatedNetwork()) {
            userAddedParticipants = true;

            // The device is registered first so that the lookup by name can find it; the display
            // then switches to it if nothing is selected or the selection has the same name.
            mOtherSourceListViewModel.addOtherDevice(event.deviceName, event.deviceURL);
            AircraftSource source = mOtherSourceListViewModel.getOtherDeviceSourceWithName(event.deviceName);

            mMissionSelectViewModel.addOtherParticipant(source);
            mMissionSelectViewModel.doAutoStartBroadcastingForSource(source);

            ensureVideoURLUpdated(event.deviceName);
        } else {
            AndroidAppDef.notifyNoNetwork(this.getContext());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onForgetOtherDeviceEvent(ForgetOtherDeviceEvent event) {
        // Removal targets the current video source when it is a local other device; it does not
        // compare that source's name with event.deviceName.
        mOtherSourceListViewModel.forgetOtherDevice(event.deviceName);

        //if the current video source is a local other device, remove it from the mission
        if (videoSource != null && videoSource.isLocalOtherDevice()) {
            mMissionSelectViewModel.removeOtherParticipant(videoSource.aircraftSource);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAddDevicesEvent(AddDevicesEvent event) {
        if (mNetworkViewModel.hasValidatedNetwork()) {
            // Id 0 stands for the phone; any other id is the hashCode of a source, looked for
            // among the flyers and then among the other devices. For example, a selected entry
            // whose id equals a flyer's hashCode adds that flyer with auto-start, and an
            // unselected one removes it.
            for (ParticipantSelectParcelable participantSelect : event.list) {
                if (participantSelect.id != 0) {
                    //aircraft source id
                    for (AircraftSource source : aircraftSourceList) {
                        if (source.hashCode() == participantSelect.id) {
                            if (participantSelect.selected) {
                                userAddedParticipants = true;
                                mMissionSelectViewModel.addParticipant(source);
                                mMissionSelectViewModel.doAutoStartBroadcastingForSource(source);
                            } else {
                                mMissionSelectViewModel.removeParticipant(source);
                            }

                            break;
                        }
                    }

                    for (AircraftSource source : otherDeviceSourceList) {
                        if (source.hashCode() == participantSelect.id) {
                            if (participantSelect.selected) {
                                userAddedParticipants = true;
                                mMissionSelectViewModel.addOtherParticipant(source);
                                mMissionSelectViewModel.doAutoStartBroadcastingForSource(source);
                            } else {
                                mMissionSelectViewModel.removeOtherParticipant(source);
                            }

                            break;
                        }
                    }
                } else {
                    if (participantSelect.selected) {
                        userAddedParticipants = true;
                        mMissionSelectViewModel.addPhoneParticipant();
                    } else {
                        mMissionSelectViewModel.removePhoneParticipant();
                    }
                }
            }
        } else {
            AndroidAppDef.notifyNoNetwork(this.getContext());
        }
    }

    private void ensureVideoURLUpdated(String deviceName) {
        // Switches to the named device when nothing is selected or the current source has that
        // name; getSourceName must not return null here.
        if (videoSource == null ||
                (videoSource != null && videoSource.getSourceName().equals(deviceName))) {
            onSwitchDeviceEvent(new SwitchDeviceEvent(deviceName));
        }
    }

    private void ensureVideoURLUpdated() {
        //re-select a remote other device video source when it is in the other devices list, so its video URL is refreshed
        if (videoSource != null && videoSource.isRemoteOtherDevice()) {
            String name = videoSource.getSourceName();

            // The loop does not break, so repeated names trigger repeated switches.
            for (AircraftSource source : mOtherSourceListViewModel.getOtherDevicesList().getValue()) {
                if (name.equals(source.sourceName)) {
                    onSwitchDeviceEvent(new SwitchDeviceEvent(name));
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSelectDevicesEvent(SelectDevicesEvent event) {
        if (mNetworkViewModel.hasValidatedNetwork()) {
            // Phone first with id 0, then flyers, then other devices, with ids set to hashCode as
            // onAddDevicesEvent expects. The last flag tells whether each one has joined; the
            // capacity leaves out other devices, and the list grows as needed.
            int droneCount = aircraftSourceList.size();

            ArrayList<ParticipantSelectParcelable> list = new ArrayList<>(droneCount + 1);

            list.add(new ParticipantSelectParcelable(0, mMissionSelectViewModel.getCurrentUser().displayName, false, false, mMissionSelectViewModel.isJoinedPhoneSource()));

            for (AircraftSource source : aircraftSourceList) {
                list.add(new ParticipantSelectParcelable(source.hashCode(), source.aircraft.getValue().name.getValue(), true, false, mMissionSelectViewModel.isJoinedAircraftSource(source)));
            }

            for (AircraftSource source : otherDeviceSourceList) {
                list.add(new ParticipantSelectParcelable(source.hashCode(), source.aircraft.getValue().name.getValue(), true, true, mMissionSelectViewModel.isJoinedAircraftSource(source)));
            }

            MissionParticipantSelectDialogFragment.newInstance(list).show(getFragmentManager(), "participantSelect");
        } else {
            AndroidAppDef.notifyNoNetwork(this.getContext());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSwitchDeviceEvent(SwitchDeviceEvent event) {
        // The first participant whose display name equals the event name becomes the video source
        // through the view model, and that value returns through the setVideoSource observer. An
        // empty list does nothing.
        synchronized (participantsMerge) {
            if (participantsMerge.participants.size() <= 0) {
                return;
            }

            for (int i = 0; i < participantsMerge.participants.size(); i++) {
                Participant participant = participantsMerge.participants.get(i);

                if (Objects.equals(participant.getDisplayName(), event.getName())) {
                    mMissionSelectViewModel.setVideoSource(participant);
                    break;
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceCameraBroadcastRequestResponseEvent(DeviceCameraBroadcastRequestResponseEvent event) {
        // toRes gives a string id or -1 for no message; the button stays selected only when the
        // response is OK.
        boolean isSuccess = event.getRes() == BroadcastResponse.OK;

        int stringId = DisplayBroadcastViewModel.toRes(event.getRes());
        if (stringId != -1) {
            String msg = getContext().getString(stringId);
            ViewEventBus.getDefault().post(new SnackBarEvent(msg));
        }

        cameraBroadcastControl.setSelected(isSuccess);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAircraftCameraBroadcastRequestResponseEvent(AircraftCameraBroadcastRequestResponseEvent event) {
        // Only a snack bar message is shown; the broadcast state itself comes from the
        // broadcasting observer.
        int stringId = DisplayBroadcastViewModel.toRes(event.getRes());

        if (stringId != -1) {
            String msg = getContext().getString(stringId);
            ViewEventBus.getDefault().post(new SnackBarEvent(msg));
        }
    }


    //
    // Util methods
    //
    private void updateBroadcastOrientation() {
        // Convenience overload that reads the current display rotation.
        int phoneRotation = getActivity().getWindowManager().getDefaultDisplay().getRotation();

        updateBroadcastOrientation(phoneRotation);
    }

    /**
     * Maps the display rotation, in degrees, to a 0/90/180/270 bucket: 0–44 and 315 and up give 0, 45–134 give 90,
     * 135–224 give 180, anything else gives 270. A value of -1 means unknown and changes nothing.
     */
    private void updateBroadcastOrientation(int phoneRotation) {
        if (phoneRotation == -1) {
            return;
        }

        int degreesForRotation = 0;

        // Display rotation constants step by a quarter turn.
        phoneRotation = phoneRotation * 90;

        // For example, constant 1 becomes 90 and falls in bucket 90, constant 2 gives 180,
        // constant 3 gives 270 through the final else, and 0 gives 0.
        if (phoneRotation >= 0 && phoneRotation < 45) {
            degreesForRotation = 0;
        } else if (phoneRotation >= 315) {
            degreesForRotation = 0;
        } else if (phoneRotation >= 45 && phoneRotation < 135) {
            degreesForRotation = 90;
        } else if (phoneRotation >= 135 && phoneRotation < 225) {
            degreesForRotation = 180;
        } else {
            degreesForRotation = 270;
        }

        // Sends only when the bucket changes. For example, bucket 90 with camera orientation 270
        // gives 360 % 360 = 0.
        if (lastRotation != degreesForRotation) {
            lastRotation = degreesForRotation;

            // The camera orientation is taken from a fresh rotation reading, not from the
            // argument.
            int cameraOrientation = getCameraOrientation(getActivity().getWindowManager().getDefaultDisplay().getRotation());

            degreesForRotation = degreesForRotation + cameraOrientation;
            degreesForRotation = degreesForRotation % 360;

            mDeviceCameraDisplayBroadcastViewModel.setBroadcastOrientation(degreesForRotation);
        }
    }

    private static class LocalCameraSegment extends Segment {
        public final Camera camera;

        public LocalCameraSegment(Camera camera) {
            // Labelled with the camera's display name at creation; later name changes do not
            // relabel it.
            super(camera.displayCameraName.getValue());

            this.camera = camera;
        }
    }

    private static class RemoteCameraSegment extends Segment {
        public final AvailableCamera availableCamera;

        public RemoteCameraSegment(AvailableCamera availableCamera) {
            // The remote name is converted to a display name by CameraUtils before it becomes the
            // label.
            super(CameraUtils.getDisplayCameraNameFromCameraName(availableCamera.getDisplayName()));

            this.availableCamera = availableCamera;
        }
    }

    // permissions & dexter stuff
    private boolean hasCameraPermission() {
        return PermissionUtil.hasPermission(getActivity(), Manifest.permission.CAMERA);
    }

    /**
     * Returns true when a prompt was started, telling the caller to stop; onGranted runs later if
     * access is granted.
     */
    private boolean promptCameraPermissionIfRequired(Runnable onGranted) {
        if (!hasCameraPermission()) {
            promptCameraPermission(new CameraPermissionListener(onGranted));
            return true;
        }

        return false;
    }

    private void promptCameraPermission(CameraPermissionListener cameraPermissionListener) {
        // onSameThread makes Dexter deliver the listener callbacks on the calling thread; errors
        // are only logged.
        Dexter
                .withActivity(getActivity())
                .withPermissions(Manifest.permission.CAMERA)
                .withListener(cameraPermissionListener)
                .withErrorListener(error -> Log.d(LOG_TAG, "DexterError: " + error))
                .onSameThread()
                .check();
    }

    /**
     * Runs the retry after a grant and shows the rationale when asked; a denial triggers nothing.
     */
    private class CameraPermissionListener implements MultiplePermissionsListener {
        private final Runnable onGranted;

        private CameraPermissionListener(Runnable onGranted) {
            this.onGranted = onGranted;
        }

        @Override
        public void onPermissionsChecked(MultiplePermissionsReport report) {
            if (report.areAllPermissionsGranted()) {
                Log.i(LOG_TAG, "Location permissions granted");

                // The retry runs 1000 ms later on the handler; a null runnable is skipped.
                mHandler.postDelayed(() -> {
                    if (onGranted != null) {
                        onGranted.run();
                    }
                }, 1000);
            }
        }

        @Override
        public void onPermissionRationaleShouldBeShown(List<PermissionRequest> list, PermissionToken token) {
            // notify the user why this permission is required
            String details = getResources().getString(R.string.permission_location_broadcast_reason);
            // Cancelling the rationale cancels the request; otherwise the request continues to the
            // system prompt.
            PermissionUtil.showPermissionRational(getActivity(), details, cancelled -> {
                if (cancelled) {
                    token.cancelPermissionRequest();
                } else {
                    token.continuePermissionRequest();
                }
            });
        }
    }
}
