package com.zaldania.aeryonconnect.managers.entities;

public enum AdsTagValues {
    // These types show up in the tag com.zaldania.ads.tags.source_type
    COMMUNICATION("COMMUNICATION");

    /**
     * Tag value string; here it equals the enum name.
     */
    public final String str;

    AdsTagValues(String str) {
        this.str = str;
    }
}
