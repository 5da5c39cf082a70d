package com.zaldania.aeryonconnect.managers.entities;

public enum AdsDeviceType {
    // These types show up in the tag com.zaldania.ads.tags.device_type
    AIRCRAFT("aircraft"),
    APPLICATION("app"),
    OTHER("other");

    /**
     * Tag value string, which differs from the enum name; APPLICATION is "app".
     */
    public final String str;

    AdsDeviceType(String str) {
        this.str = str;
    }
}
