/*
 * Parcelable channel record holding a number, status, type, subtype, name, thumbnail, description,
 * YouTube user name and channel id, plus a list of playlist ids. writeToParcel and the Parcel
 * constructor must handle the fields in the same order, with the playlist list last.
 * CustomizedChannel appends its own fields after these, so reordering here breaks both classes.
 * clone copies every field and gives the copy its own playlist list.
 */
package com.brarovex.familand_android.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class Channel implements Parcelable {
    public static final String CATEGORY_VOD    = "c";
    public static final int    TYPE_YOUTUBE    = 1;
    public static final int    TYPE_PLAYLIST   = 2;

    protected int               mNo;
    protected int               mStatus;
    protected String            mThumbnail;
    protected String            mDescription;
    protected int               mType;
    protected int               mSubType;
    protected String            mName;
    protected String            mYouTubeUserName;
    protected String            mYouTubeChannelId;
    /**
     * Null after the public constructor until one of the addYouTubePlayList methods runs. After
     * unparcelling it is always allocated.
     */
    protected ArrayList<String> mYoutubePlayList;

    /**
     * The argument order differs from the field order: type and subtype come before name, and
     * thumbnail comes before description. Callers and clone must follow this order.
     */
    public Channel(int no, int status, int type, int subType, String name, String thumbnail,
            String description, String youTubeUserName, String youTubeChannelId) {
        mNo = no;
        mStatus = status;
        mThumbnail = thumbnail;
        mDescription = description;
        mType = type;
        mSubType = subType;
        mName = name;
        mYouTubeUserName = youTubeUserName;
        mYouTubeChannelId = youTubeChannelId;
    }

    // Parcelling part
    protected Channel(Parcel in) {
        // Reads must mirror writeToParcel exactly; a single swapped read shifts every later field.
        mNo = in.readInt();
        mStatus = in.readInt();
        mThumbnail = in.readString();
        mDescription = in.readString();
        mType = in.readInt();
        mSubType = in.readInt();
        mName = in.readString();
        mYouTubeUserName = in.readString();
        mYouTubeChannelId = in.readString();

        // readList fills an existing list, so the list has to be allocated before the call.
        mYoutubePlayList = new ArrayList<>();
        in.readList(mYoutubePlayList, getClass().getClassLoader());
    }

    public int getNo() {
        return mNo;
    }

    public void setNo(int no) {
        mNo = no;
    }

    public int getStatus() {
        return mStatus;
    }

    public void setStatus(int status) {
        mStatus = status;
    }

    public String getThumbnail() {
        return mThumbnail;
    }

    public void setThumbnail(String thumbnail) {
        mThumbnail = thumbnail;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public int getType() {
        return mType;
    }

    public void setType(int type) {
        mType = type;
    }

    public int getSubType() {
        return mSubType;
    }

    public void setSubType(int subType) {
        mSubType = subType;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getYouTubeUserName() {
        return mYouTubeUserName;
    }

    public void setYouTubeUserName(String youtubeUserName) {
        mYouTubeUserName = youtubeUserName;
    }

    public String getYouTubeChannelId() {
        return mYouTubeChannelId;
    }

    public void setYouTubeChannelId(String youTubeChannelId) {
        mYouTubeChannelId = youTubeChannelId;
    }

    /**
     * Creates the list on first use, so adding works on a channel built by the public constructor.
     */
    public void addYouTubePlayList(String id) {
        if (mYoutubePlayList == null) {
            mYoutubePlayList = new ArrayList<>();
        }
        mYoutubePlayList.add(id);
    }

    /**
     * ids must not be null, because addAll throws NullPointerException on a null collection.
     */
    public void addYouTubePlayList(ArrayList<String> ids) {
        if (mYoutubePlayList == null) {
            mYoutubePlayList = new ArrayList<>();
        }
        mYoutubePlayList.addAll(ids);
    }

    /**
     * Returns the internal list itself, not a copy, and may return null if nothing was ever added.
     * Changes made by the caller change this channel.
     */
    public List<String> getYouTubePlayList() {
        return mYoutubePlayList;
    }

    @Override
    public String toString() {
        // The output labels mNo as ChannelId and leaves out the playlist ids.
        StringBuffer strBuf = new StringBuffer();
        strBuf.append(this.getClass().getSimpleName() + "=");
        strBuf.append("[ChannelId=" + mNo);
        strBuf.append(", Status=" + mStatus);
        strBuf.append(", Thumbnail=" + mThumbnail);
        strBuf.append(", Description=" + mDescription);
        strBuf.append(", Type=" + mType);
        strBuf.append(", SubType=" + mSubType);
        strBuf.append(", Name=" + mName);
        strBuf.append(", YouTubeUserName=" + mYouTubeUserName);
        strBuf.append(", YouTubeChannelId=" + mYouTubeChannelId);
        strBuf.append("]");
        return strBuf.toString();
    }

    // Implementing Parcelable part
    @Override
    public int describeContents() {
        // 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mNo);
        dest.writeInt(mStatus);
        dest.writeString(mThumbnail);
        dest.writeString(mDescription);
        dest.writeInt(mType);
        dest.writeInt(mSubType);
        dest.writeString(mName);
        dest.writeString(mYouTubeUserName);
        dest.writeString(mYouTubeChannelId);
        // Written last, so the fields a subclass writes after calling super follow this list.
        dest.writeList(mYoutubePlayList);
    }

    /**
     * This field is needed for Android to be able to create new objects,
     * individually or as arrays. If you don't do that, Android framework will
     * through exception Parcelable protocol requires a Parcelable.Creator
     * object called CREATOR
     */
    public static final Creator<Channel> CREATOR = new Creator<Channel>() {
        public Channel createFromParcel(Parcel in) {
            return new Channel(in);
        }

        public Channel[] newArray(int size) {
            return new Channel[size];
        }
    };

    /**
     * The copy gets its own copy of the playlist ids.
     */
    @Override
    public Channel clone() {
        // The arguments follow the constructor's order (type and subtype before name), not the
        // field order.
        Channel channel = new Channel(mNo, mStatus, mType, mSubType,
                mName, mThumbnail, mDescription, mYouTubeUserName, mYouTubeChannelId);
        // Skipped when null, so a copy of a channel without playlists also keeps a null list.
        if (mYoutubePlayList != null) {
            channel.addYouTubePlayList(mYoutubePlayList);
        }
        return channel;
    }
}
