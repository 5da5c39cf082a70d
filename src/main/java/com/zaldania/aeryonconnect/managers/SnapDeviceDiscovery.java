/*
 * Source of Snap device poll results: listeners are registered and removed, and a poll can be
 * requested at once.
 */
package com.zaldania.aeryonconnect.managers;

import com.zaldania.snap.SnapDevicePollListener;

public interface SnapDeviceDiscovery
{
    void addSnapDevicePollListener(final SnapDevicePollListener l);

    void removeSnapDevicePollListener(final SnapDevicePollListener l);

    /**
     * Immediately wake up the polling thread.
     */
    void pollNow();
}
