/*
 * Carries one participant row across a Parcel: writeToParcel writes the id, the name and then
 * three flags, one byte each, and the Parcel constructor, reached through CREATOR, reads them back
 * in the same order.
 */
package com.zaldania.aeryonconnect.views.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One row of the participant select sheet. id 0 is the phone; other ids are source hash codes.
 * selected is changed in place by the sheet's switches.
 */
public class ParticipantSelectParcelable implements Parcelable {
    public final int id;
    public final String name;
    public final boolean aircraft;
    public final boolean otherDevice;
    /**
     * The only mutable field; a copy restored from a Parcel keeps the value it had when written,
     * not later changes.
     */
    public boolean selected;

    public ParticipantSelectParcelable(int id, String name, boolean aircraft, boolean otherDevice, boolean selected) {
        this.id = id;
        this.name = name;
        this.aircraft = aircraft;
        this.otherDevice = otherDevice;
        this.selected = selected;
    }

    // Reads in the order writeToParcel writes.
    protected ParticipantSelectParcelable(Parcel in) {
        id = in.readInt();
        name = in.readString();
        // Any nonzero byte reads as true; writeToParcel writes only 0 or 1.
        aircraft = in.readByte() != 0;
        otherDevice = in.readByte() != 0;
        selected = in.readByte() != 0;
    }

    public static final Creator<ParticipantSelectParcelable> CREATOR = new Creator<ParticipantSelectParcelable>() {
        @Override
        public ParticipantSelectParcelable createFromParcel(Parcel in) {
            return new ParticipantSelectParcelable(in);
        }

        @Override
        public ParticipantSelectParcelable[] newArray(int size) {
            return new ParticipantSelectParcelable[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 because no field is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        // writeString accepts null, and readString gives it back as null.
        dest.writeString(name);
        dest.writeByte((byte) (aircraft ? 1 : 0));
        dest.writeByte((byte) (otherDevice ? 1 : 0));
        dest.writeByte((byte) (selected ? 1 : 0));
    }
}
