/*
 * Mirrors the active mission's state for the mission-select UI and forwards user actions to the
 * SourceStreamManager singleton. State arrives through sticky ActiveMissionEvents on the EventBus:
 * each event is unpacked into fresh lists, and a LiveData is only updated when its value differs.
 * Repository version counters are exposed through FCVMProperty wrappers. Actions that join or
 * leave sources first check for an active mission, then republish the participant store's contents
 * into localParticipants. The constructor registers with the EventBus and onCleared unregisters,
 * so the ViewModel must be cleared to stop receiving events.
 */
package com.zaldania.aeryonconnect.viewmodels;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.zaldania.ads.model.AvailableCamera;
import com.zaldania.aeryonconnect.datasources.LocationProvider;
import com.zaldania.aeryonconnect.managers.SourceStreamManager;
import com.zaldania.aeryonconnect.managers.entities.AircraftSource;
import com.zaldania.aeryonconnect.managers.entities.Camera;
import com.zaldania.aeryonconnect.managers.entities.Marker;
import com.zaldania.aeryonconnect.managers.entities.Mission;
import com.zaldania.aeryonconnect.managers.entities.Participant;
import com.zaldania.aeryonconnect.managers.entities.Source;
import com.zaldania.aeryonconnect.managers.entities.Stream;
import com.zaldania.aeryonconnect.managers.entities.User;
import com.zaldania.aeryonconnect.managers.entities.UserAvatar;
import com.zaldania.aeryonconnect.managers.events.ActiveMissionEvent;
import com.zaldania.aeryonconnect.repositories.MissionsRepository;
import com.zaldania.aeryonconnect.repositories.UsersRepository;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MissionSelectViewModel extends FCViewModel {
    private final UsersRepository usersRepository;
    private final MissionsRepository missionsRepository;

    private MutableLiveData<Mission> mission;
    private MutableLiveData<Participant> videoSource;
    private MutableLiveData<List<Participant>> localParticipants;
    private MutableLiveData<List<AircraftSource>> aircraftSourceJoinedMission;
    private MutableLiveData<List<AircraftSource>> aircraftSourceProvidingTelemetry;
    private MutableLiveData<Boolean> phoneProvidingTelemetry;
    private MutableLiveData<List<AvailableCamera>> remoteCameras;
    private MutableLiveData<List<AvailableCamera>> localCameras;
    private MutableLiveData<List<Marker>> remoteMarkers;

    /**
     * Each version property wraps the repository counter of the same name and is read by observers
     * through getLiveData.
     */
    private FCVMProperty<Integer> missionVersion;
    private FCVMProperty<Integer> sourceVersion;
    private FCVMProperty<Integer> streamVersion;

    public MissionSelectViewModel() {
        super();

        usersRepository = SourceStreamManager.getInstance().getUsersRepository();

        missionsRepository = SourceStreamManager.getInstance().getMissionsRepository();

        mission = new MutableLiveData<>();
        videoSource = new MutableLiveData<>();
        localParticipants = new MutableLiveData<>();

        aircraftSourceJoinedMission = new MutableLiveData<>();
        aircraftSourceJoinedMission.setValue(new ArrayList<>());

        aircraftSourceProvidingTelemetry = new MutableLiveData<>();
        aircraftSourceProvidingTelemetry.setValue(new ArrayList<>());

        phoneProvidingTelemetry = new MutableLiveData<>();
        phoneProvidingTelemetry.setValue(false);

        remoteCameras = new MutableLiveData<>();
        remoteCameras.setValue(new ArrayList<>());
        localCameras = new MutableLiveData<>();
        localCameras.setValue(new ArrayList<>());
        remoteMarkers = new MutableLiveData<>();
        remoteMarkers.setValue(new ArrayList<>());

        missionVersion = new FCVMProperty<>(this, missionsRepository.missionVersion);
        sourceVersion = new FCVMProperty<>(this, missionsRepository.sourceVersion);
        streamVersion = new FCVMProperty<>(this, missionsRepository.streamVersion);

        // The subscription is sticky, so the latest ActiveMissionEvent already posted is delivered
        // right at registration. This fills every field without waiting for a new event.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onCleared() {
        super.onCleared();

        EventBus.getDefault().unregister(this);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onActiveMissionEvent(ActiveMissionEvent event) {
        if (!Objects.equals(event.mission, mission.getValue())) {
            mission.setValue(event.mission);
        }

        List<Participant> participantList = SourceStreamManager.getInstance().getParticipantStore().get();
        if (!Objects.equals(participantList, localParticipants.getValue())) {
            // These two use postValue, so the new value arrives on a later main-loop pass rather
            // than inside this call.
            localParticipants.postValue(participantList);
        }

        Participant localVideoSource = SourceStreamManager.getInstance().getParticipantStore().getVideoSource();
        if (!Objects.equals(localVideoSource, videoSource.getValue())) {
            videoSource.postValue(localVideoSource);
        }

        ArrayList<AircraftSource> aircraftSourceJoinedMissionList = new ArrayList<>();
        // The event fills a caller-supplied list, so a new ArrayList is made per event. The stored
        // list is never mutated in place.
        event.getAircraftSourceJoined(aircraftSourceJoinedMissionList);
        if (!Objects.equals(aircraftSourceJoinedMission.getValue(), aircraftSourceJoinedMissionList)) {
            aircraftSourceJoinedMission.setValue(aircraftSourceJoinedMissionList);
        }

        ArrayList<AircraftSource> aircraftSourceProvidingTelemetryList = new ArrayList<>();
        event.getAircraftSourceProvidingTelemetry(aircraftSourceProvidingTelemetryList);
        if (!Objects.equals(aircraftSourceProvidingTelemetry.getValue(), aircraftSourceProvidingTelemetryList)) {
            aircraftSourceProvidingTelemetry.setValue(aircraftSourceProvidingTelemetryList);
        }

        // The flag starts as false in the constructor, so the first comparison never sees null.
        if (!Objects.equals(phoneProvidingTelemetry.getValue(), event.isPhoneProvidingTelemetry())) {
            phoneProvidingTelemetry.setValue(event.isPhoneProvidingTelemetry());
        }

        ArrayList<AvailableCamera> localCameraList = new ArrayList<>();
        event.getLocalCameras(localCameraList);
        if (!Objects.equals(localCameras.getValue(), localCameraList)) {
            localCameras.setValue(localCameraList);
        }

        ArrayList<AvailableCamera> remoteCameraList = new ArrayList<>();
        event.getRemoteCameras(remoteCameraList);
        if (!Objects.equals(remoteCameras.getValue(), remoteCameraList)) {
            remoteCameras.setValue(remoteCameraList);
        }

        ArrayList<Marker> markers = new ArrayList<>();
        event.getRemoteMarkers(markers);
        if (!Objects.equals(remoteMarkers.getValue(), markers)) {
            remoteMarkers.setValue(markers);
        }
    }

    public void reset() {
        // Clearing the mission goes through the manager only. The mission LiveData changes only
        // when onActiveMissionEvent later delivers a new mission.
        setMission(null);
    }

    public void setMission(Mission m) {
        SourceStreamManager.getInstance().setMission(m);
    }

    public LiveData<Mission> getMission() {
        return mission;
    }

    public LiveData<Integer> getMissionsVersion() {
        return missionVersion.getLiveData();
    }

    public LiveData<Integer> getSourcesVersion() {
        return sourceVersion.getLiveData();
    }

    public LiveData<Integer> getStreamsVersion() {
        return streamVersion.getLiveData();
    }

    public void setVideoSource(Participant participant) {
        // The store is updated first and the LiveData second, so observers reading the store see
        // the new source.
        SourceStreamManager.getInstance().getParticipantStore().setVideoSource(participant);

        // Also set the value on the live data so observers are refreshed.
        videoSource.setValue(participant);

        // For remote sources, select a camera so the video feed starts playing.
        if (participant != null && !participant.local) {
            // Example: with remote cameras [A idle, B streaming], B is chosen. With [A idle, C
            // idle], A is chosen. With no cameras, nothing is switched. Local participants are
            // never switched here.
            List<AvailableCamera> remoteCameras = getRemoteCameraList(participant.source);

            // Try and find a camera currently streaming first
            for (AvailableCamera camera : remoteCameras) {
                if (camera.isCurrentlyStreaming()) {
                    switchCamera(camera);
                    return;
                }
            }

            // Next just use the first remote camera
            if (remoteCameras.size() > 0) {
                switchCamera(remoteCameras.get(0));
            }
        }
    }

    public LiveData<Participant> getVideoSource() {
        return videoSource;
    }

    public LiveData<List<Participant>> getLocalParticipants() {
        return localParticipants;
    }

    public LiveData<List<AircraftSource>> getAircraftSourceJoinedMission() {
        return aircraftSourceJoinedMission;
    }

    public LiveData<List<AircraftSource>> getAircraftSourceProvidingTelemetry() {
        return aircraftSourceProvidingTelemetry;
    }

    public LiveData<Boolean> getPhoneProvidingTelemetry() {
        return phoneProvidingTelemetry;
    }

    public LiveData<List<AvailableCamera>> getLocalCameras() {
        return localCameras;
    }

    public LiveData<List<AvailableCamera>> getRemoteCameras() {
        return remoteCameras;
    }

    public LiveData<List<Marker>> getRemoteMarkers() {
        return remoteMarkers;
    }

    public List<Source> getSources(Mission mission) {
        return SourceStreamManager.getInstance().getMissionsRepository().getSourcesList(mission);
    }

    public Source getSourceByName(Mission mission, String sourceName) {
        return SourceStreamManager.getInstance().getMissionsRepository().getSourceByName(mission, sourceName);
    }

    public List<Stream> getStreams(Source source) {
        return SourceStreamManager.getInstance().getMissionsRepository().getStreamsList(source);
    }

    public List<Stream> getStreams(Mission mission) {
        return SourceStreamManager.getInstance().getMissionsRepository().getStreamsList(mission);
    }

    public List<Stream> getStreams(Mission mission, String...streamIds) {
        return SourceStreamManager.getInstance().getMissionsRepository().getStreamsList(mission, streamIds);
    }

    public String getVideoStreamIdForSource(Mission mission, Source source) {
        // The manager looks up the stream by the source id's string form.
        return SourceStreamManager.getInstance().getVideoStreamIdForSourceId(mission, source.sourceId.toString());
    }

    public List<AvailableCamera> getRemoteCameraList(Source source) {
        return SourceStreamManager.getInstance().getRemoteCameraList(source);
    }

    public List<Camera> getLocalCameraList(AircraftSource aircraftSource) {
        return SourceStreamManager.getInstance().getLocalCameraList(aircraftSource);
    }

    public List<AvailableCamera> getAvailableCamerasForSource(String sourceName) {
        return SourceStreamManager.getInstance().getAvailableCamerasForSource(sourceName);
    }

    public boolean isJoinedAircraftSource(AircraftSource aircraftSource) {
        // Without an active mission this answers false rather than asking the manager.
        Mission activeMission = getMission().getValue();
        if (activeMission == null) {
            return false;
        }

        return SourceStreamManager.getInstance().isJoinedAircraftSource(activeMission, aircraftSource);
    }

    public boolean isJoinedPhoneSource() {
        Mission activeMission = getMission().getValue();
        if (activeMission == null) {
            return false;
        }

        return SourceStreamManager.getInstance().isPhoneJoined();
    }

    public boolean isJoinedPhoneTelemetry() {
        Mission activeMission = getMission().getValue();
        if (activeMission == null) {
            return false;
        }

        return SourceStreamManager.getInstance().isPhoneLocationEnabled();
    }

    /**
     * value true joins telemetry for the source and false leaves it. Without an active mission the
     * call does nothing.
     */
    public void joinAircraftSourceTelemetry(AircraftSource aircraftSource, boolean value) {
        Mission activeMission = getMission().getValue();
        if (activeMission == null) {
            return;
        }

        if (value) {
            SourceStreamManager.getInstance().joinAircraftSourceTelemetry(activeMission, aircraftSource);
        } else {
            SourceStreamManager.getInstance().leaveAircraftSourceTelemetry(activeMission, aircraftSource);
        }
    }

    public void joinAircraftSourceImages(AircraftSource aircraftSource, boolean value) {
        Mission activeMission = getMission().getValue();
        if (activeMission == null) {
            return;
        }

        if (value) {
            SourceStreamManager.getInstance().joinAircraftSourceImages(activeMission, aircraftSource);
        } else {
            SourceStreamManager.getInstance().leaveAircraftSourceImages(activeMission, aircraftSource);
        }
    }

    public boolean isJoinedAircraftSourceTelemetry(AircraftSource aircraftSource) {
        return SourceStreamManager.getInstance().isJoinedAircraftSourceTelemetry(aircraftSource);
    }

    public boolean isJoinedAircraftSourceImages(AircraftSource aircraftSource) {
        return SourceStreamManager.getInstance().isJoinedAircraftSourceImages(aircraftSource);
    }

    /**
     * With no active mission this returns true, so addParticipant still adds the source locally.
     * With a mission, the manager's join result decides.
     */
    private boolean joinAircraftSource(AircraftSource aircraftSource) {
        Mission activeMission = getMission().getValue();
        if (activeMission == null) {
            return true;
        }

        return SourceStreamManager.getInstance().joinAircraftSource(activeMission, aircraftSource);
    }

    private boolean leaveAircraftSource(AircraftSource aircraftSource) {
        Mission activeMission = getMission().getValue();
        if (activeMission == null) {
            return true;
        }

        return SourceStreamManager.getInstance().leaveAircraftSource(activeMission, aircraftSource);
    }

    /**
     * With no mission the result is true, so callers update local state. Otherwise it returns the
     * manager's result.
     */
    private boolean joinOtherSource(AircraftSource source) {
        Mission activeMission = getMission().getValue();
        if (activeMission == null) {
            // Handled below
        } else {
            if (!SourceStreamManager.getInstance().joinOtherSource(activeMission, source)) {
                return false;
            }
        }

        return true;
    }

    private boolean leaveOtherSource(AircraftSource source) {
        Mission activeMission = getMission().getValue();
        if (activeMission == null) {
            // Handled below
        } else {
            if (!SourceStreamManager.getInstance().leaveOtherSource(activeMission, source)) {
                return false;
            }
        }

        return true;
    }

    public void addOtherParticipant(AircraftSource aircraftSource) {
        SourceStreamManager sourceStreamManager = SourceStreamManager.getInstance();

        // The participant is added only when joining succeeded, or when there is no active
        // mission.
        if (joinOtherSource(aircraftSource)) {
            sourceStreamManager.addAircraftSourceParticipant(aircraftSource);
        }
    }

    public void doNotAutoStartBroadcastingForSource(AircraftSource aircraftSource) {
        SourceStreamManager.getInstance().doNotAutoStartBroadcastForSource(aircraftSource);
    }

    public void doAutoStartBroadcastingForSource(AircraftSource aircraftSource) {
        SourceStreamManager.getInstance().doAutoStartBroadcastForSource(aircraftSource);
    }

    public void addParticipant(AircraftSource aircraftSource) {
        SourceStreamManager sourceStreamManager = SourceStreamManager.getInstance();

        if (joinAircraftSource(aircraftSource)) {
            sourceStreamManager.addAircraftSourceParticipant(aircraftSource);
        }
    }

    public void removeParticipant(AircraftSource aircraftSource) {
        if (leaveAircraftSource(aircraftSource)) {
            removeAircraftSourceParticipantImpl(aircraftSource);
        }
    }

    public void removeOtherParticipant(AircraftSource aircraftSource) {
        if (leaveOtherSource(aircraftSource)) {
            removeAircraftSourceParticipantImpl(aircraftSource);
        }
    }

    /**
     * The source argument is not used. It republishes the participant store's current contents, on
     * the assumption that the manager has already removed the source.
     */
    private void removeAircraftSourceParticipantImpl(AircraftSource aircraftSource) {
        localParticipants.postValue(SourceStreamManager.getInstance().getParticipantStore().get());
    }

    public User getCurrentUser() {
        return usersRepository.currentUser.getValue();
    }

    public UserAvatar getCurrentUserAvatar() {
        return usersRepository.currentUserAvatar.getValue();
    }

    public void addPhoneParticipant() {
        // With a mission, the phone is added locally only if the manager's join succeeds. Without
        // one, it is added locally at once.
        Mission activeMission = getMission().getValue();
        if (activeMission == null) {
            // Handled below
        } else {
            if (SourceStreamManager.getInstance().joinPhoneParticipant(activeMission)) {
                addPhoneParticipantImpl();
            }

            return;
        }

        addPhoneParticipantImpl();
    }

    public boolean joinPhoneTelemetry(boolean value) {
        Mission activeMission = getMission().getValue();
        // Returns false without an active mission. Otherwise it returns the manager's result for
        // enabling or disabling phone telemetry.
        if (activeMission == null) {
            return false;
        }

        return SourceStreamManager.getInstance().joinPhoneTelemetry(activeMission, value);
    }

    private void addPhoneParticipantImpl() {
        SourceStreamManager sourceStreamManager = SourceStreamManager.getInstance();

        // A local participant is built from the current user and avatar, with the first two
        // arguments null. It is published only if the manager accepts it.
        Participant p = sourceStreamManager.createLocalParticipant(
            null,
            null,
            getCurrentUser(),
            getCurrentUserAvatar()
        );

        if (sourceStreamManager.addParticipant(p)) {
            localParticipants.postValue(sourceStreamManager.getParticipantStore().get());
        }
    }

    public void removePhoneParticipant() {
        // Mirrors addPhoneParticipant: with a mission, local state is refreshed only after a
        // successful leave. Without one, it is refreshed at once.
        Mission mission = getMission().getValue();
        if (mission == null) {
            // Handled below
        } else {
            if (SourceStreamManager.getInstance().leavePhoneParticipant(mission)) {
                removePhoneParticipantImpl();
            }

            return;
        }

        removePhoneParticipantImpl();
    }

    private void removePhoneParticipantImpl() {
        SourceStreamManager sourceStreamManager = SourceStreamManager.getInstance();
        localParticipants.postValue(sourceStreamManager.getParticipantStore().get());
    }

    public LocationProvider getPhoneLocationProvider() {
        return SourceStreamManager.getInstance().getPhoneLocationProvider();
    }

    public boolean isMyAdsSourceApplicationSource(Source source) {
        return SourceStreamManager.getInstance().isMyAdsSourceApplicationSource(source);
    }

    public void switchCamera(Camera camera) {
        SourceStreamManager.getInstance().switchCamera(camera);
    }

    public void switchCamera(AvailableCamera availableCamera) {
        SourceStreamManager.getInstance().switchCamera(availableCamera);
    }

    public void removeRemoteMarker(Marker marker) {
        SourceStreamManager.getInstance().removeRemoteMarker(marker);
    }
}
