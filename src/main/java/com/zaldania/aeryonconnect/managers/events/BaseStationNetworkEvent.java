/*
 * A mutable holder for one Android Network, which the setter replaces and the getter returns as
 * stored, with no copying or checks.
 */
package com.zaldania.aeryonconnect.managers.events;

import android.net.Network;

/**
 * The network the base station and aircraft are reached on; null while there is none.
 */
public class BaseStationNetworkEvent {
    private Network network;

    public Network getNetwork() {
        return network;
    }

    public void setNetwork(Network network) {
        this.network = network;
    }
}
