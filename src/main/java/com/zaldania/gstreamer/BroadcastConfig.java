package com.zaldania.gstreamer;

import java.net.InetAddress;

/**
 * Everything we need to broadcast a stream.
 */
public class BroadcastConfig {
    /**
     * The SSRC (unique identifier) for this stream.
     */
    private long mSsrc = -1;

    /**
     * The SRTP Encryption Key.
     */
    private short[] mSrtpEncKey;

    /**
     * The desired Bitrate that the receiver should receive.
     */
    private BitrateSetting mBitrateSetting;

    /**
     * The desired Orientation that the receiver should receive.
     */
    private OrientationSetting mOrientationSetting = OrientationSetting.ORIENTATION_IDENTITY;

    /**
     * The Receiver/Multicast Group Address.
     */
    private InetAddress mAddress;

    /**
     * The Receiver/Multicast Group IP/Host.
     */
    private String mHost;

    /**
     * The Receiver/Multicast Group Port.
     */
    private int mPort = -1;

    /**
     * The desired encoding width for this transmitter.
     */
    private int mWidth;

    /**
     * The desired encoding height for this transmitter.
     */
    private int mHeight;

    /**
     * The desired bitrate for this transmitter.
     */
    private int mBitrate;

    /**
     * The desired framerate for this transmitter.
     */
    private int mFramerate;

    /**
     * -1 means unset; containsMinimumConfig treats it as missing.
     */
    public long getSsrc() {
        return mSsrc;
    }

    public void setSsrc(long ssrc) {
        this.mSsrc = ssrc;
    }

    /**
     * Returns the stored array itself, so changes by the caller alter this config; the setter
     * keeps the caller's array the same way.
     */
    public short[] getSrtpEncKey() {
        return mSrtpEncKey;
    }

    public void setSrtpEncKey(short[] srtpEncKey) {
        this.mSrtpEncKey = srtpEncKey;
    }

    public BitrateSetting getBitrateSetting() {
        return mBitrateSetting;
    }

    public void setBitrateSetting(BitrateSetting bitrateSetting) {
        this.mBitrateSetting = bitrateSetting;
    }

    public OrientationSetting getOrientationSetting() {
        return mOrientationSetting;
    }

    public void setOrientationSetting(OrientationSetting orientationSetting) {
        this.mOrientationSetting = orientationSetting;
    }

    public InetAddress getAddress() {
        return mAddress;
    }

    public void setAddress(InetAddress address) {
        this.mAddress = address;
    }

    public String getHost() {
        return mHost;
    }

    public void setHost(String host) {
        this.mHost = host;
    }

    public int getPort() {
        return mPort;
    }

    /**
     * -1 means unset, so a port of -1 reads as missing.
     */
    public void setPort(int port) {
        this.mPort = port;
    }

    public int getWidth() {
        return mWidth;
    }

    public void setWidth(int width) {
        this.mWidth = width;
    }

    public int getHeight() {
        return mHeight;
    }

    public void setHeight(int height) {
        this.mHeight = height;
    }

    public int getBitrate() {
        return mBitrate;
    }

    public void setBitrate(int bitrate) {
        this.mBitrate = bitrate;
    }

    public int getFramerate() {
        return mFramerate;
    }

    public void setFramerate(int framerate) {
        this.mFramerate = framerate;
    }

    /**
     * Either an address or a host is enough. Width, height, bitrate and framerate are not checked
     * and may still be 0. Orientation is never null unless set so, since it starts as
     * ORIENTATION_IDENTITY.
     */
    public boolean containsMinimumConfig() {
        return mSsrc != -1 &&
                mSrtpEncKey != null &&
                mBitrateSetting != null &&
                (mAddress != null || mHost != null) &&
                mPort != -1;
    }
}
