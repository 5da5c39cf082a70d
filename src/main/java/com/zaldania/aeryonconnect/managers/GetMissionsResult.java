/*
 * Holds only an integer result code, zero on success or minus one for an unknown failure.
 */
package com.zaldania.aeryonconnect.managers;

public class GetMissionsResult
{
    public static final int OK = 0;
    public static final int ERROR_UNKNOWN = -1;

    private final int mResultCode;

    public GetMissionsResult(int resultCode){
        mResultCode = resultCode;
    }

    public int getResult() { return mResultCode; }
}
