/*
 * Describes a map marker. Its key, UTC timestamp, position, height and text are fixed at
 * construction, while the mission and sender details are set afterwards and stay null until then.
 */
package com.zaldania.aeryonconnect.managers.entities;

public class Marker {
    public String missionId;
    private User sender;
    private UserAvatar senderAvatar;

    /**
     * Only the constructor sets these six fields. missionId, by contrast, is public and can be
     * written directly as well as through its setter.
     */
    public final String key;
    public final long tsUtc;
    public final double lat;
    public final double lon;
    public final double height;
    public final String text;

    public Marker(String key, long tsUtc,
                  double lat, double lon, double height, String text) {
        this.key = key;
        this.tsUtc = tsUtc;
        this.lat = lat;
        this.lon = lon;
        this.height = height;
        this.text = text;
    }

    public void setMissionId(String missionId) {
        this.missionId = missionId;
    }

    public String getMissionId() {
        return this.missionId;
    }

    public void setSender(User sender) {
        this.sender = sender;
    }

    public User getSender() {
        return this.sender;
    }

    public void setSenderAvatar(UserAvatar senderAvatar) {
        this.senderAvatar = senderAvatar;
    }

    public UserAvatar getSenderAvatar() {
        return this.senderAvatar;
    }
}
