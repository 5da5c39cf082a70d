/*
 * Exposes the base station's connection status and per-type message counters to the UI. The
 * constructor reads the BaseStationManager singleton once and wraps each of its statistics
 * properties in an FCVMProperty owned by this view model. Each field is paired with the manager
 * property of the same name.
 */
package com.zaldania.aeryonconnect.viewmodels;

import com.zaldania.aeryonconnect.managers.BaseStationManager;

public class FCBaseStationManagerViewModel extends FCViewModel {
    // Statistics
    public FCVMProperty<String> baseStationAddr;
    public FCVMProperty<Boolean> isConnected;
    public FCVMProperty<Integer> protocolMessageCount;
    public FCVMProperty<Integer> streamMessageCount;
    public FCVMProperty<Integer> aircraftStateMessageCount;
    public FCVMProperty<Integer> gimbalStateMessageCount;
    public FCVMProperty<Integer> cameraStreamStateMessageCount;
    public FCVMProperty<Integer> eventMessageCount;
    public FCVMProperty<Integer> manifestMessageCount;

    public FCBaseStationManagerViewModel() {
        super();
        // Every property is bound at construction, so all fields are non-null from the moment the
        // view model exists.
        BaseStationManager instance = BaseStationManager.getInstance();
        baseStationAddr = new FCVMProperty<>(this, instance.baseStationAddr);
        isConnected = new FCVMProperty<>(this, instance.isConnected);
        protocolMessageCount = new FCVMProperty<>(this, instance.protocolMessageCount);
        streamMessageCount = new FCVMProperty<>(this, instance.streamMessageCount);
        aircraftStateMessageCount = new FCVMProperty<>(this, instance.aircraftStateMessageCount);
        gimbalStateMessageCount = new FCVMProperty<>(this, instance.gimbalStateMessageCount);
        cameraStreamStateMessageCount = new FCVMProperty<>(this, instance.cameraStreamStateMessageCount);
        eventMessageCount = new FCVMProperty<>(this, instance.eventMessageCount);
        manifestMessageCount = new FCVMProperty<>(this, instance.manifestMessageCount);
    }
}
