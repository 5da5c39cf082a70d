/*
 * Immutable pair of a mission name and an integer result code; zero means success and the negative
 * constants name the failures.
 */
package com.zaldania.aeryonconnect.managers;

public class CreateMissionResult
{
    public static final int OK = 0;
    public static final int ERROR_UNKNOWN = -1;
    public static final int ERROR_EXISTS = -2;
    private final String mMissionName;
    private final int mResultCode;

    public CreateMissionResult(String missionName, int resultCode){
        mResultCode = resultCode;
        mMissionName = missionName;
    }

    public int getResultCode() { return mResultCode; }
    public String getMissionName() { return mMissionName; }
}
