/*
 * Callback pair for one discovery sweep; found events may come many times before the sweep ends,
 * and failure comes at most once per sweep.
 */
package com.zaldania.snap;

/**
 * Receives the results of {@link SnapDevicePoll#pollSnapDevices()}, on the polling thread.
 */
public interface SnapDevicePollListener
{
    void onSnapDeviceFound(SnapDevice snapDevice);

    /**
     * The error is a SnapDevicePoll code such as ERROR_IO.
     */
    void onSnapPollFailed(int error);
}
