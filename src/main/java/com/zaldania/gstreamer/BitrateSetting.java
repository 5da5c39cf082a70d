package com.zaldania.gstreamer;

/**
 * The bitrate setting selects the stream (substream) to transmit to the RemoteUser.
 */
public enum BitrateSetting {
    /**
     * Declaration order fixes ordinal() and compareTo; keep it when adding values.
     */
    LOW,
    MEDIUM,
    HIGH,
    CUSTOM
}
