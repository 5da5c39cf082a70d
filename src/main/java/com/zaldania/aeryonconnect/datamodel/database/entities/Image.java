/*
 * Holds one image row and carries it between Android components as a Parcelable. Room maps each
 * annotated field to a column of the Image table: the three key fields form the composite primary
 * key, and the boolean fields are the flags that the ImageDao queries filter on. mShouldFlagAsSeen
 * lives only in memory and in parcels; flagAsSeen sets it for an unseen image, and
 * shouldFlagAsSeen reads it back. The two factory methods differ only in flight_dir, where
 * 'remote' marks an image that isRemoteImage and the remote queries recognise.
 */
package com.zaldania.aeryonconnect.datamodel.database.entities;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;

import java.util.Objects;

/**
 * The key order matches the PRIMARY KEY clause and the DAO update statements that address one row
 * by all three values.
 */
@Entity(primaryKeys = {"source_name", "flight_dir", "img_full_name"})
public class Image implements Parcelable {
    // Default for mCreatedAt and the value getNewestCreatedAtFromAircraft returns when no row
    // exists, so 0 means no known timestamp.
    public static final long FLYER_NO_CREATED_AT = 0;

    // With @NonNull, Room makes this key column NOT NULL; the same holds for flight_dir and
    // img_full_name below.
    @ColumnInfo(name = "source_name")
    @NonNull
    private String mSourceName;

    @ColumnInfo(name = "flight_dir")
    @NonNull
    private String mFlightDir;

    @ColumnInfo(name = "img_full_name")
    @NonNull
    private String mImgFullName;

    @ColumnInfo(name = "img_thumb_name")
    private String mThumbName;

    @ColumnInfo(name = "camera_name")
    private String mCameraName;

    @ColumnInfo(name = "created_at")
    private long mCreatedAt = FLYER_NO_CREATED_AT;

    @ColumnInfo(name = "thumb_remote_url")
    private String mThumbRemoteUrl;

    @ColumnInfo(name = "thumb_flyer_path")
    private String mThumbFlyerPath;

    @ColumnInfo(name = "img_full_remote_url")
    private String mImgFullRemoteUrl;

    @ColumnInfo(name = "img_full_flyer_path")
    private String mImgFullFlyerPath;

    @ColumnInfo(name = "img_full_original_downloaded")
    private boolean mImgFullOriginalDownloaded;

    @ColumnInfo(name = "sent_thumb")
    private boolean mSentThumb;

    @ColumnInfo(name = "ignore_thumb")
    private boolean mIgnoreThumb;

    @ColumnInfo(name = "asked_to_send_img_full")
    private boolean mAskedToSendImgFull;

    @ColumnInfo(name = "sent_img_full")
    private boolean mSentImgFull;

    @ColumnInfo(name = "have_seen")
    private boolean mHaveSeen;

    // @Ignore keeps this out of the table, so an Image read from the database starts with false;
    // the value survives only through parcels.
    @Ignore
    private boolean mShouldFlagAsSeen;

    // A nullable column that the factory methods leave null until setMissionId. DAO queries that
    // compare mission_id with = or != never match a null value.
    @Nullable
    @ColumnInfo(name = "mission_id")
    private String mMissionId;

    // Room builds instances through this constructor and fills the private fields through the
    // setters.
    public Image(){}

    public String getSourceName() {
        return mSourceName;
    }

    public void setSourceName(String sourceName) {
        this.mSourceName = sourceName;
    }

    public void setMissionId(@Nullable String missionId) {
        mMissionId = missionId;
    }

    public String getMissionId() {
        return mMissionId;
    }

    public String getImgFullName() { return mImgFullName; }

    public void setImgFullName(String imgFullName) {
        this.mImgFullName = imgFullName;
    }

    public String getThumbName() {
        return mThumbName;
    }

    public void setThumbName(String mThumbName) {
        this.mThumbName = mThumbName;
    }

    public String getCameraName() {
        return mCameraName;
    }

    public void setCameraName(String mCameraName) {
        this.mCameraName = mCameraName;
    }

    public String getFlightDir() {
        return mFlightDir;
    }

    public void setFlightDir(String flightDir) {
        this.mFlightDir = flightDir;
    }

    public long getCreatedAt() {
        return mCreatedAt;
    }

    public void setCreatedAt(long createdAt) {
        this.mCreatedAt = createdAt;
    }

    public String getThumbRemoteUrl() {
        return mThumbRemoteUrl;
    }

    public void setThumbRemoteUrl(String thumbRemoteUrl) {
        this.mThumbRemoteUrl = thumbRemoteUrl;
    }

    public String getThumbFlyerPath() {
        return mThumbFlyerPath;
    }

    public void setThumbFlyerPath(String thumbFlyerPath) {
        this.mThumbFlyerPath = thumbFlyerPath;
    }

    public String getImgFullRemoteUrl() {
        return mImgFullRemoteUrl;
    }

    public void setImgFullRemoteUrl(String imgFullRemoteUrl) {
        this.mImgFullRemoteUrl = imgFullRemoteUrl;
    }

    public String getImgFullFlyerPath() {
        return mImgFullFlyerPath;
    }

    public void setImgFullFlyerPath(String imgFullFlyerPath) {
        this.mImgFullFlyerPath = imgFullFlyerPath;
    }

    public boolean isImgFullOriginalDownloaded() {
        return mImgFullOriginalDownloaded;
    }

    public void setImgFullOriginalDownloaded(boolean imgFullOriginalDownloaded) {
        this.mImgFullOriginalDownloaded = imgFullOriginalDownloaded;
    }

    public boolean isSentThumb() {
        return mSentThumb;
    }

    public void setSentThumb(boolean sentThumb) {
        this.mSentThumb = sentThumb;
    }

    public boolean isIgnoreThumb() {
        return mIgnoreThumb;
    }

    public void setIgnoreThumb(boolean isIgnoreThumb) {
        this.mIgnoreThumb = isIgnoreThumb;
    }

    public boolean isAskedToSendImgFull() {
        return mAskedToSendImgFull;
    }

    public void setAskedToSendImgFull(boolean askedToSendImgFull) {
        this.mAskedToSendImgFull = askedToSendImgFull;
    }

    public boolean isSentImgFull() {
        return mSentImgFull;
    }

    public void setSentImgFull(boolean sentImgFull) {
        this.mSentImgFull = sentImgFull;
    }

    // Reads the stored have_seen column, not the pending mShouldFlagAsSeen flag.
    public boolean haveSeen() {
        return mHaveSeen;
    }

    public void setHaveSeen(boolean haveSeen) {
        this.mHaveSeen = haveSeen;
    }

    // Only records the wish to mark the image as seen; nothing is written to the database here. An
    // image already seen leaves the flag unchanged, and no method in this class clears it once it
    // is set.
    public void flagAsSeen() {
        if (!mHaveSeen) {
            mShouldFlagAsSeen = true;
        }
    }

    public boolean shouldFlagAsSeen() {
        return mShouldFlagAsSeen;
    }

    // Objects.equals treats a null flight dir as not remote instead of throwing.
    public boolean isRemoteImage() {
        return Objects.equals("remote", getFlightDir());
    }

    // The flight dir goes into flight_dir, a key column, and mission_id stays null. The source and
    // image names still have to be set before storing.
    public static Image createAircraftImage(final String flightDir) {
        Image image = new Image();
        image.setFlightDir(flightDir);

        return image;
    }

    // Only flight_dir is set; source_name and img_full_name, both key columns, still need values
    // before the row is stored.
    public static Image createRemoteImage() {
        Image image = new Image();
        image.setFlightDir("remote");

        return image;
    }

    @Override
    public String toString() {
        // Lists every field, including the in-memory mShouldFlagAsSeen, which the table does not
        // hold.
        return "Image{" +
                "mSourceName='" + mSourceName + '\'' +
                ", mFlightDir='" + mFlightDir + '\'' +
                ", mImgFullName='" + mImgFullName + '\'' +
                ", mThumbName='" + mThumbName + '\'' +
                ", mCameraName='" + mCameraName + '\'' +
                ", mCreatedAt=" + mCreatedAt +
                ", mThumbRemoteUrl='" + mThumbRemoteUrl + '\'' +
                ", mThumbFlyerPath='" + mThumbFlyerPath + '\'' +
                ", mImgFullRemoteUrl='" + mImgFullRemoteUrl + '\'' +
                ", mImgFullFlyerPath='" + mImgFullFlyerPath + '\'' +
                ", mImgFullOriginalDownloaded=" + mImgFullOriginalDownloaded +
                ", mSentThumb=" + mSentThumb +
                ", mIgnoreThumb=" + mIgnoreThumb +
                ", mAskedToSendImgFull=" + mAskedToSendImgFull +
                ", mSentImgFull=" + mSentImgFull +
                ", mHaveSeen=" + mHaveSeen +
                ", mShouldFlagAsSeen=" + mShouldFlagAsSeen +
                ", mMissionId=" + mMissionId +
                '}';
    }

    // Reads the fields in exactly the order writeToParcel writes them; adding or moving a field in
    // one method but not the other shifts every later value.
    protected Image(Parcel in) {
        mSourceName = in.readString();
        mFlightDir = in.readString();
        mImgFullName = in.readString();
        mThumbName = in.readString();
        mCameraName = in.readString();
        mCreatedAt = in.readLong();
        mThumbRemoteUrl = in.readString();
        mThumbFlyerPath = in.readString();
        mImgFullRemoteUrl = in.readString();
        mImgFullFlyerPath = in.readString();
        // Each boolean travels as one byte, and any nonzero byte reads back as true.
        mImgFullOriginalDownloaded = in.readByte() != 0;
        mSentThumb = in.readByte() != 0;
        mIgnoreThumb = in.readByte() != 0;
        mAskedToSendImgFull = in.readByte() != 0;
        mSentImgFull = in.readByte() != 0;
        mHaveSeen = in.readByte() != 0;
        mShouldFlagAsSeen = in.readByte() != 0;
        mMissionId = in.readString();
    }

    // Android uses CREATOR to rebuild Image objects and arrays from a Parcel; newArray returns an
    // array of nulls of the given size.
    public static final Creator<Image> CREATOR = new Creator<Image>() {
        @Override
        public Image createFromParcel(Parcel in) {
            return new Image(in);
        }

        @Override
        public Image[] newArray(int size) {
            return new Image[size];
        }
    };

    // 0 because the parcel holds no file descriptors.
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mSourceName);
        dest.writeString(mFlightDir);
        dest.writeString(mImgFullName);
        dest.writeString(mThumbName);
        dest.writeString(mCameraName);
        dest.writeLong(mCreatedAt);
        dest.writeString(mThumbRemoteUrl);
        dest.writeString(mThumbFlyerPath);
        dest.writeString(mImgFullRemoteUrl);
        dest.writeString(mImgFullFlyerPath);
        dest.writeByte((byte) (mImgFullOriginalDownloaded ? 1 : 0));
        dest.writeByte((byte) (mSentThumb ? 1 : 0));
        dest.writeByte((byte) (mIgnoreThumb ? 1 : 0));
        dest.writeByte((byte) (mAskedToSendImgFull ? 1 : 0));
        dest.writeByte((byte) (mSentImgFull ? 1 : 0));
        dest.writeByte((byte) (mHaveSeen ? 1 : 0));
        // Unlike the database row, the parcel carries mShouldFlagAsSeen, so a pending seen flag
        // survives being passed between components.
        dest.writeByte((byte) (mShouldFlagAsSeen? 1: 0));
        dest.writeString(mMissionId);
    }
}
