/*
 * Lists local tag keys; str holds the exact text that Source and Stream compare against tag names.
 */
package com.zaldania.aeryonconnect.managers.entities;

public enum LocalTags {
    APPLICATION_ID("applicationId"),
    BASE_SOURCE_ID("baseSourceId"),
    BASE_STREAM_ID("baseStreamId"),
    FORMAT("format"),

    TELEMETRY("telemetry"),
    EVENTS("events"),

    MANIFEST("manifest");

    public final String str;

    LocalTags(String s) {
        str = s;
    }
}
