/*
 * Reports which mission was deactivated and why, with the reason given as one of the REASON_ codes
 * from 1 to 5.
 */
package com.zaldania.aeryonconnect.managers.events;

public class MissionDeactivatedEvent {

    public static final int REASON_USER = 1;
    public static final int REASON_RETRY = 2;
    public static final int REASON_DELETED = 3;
    public static final int REASON_AUTH = 4;
    public static final int REASON_LOAD = 5;

    private final String missionID;
    private final int reason;

    /**
     * reason is stored as given, with no check against the REASON_ constants.
     */
    public MissionDeactivatedEvent(String missionID, int reason) {
        this.missionID = missionID;
        this.reason = reason;
    }

    public String getMissionID() {
        return missionID;
    }

    public int getReason() {
        return reason;
    }
}
