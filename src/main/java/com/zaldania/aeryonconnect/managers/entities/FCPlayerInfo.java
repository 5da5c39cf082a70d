/*
 * Observable state for one media player: stream identity strings, preparation and data flags,
 * broadcast and display states with matching request flags, bitrate, media size, name and URI.
 * Every flag defaults to false, the strings to empty and the bitrate to 0; mediaSize has no
 * annotation default, so the constructor sets it to {0, 0}.
 */
package com.zaldania.aeryonconnect.managers.entities;

import com.fc.object.FCBoolean;
import com.fc.object.FCClass;
import com.fc.object.FCInteger;
import com.fc.object.FCObject;
import com.fc.object.FCString;
import com.fc.properties.identified.annotations.Identity;
import com.fc.properties.validated.annotations.DefaultValue;

public class FCPlayerInfo extends FCClass {
    @Identity(name = "SRTP")
    @DefaultValue(stringVal = "")
    public FCString srtp;
    @Identity(name = "SSRC")
    @DefaultValue(stringVal = "")
    public FCString ssrc;

    @DefaultValue(boolVal = false)
    public FCBoolean prepared;
    @DefaultValue(boolVal = false)
    public FCBoolean dataAvailable;
    @DefaultValue(boolVal = false)
    public FCBoolean dataTimeout;

    @Identity(name = "Broadcasting")
    @DefaultValue(boolVal = false)
    public FCBoolean broadcasting;
    @DefaultValue(boolVal = false)
    public FCBoolean broadcastRequested;

    @DefaultValue(boolVal = false)
    public FCBoolean displaying;
    @DefaultValue(boolVal = false)
    public FCBoolean displayRequested;

    @DefaultValue(intVal = 0)
    public FCInteger broadcastBitrate;
    public FCObject<Integer[]> mediaSize;

    @DefaultValue(stringVal = "")
    public FCString name;
    @DefaultValue(stringVal = "")
    public FCString uri;

    public FCPlayerInfo() {
        mediaSize.setValue(new Integer[] { 0, 0 });
    }
}
