/*
 * Result code with an optional Stream; the one-argument constructor leaves the stream null.
 * Constructors are package-private, so only this package builds instances.
 */
package com.zaldania.aeryonconnect.managers;

import com.zaldania.aeryonconnect.managers.entities.Stream;

public class CreateMissionStreamResult
{
    public static final int OK = 0;
    public static final int ERROR_UNKNOWN = -1;
    private final int mResultCode;
    private final Stream mStream;

    CreateMissionStreamResult(int resultCode){
        this(resultCode, null);
    }

    CreateMissionStreamResult(int resultCode, Stream stream){
        mResultCode = resultCode;
        mStream = stream;
    }


    public int getResultCode() { return mResultCode; }
    public Stream getStream(){ return mStream;}
}
