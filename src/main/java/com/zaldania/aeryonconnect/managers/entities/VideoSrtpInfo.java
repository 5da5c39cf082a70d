/*
 * Holds the settings for an SRTP video endpoint. copy overwrites every field from another instance
 * and shares its address object, and toString prints only ssrc, host and port.
 */
package com.zaldania.aeryonconnect.managers.entities;

public class VideoSrtpInfo {
    public String ssrc;
    public String srtpkey;
    public java.net.InetAddress addr;
    public String host;
    public Integer port;

    public void copy(VideoSrtpInfo data) {
        this.ssrc = data.ssrc;
        this.srtpkey = data.srtpkey;
        this.addr = data.addr;
        this.host = data.host;
        this.port = data.port;
    }

    @Override
    public String toString() {
        return "{ ssrc: " + ssrc + " host: " + host + " port: " + port + " }";
    }
}
