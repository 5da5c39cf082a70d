/*
 * Result code with an optional Source; the one-argument constructor leaves the source null.
 * Constructors are package-private, so only this package builds instances.
 */
package com.zaldania.aeryonconnect.managers;

import com.zaldania.aeryonconnect.managers.entities.Source;

public class CreateMissionSourceResult
{
    public static final int OK = 0;
    public static final int ERROR_UNKNOWN = -1;
    private final int mResultCode;
    private final Source mSource;

    CreateMissionSourceResult(int resultCode){
        this(resultCode, null);
    }

    CreateMissionSourceResult(int resultCode, Source source){
        mResultCode = resultCode;
        mSource = source;
    }


    public int getResultCode() { return mResultCode; }
    public Source getSource(){ return mSource;}
}
