/*
 * Carries one participant's capability and sharing flags across a Parcel: an int id, the name,
 * then four boolean bytes in the order supportsTelemetry, enableTelemetry, supportsImages,
 * enableImages, which the Parcel constructor reads back in the same order through CREATOR. Only
 * the two enable flags can change after construction.
 */
package com.zaldania.aeryonconnect.views.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Sharing settings of one participant, identified by its hash code. The enable flags are changed
 * in place by the settings sheet's switches.
 */
public class ParticipantSettingsParcelable implements Parcelable {
    public final int id;
    public final String name;
    public final boolean supportsTelemetry;
    /**
     * Nothing here ties this to supportsTelemetry, so a true value is kept even when the
     * capability flag is false; enableImages works the same way.
     */
    public boolean enableTelemetry;
    public final boolean supportsImages;
    public boolean enableImages;

    public ParticipantSettingsParcelable(int id, String name, boolean supportsTelemetry, boolean enableTelemetry,
                                         boolean supportsImages, boolean enableImages) {
        this.id = id;
        this.name = name;
        this.supportsTelemetry = supportsTelemetry;
        this.enableTelemetry = enableTelemetry;
        this.supportsImages = supportsImages;
        this.enableImages = enableImages;
    }

    // Reads in the order writeToParcel writes.
    protected ParticipantSettingsParcelable(Parcel in) {
        id = in.readInt();
        name = in.readString();
        supportsTelemetry = in.readByte() != 0;
        // All four flags are single bytes, so swapping any two reads would assign values to the
        // wrong fields without any error.
        enableTelemetry = in.readByte() != 0;
        supportsImages = in.readByte() != 0;
        enableImages = in.readByte() != 0;
    }

    public static final Creator<ParticipantSettingsParcelable> CREATOR = new Creator<ParticipantSettingsParcelable>() {
        @Override
        public ParticipantSettingsParcelable createFromParcel(Parcel in) {
            return new ParticipantSettingsParcelable(in);
        }

        @Override
        public ParticipantSettingsParcelable[] newArray(int size) {
            return new ParticipantSettingsParcelable[size];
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
        dest.writeString(name);
        dest.writeByte((byte) (supportsTelemetry ? 1 : 0));
        dest.writeByte((byte) (enableTelemetry ? 1 : 0));
        dest.writeByte((byte) (supportsImages ? 1 : 0));
        dest.writeByte((byte) (enableImages ? 1 : 0));
    }
}
