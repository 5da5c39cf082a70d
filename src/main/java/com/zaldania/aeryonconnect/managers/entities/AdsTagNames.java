/*
 * Enumerates tag names, with each constant's str holding the literal tag key that code compares
 * against. SourceCreationParsing, for instance, stores the flyer name under DISPLAY_NAME.str, and
 * the constructor simply keeps the given string.
 */
package com.zaldania.aeryonconnect.managers.entities;

public enum AdsTagNames {
    THUMBNAILS("com.zaldania.ads.tags.thumbnails"),
    RELATED_STREAM("com.zaldania.ads.tags.related_stream"),
    CAMERA_NAME("com.zaldania.ads.tags.camera_name"),
    CAMERA_TYPE("com.zaldania.ads.tags.camera_type"),
    DEVICE_TYPE("com.zaldania.ads.tags.device_type"),
    DEVICE_DESCRIPTION("com.zaldania.ads.tags.device_description"),
    DISPLAY_NAME("com.zaldania.ads.tags.display_name"),
    SOURCE_TYPE("com.zaldania.ads.tags.source_type"),
    STREAM_TYPE("com.zaldania.ads.tags.stream_type"),
    VIDEO_METADATA("com.zaldania.ads.tags.video_metadata"),
    /**
     * The only name here outside the com.zaldania.ads.tags namespace.
     */
    RTMP_URL("rtmpUrl");

    public final String str;

    AdsTagNames(String str) {
        this.str = str;
    }
}
