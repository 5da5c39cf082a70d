/*
 * Carries only an integer result code, zero for success or minus one for an unknown error.
 */
package com.zaldania.aeryonconnect.managers;

public class CreateMissionStreamProtocolResult
{
    public static final int OK = 0;
    public static final int ERROR_UNKNOWN = -1;
    private final int mResultCode;

    CreateMissionStreamProtocolResult(int resultCode){
        mResultCode = resultCode;
    }


    public int getResultCode() { return mResultCode; }
}
