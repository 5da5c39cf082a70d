/*
 * Holds a snapshot of an active mission: the mission, the aircraft sources that joined or send
 * telemetry, the phone's two flags, local and remote cameras, and remote markers. The lists are
 * stored as passed in. Each list getter appends their contents to a list the caller supplies and
 * treats a null list as empty, so the caller owns the result list. createEmpty builds a snapshot
 * with every list null and both phone flags false.
 */
package com.zaldania.aeryonconnect.managers.events;

import com.zaldania.ads.model.AvailableCamera;
import com.zaldania.aeryonconnect.managers.entities.AircraftSource;
import com.zaldania.aeryonconnect.managers.entities.Marker;
import com.zaldania.aeryonconnect.managers.entities.Mission;

import java.util.List;

public class ActiveMissionEvent {
    /**
     * Public and final, unlike the other fields, which are private and read only through getters.
     */
    public final Mission mission;

    private final List<AircraftSource> aircraftSourceJoined;
    private final List<AircraftSource> aircraftSourceProvidingTelemetry;

    private final boolean phoneJoined;
    private final boolean phoneProvidingTelemetry;

    private final List<AvailableCamera> localCameras;
    private final List<AvailableCamera> remoteCameras;

    private final List<Marker> remoteMarkers;

    /**
     * Keeps each list reference as given, with no copy and no null check; null is allowed and is
     * read back as no entries.
     */
    public ActiveMissionEvent(Mission m,
                              List<AircraftSource> aircraftSourceJoined,
                              List<AircraftSource> aircraftSourceProvidingTelemetry,
                              boolean phoneJoined, boolean phoneProvidingTelemetry,
                              List<AvailableCamera> localCameras, List<AvailableCamera> remoteCameras,
                              List<Marker> remoteMarkers) {
        this.mission = m;

        this.aircraftSourceJoined = aircraftSourceJoined;
        this.aircraftSourceProvidingTelemetry = aircraftSourceProvidingTelemetry;

        this.phoneJoined = phoneJoined;
        this.phoneProvidingTelemetry = phoneProvidingTelemetry;

        this.localCameras = localCameras;
        this.remoteCameras = remoteCameras;

        this.remoteMarkers = remoteMarkers;
    }

    /**
     * True only when the telemetry list is non-null and holds at least one entry, so a snapshot
     * from createEmpty returns false.
     */
    public boolean isProvidingAircraftSourceTelemetry(){
        return aircraftSourceProvidingTelemetry != null && !aircraftSourceProvidingTelemetry.isEmpty();
    }

    /**
     * Appends rather than replaces, so entries already in result stay, and two calls with the same
     * list add the sources twice; result must be non-null whenever this list is set.
     */
    public void getAircraftSourceJoined(List<AircraftSource> result){
        if(aircraftSourceJoined != null) {
            result.addAll(aircraftSourceJoined);
        }
    }

    public void getAircraftSourceProvidingTelemetry(List<AircraftSource> result){
        if(aircraftSourceProvidingTelemetry != null) {
            result.addAll(aircraftSourceProvidingTelemetry);
        }
    }

    public boolean isPhoneJoined() {
        return phoneJoined;
    }

    public boolean isPhoneProvidingTelemetry() {
        return phoneProvidingTelemetry;
    }

    public void getLocalCameras(List<AvailableCamera> result) {
        if(localCameras != null) {
            result.addAll(localCameras);
        }
    }

    public void getRemoteCameras(List<AvailableCamera> result) {
        if(remoteCameras != null) {
            result.addAll(remoteCameras);
        }
    }

    public void getRemoteMarkers(List<Marker> result) {
        if(remoteMarkers != null) {
            result.addAll(remoteMarkers);
        }
    }

    public static ActiveMissionEvent createEmpty(Mission m){
        return new ActiveMissionEvent(m,
                null, null,
                false, false,
                null, null,
                null);
    }
}
