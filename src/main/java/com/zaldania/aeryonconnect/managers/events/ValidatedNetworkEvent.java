/*
 * A mutable holder for one Android Network: null until setNetwork is called, then returned by the
 * getter as stored.
 */
package com.zaldania.aeryonconnect.managers.events;

import android.net.Network;

/**
 * The validated network the process is bound to; null while there is none.
 */
public class ValidatedNetworkEvent {
    private Network network;

    public Network getNetwork() {
        return network;
    }

    public void setNetwork(Network network) {
        this.network = network;
    }
}
