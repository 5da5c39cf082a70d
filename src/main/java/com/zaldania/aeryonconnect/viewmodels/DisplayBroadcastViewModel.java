/*
 * Base for the display and broadcast view models, wrapping DisplayBroadcastManager properties in
 * FCVMProperty fields owned by this view model. The constructor binds three manager-wide values:
 * broadcast start epoch, service readiness and ADS bitrate. Subclasses then call
 * initPlayerInfoProps with one player's info to bind the per-player fields. toRes turns a
 * BroadcastResponse into a string resource for error messages.
 */
package com.zaldania.aeryonconnect.viewmodels;

import com.zaldania.aeryonconnect.R;
import com.zaldania.aeryonconnect.managers.BroadcastResponse;
import com.zaldania.aeryonconnect.managers.DisplayBroadcastManager;
import com.zaldania.aeryonconnect.managers.entities.FCPlayerInfo;

public abstract class DisplayBroadcastViewModel extends FCViewModel {

    public FCVMProperty<String> broadcastStartEpoch;
    public FCVMProperty<Boolean> serviceReady;
    public FCVMProperty<Integer> adsBitrate;

    /**
     * The fields from here down stay null until a subclass calls initPlayerInfoProps, so they must
     * not be read before that.
     */
    public FCVMProperty<String> name;
    public FCVMProperty<String> uri;
    public FCVMProperty<Boolean> prepared;

    public FCVMProperty<Boolean> displaying;
    public FCVMProperty<Boolean> displayRequested;
    public FCVMProperty<Boolean> broadcasting;
    public FCVMProperty<Boolean> broadcastRequested;
    public FCVMProperty<Integer> broadcastBitrate;
    public FCVMProperty<Boolean> dataAvailable;
    public FCVMProperty<Boolean> dataTimeout;
    public FCVMProperty<Integer[]> mediaSize;
    public FCVMProperty<String> ssrc;
    public FCVMProperty<String> srtp;

    /**
     * Each field wraps the player's property of the same name, with this view model passed as
     * owner.
     */
    protected void initPlayerInfoProps(FCPlayerInfo playerInfo) {
        name = new FCVMProperty<>(this, playerInfo.name);
        uri = new FCVMProperty<>(this, playerInfo.uri);
        prepared = new FCVMProperty<>(this, playerInfo.prepared);

        displaying = new FCVMProperty<>(this, playerInfo.displaying);
        displayRequested = new FCVMProperty<>(this, playerInfo.displayRequested);

        broadcasting = new FCVMProperty<>(this, playerInfo.broadcasting);
        broadcastRequested = new FCVMProperty<>(this, playerInfo.broadcastRequested);
        broadcastBitrate = new FCVMProperty<>(this, playerInfo.broadcastBitrate);

        dataAvailable = new FCVMProperty<>(this, playerInfo.dataAvailable);
        dataTimeout = new FCVMProperty<>(this, playerInfo.dataTimeout);
        mediaSize = new FCVMProperty<>(this, playerInfo.mediaSize);
        ssrc = new FCVMProperty<>(this, playerInfo.ssrc);
        srtp = new FCVMProperty<>(this, playerInfo.srtp);
    }

    protected DisplayBroadcastViewModel() {
        super();
       // Runs before any subclass constructor body, so the manager-wide properties exist by the
       // time initPlayerInfoProps is called.
       DisplayBroadcastManager instance = DisplayBroadcastManager.getInstance();
        broadcastStartEpoch = new FCVMProperty<>(this, instance.mBroadcastStartEpochMs);
        serviceReady = new FCVMProperty<>(this, instance.mServiceReady);
        adsBitrate = new FCVMProperty<>(this, instance.adsBitrate);
    }

    // Maps a broadcast status to an error message string resource, or -1 for OK.
    public static int toRes(BroadcastResponse response) {

        // A null response throws NullPointerException at this switch. For example,
        // ERROR_NO_MISSION yields start_broadcast_error_no_mission_selected, and any constant not
        // listed falls through to the unexpected-error message.
        switch (response) {
            case OK:                return -1;

            case ERROR_NO_NETWORK:  return R.string.start_broadcast_error_network_not_ready;
            case ERROR_NO_MISSION:  return R.string.start_broadcast_error_no_mission_selected;
            case ERROR_NO_ADDRESS:  return R.string.start_broadcast_error_address_not_ready;
            case ERROR_NO_STREAM:   return R.string.start_broadcast_error_broadcast_not_ready;
            case ERROR_NO_SERVICE:  return R.string.start_broadcast_error_service_not_ready;

            default:                return R.string.start_broadcast_error_unexpected;
        }
    }

}
