/*
 * Parcelable record of one video: id, download URL, name, thumbnail, length in seconds kept as a
 * string, and a flag for whether it came from a custom source. getYouTubeId derives an id from the
 * download URL through VideoTrayUtility on each call. Parcelling writes the five strings and then
 * the flag as one byte, and the private Parcel constructor reads them back in that order.
 */
package com.brarovex.familand_android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.brarovex.familand_android.utility.VideoTrayUtility;

/**
 * Class Video
 * The real video data
 *
 */
public class Video implements Parcelable {
    private String mId;
    private String mDownloadUrl;
    private String mName;
    private String mThumbnail;
    /**
     * Stored as text and never parsed in this class.
     */
    private String mSecondsLong;

    private boolean mIsFromCustom;

    public Video(String id, String downloadUrl, String name, String thumbnail, String secondsLong,
            boolean isFromCustom) {
        mId = id;
        mDownloadUrl = downloadUrl;
        mName = name;
        mThumbnail = thumbnail;
        mSecondsLong = secondsLong;
        mIsFromCustom = isFromCustom;
    }

    /**
     * This constructor leaves the length null, so getLength returns null until setLength is
     * called.
     */
    public Video(String id, String downloadUrl, String name, String thumbnail, boolean isFromCustom) {
        mId = id;
        mDownloadUrl = downloadUrl;
        mName = name;
        mThumbnail = thumbnail;
        mIsFromCustom = isFromCustom;
    }

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        mId = id;
    }

    /**
     * Recomputed from the current URL on each call, so calling setDownload_url changes the result.
     */
    public String getYouTubeId() {
        return VideoTrayUtility.getYouTubeId(mDownloadUrl);
    }

    public String getDownload_url() {
        return mDownloadUrl;
    }

    public void setDownload_url(String downloadUrl) {
        mDownloadUrl = downloadUrl;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getThumbnail() {
        return mThumbnail;
    }

    public void setThumbnail(String thumbnail) {
        mThumbnail = thumbnail;
    }

    public String getLength() {
        return mSecondsLong;
    }

    public void setLength(String secondsLong) {
        mSecondsLong = secondsLong;
    }

    public boolean getIsCustomVideo() {
        return mIsFromCustom;
    }

    @Override
    public String toString() {
        // The custom-source flag is not printed.
        return this.getClass().getSimpleName() + "=[" + "ID=" + mId + ", " + "url=" + mDownloadUrl + ", "
                + "name=" + mName + ", " + "thumb=" + mThumbnail + ", " + "sec=" + mSecondsLong
                + "]";
    }

    @Override
    public Video clone() {
        // Copies all six fields, including the length and the flag. The strings are shared, which
        // is harmless because they are immutable.
        return new Video(this.mId, this.mDownloadUrl, this.mName, this.mThumbnail,
                this.mSecondsLong, this.mIsFromCustom);
    }

    // Implementing Parcelable part
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mId);
        dest.writeString(mDownloadUrl);
        dest.writeString(mName);
        dest.writeString(mThumbnail);
        dest.writeString(mSecondsLong);
        // The flag is written as a single byte: 1 for true, 0 for false.
        dest.writeByte((byte) (mIsFromCustom ? 1 : 0));
    }

    /**
     * This field is needed for Android to be able to create new objects,
     * individually or as arrays. If you don't do that, Android framework will
     * through exception Parcelable protocol requires a Parcelable.Creator
     * object called CREATOR
     */
    public static final Creator<Video> CREATOR = new Creator<Video>() {
        public Video createFromParcel(Parcel in) {
            return new Video(in);
        }

        public Video[] newArray(int size) {
            return new Video[size];
        }
    };

    // Parcelling part
    private Video(Parcel in) {
        // Must read in the same order that writeToParcel writes.
        mId = in.readString();
        mDownloadUrl = in.readString();
        mName = in.readString();
        mThumbnail = in.readString();
        mSecondsLong = in.readString();
        // Any nonzero byte reads as true, so a written 1 comes back as true.
        mIsFromCustom = in.readByte() != 0;
    }
}
