/*
 * Exposes source stream statistics to the UI: the ADS connection flag, per-type message counters,
 * and the current event and video IDs. The constructor takes the SourceStreamManager singleton and
 * wraps each matching property in an FCVMProperty owned by this view model. Each field is named
 * after its source property.
 */
package com.zaldania.aeryonconnect.viewmodels;

import com.zaldania.aeryonconnect.managers.SourceStreamManager;

public class FCSourceStreamManagerViewModel extends FCViewModel {
    // Statistics
    public FCVMProperty<Boolean> adsConnection;
    public FCVMProperty<Integer> aircraftTelemetryMessageCount;
    public FCVMProperty<Integer> deviceTelemetryMessageCount;
    public FCVMProperty<Integer> availableCamerasMessageCount;
    public FCVMProperty<Integer> cameraChangeMessageCount;
    public FCVMProperty<Integer> imageMessageCount;
    public FCVMProperty<Integer> vdmMessageCount;
    public FCVMProperty<Integer> videoMetadataMessageCount;
    public FCVMProperty<Integer> missionEventMessageCount;
    public FCVMProperty<String> eventID;
    public FCVMProperty<String> videoID;

    public FCSourceStreamManagerViewModel() {
        super();

        // All eleven fields are bound here in one pass, so none is null once the constructor
        // returns.
        SourceStreamManager instance = SourceStreamManager.getInstance();
        adsConnection = new FCVMProperty<>(this, instance.adsConnection);
        aircraftTelemetryMessageCount = new FCVMProperty<>(this, instance.aircraftTelemetryMessageCount);
        deviceTelemetryMessageCount = new FCVMProperty<>(this, instance.deviceTelemetryMessageCount);
        availableCamerasMessageCount = new FCVMProperty<>(this, instance.availableCamerasMessageCount);
        cameraChangeMessageCount = new FCVMProperty<>(this, instance.cameraChangeMessageCount);
        imageMessageCount = new FCVMProperty<>(this, instance.imageMessageCount);
        vdmMessageCount = new FCVMProperty<>(this, instance.vdmMessageCount);
        videoMetadataMessageCount = new FCVMProperty<>(this, instance.videoMetadataMessageCount);
        missionEventMessageCount = new FCVMProperty<>(this, instance.missionEventMessageCount);
        eventID = new FCVMProperty<>(this, instance.eventID);
        videoID = new FCVMProperty<>(this, instance.videoID);
    }
}
