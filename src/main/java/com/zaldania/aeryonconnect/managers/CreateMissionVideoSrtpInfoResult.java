/*
 * Result code with an optional VideoSrtpInfo; the one-argument constructor leaves the info null.
 * Zero means success and minus one an unknown error; constructors are package-private, so only
 * this package builds instances.
 */
package com.zaldania.aeryonconnect.managers;

import com.zaldania.aeryonconnect.managers.entities.VideoSrtpInfo;

public class CreateMissionVideoSrtpInfoResult
{
    public static final int OK = 0;
    public static final int ERROR_UNKNOWN = -1;
    private final int mResultCode;
    private final VideoSrtpInfo mVideoSrtpInfo;

    CreateMissionVideoSrtpInfoResult(int resultCode){
        this(resultCode, null);
    }

    CreateMissionVideoSrtpInfoResult(int resultCode, VideoSrtpInfo videoSrtpInfo){
        mResultCode = resultCode;
        mVideoSrtpInfo = videoSrtpInfo;
    }


    public int getResultCode() { return mResultCode; }
    public VideoSrtpInfo getVideoSrtpInfo(){ return mVideoSrtpInfo;}
}
