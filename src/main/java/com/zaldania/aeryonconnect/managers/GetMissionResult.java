/*
 * Result code with an optional Mission, read through getResult; the one-argument constructor
 * leaves the mission null. Zero means success and minus one an unknown error.
 */
package com.zaldania.aeryonconnect.managers;

import com.zaldania.aeryonconnect.managers.entities.Mission;

public class GetMissionResult
{
    public static final int OK = 0;
    public static final int ERROR_UNKNOWN = -1;
    private final int mResultCode;
    private final Mission mMission;

    GetMissionResult(int resultCode){
        this(resultCode, null);
    }

    GetMissionResult(int resultCode, Mission mission){
        mResultCode = resultCode;
        mMission = mission;
    }

    public int getResult() { return mResultCode; }
    public Mission getMission(){ return mMission;}
}
