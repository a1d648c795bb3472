/*
 * Channel subtype that adds a channel type, a default value, a YouTube channel id, a playlist id,
 * a total count and a list of video ids. The constructor passes the channel type to Channel as its
 * type and the channel id as Channel's YouTube channel id, with status and subtype 0 and no user
 * name. As a result, the channel type and the channel id are each stored twice.
 */
package com.brarovex.familand_android.model;

import android.os.Parcel;

import java.util.ArrayList;
import java.util.List;

/**
 * Parcelling writes Channel's fields, then the fields added here and the video list; CREATOR
 * rebuilds a CustomizedChannel.
 */
public class CustomizedChannel extends Channel {
    /**
     * These constants hide Channel's constants of the same names, which have other values:
     * Channel.TYPE_YOUTUBE is 1 and this one is 2. Unqualified uses inside this class get these
     * values.
     */
    public static final int TYPE_CUSTOM = 1;
    public static final int TYPE_YOUTUBE = 2;
    public static final int TYPE_PLAYLIST = 3;

    private int mChannelType;
    private String mChannelDefault;
    private String mYoutubeChannelId;
    private String mYoutubePlayListId;
    private int mTotalCount;
    /**
     * Initialised at declaration. That runs after super(in) returns but before the reads below, so
     * readStringList gets a non-null list to fill, and the list is never null.
     */
    protected ArrayList<String> mVideoList = new ArrayList<>();

    public CustomizedChannel(int no, int channelType, String name, String thumbnail, String description, String channelDefault, String youtubeChannelId, String youtubePlayListId,
            int totalCount) {
        // For example, channelType 3 makes getType() and getChannelType() both return 3, and
        // getYouTubeChannelId() equals getYoutubeChannelId().
        super(no, 0, channelType, 0, name, thumbnail, description, null, youtubeChannelId);
        mChannelDefault = channelDefault;
        mChannelType = channelType;
        mYoutubeChannelId = youtubeChannelId;
        mYoutubePlayListId = youtubePlayListId;
        mTotalCount = totalCount;
    }

    protected CustomizedChannel(Parcel in) {
        super(in);
        // These reads come after all of Channel's reads, playlist list included, matching the
        // order in writeToParcel below.
        mChannelType = in.readInt();
        mChannelDefault = in.readString();
        mYoutubeChannelId = in.readString();
        mYoutubePlayListId = in.readString();
        mTotalCount = in.readInt();
        in.readStringList(mVideoList);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(mChannelType);
        dest.writeString(mChannelDefault);
        dest.writeString(mYoutubeChannelId);
        dest.writeString(mYoutubePlayListId);
        dest.writeInt(mTotalCount);
        // The video list is written last, after the total count, and the Parcel constructor reads
        // it last.
        dest.writeStringList(mVideoList);
    }

    public static final Creator<CustomizedChannel> CREATOR = new Creator<CustomizedChannel>() {
        public CustomizedChannel createFromParcel(Parcel in) {
            return new CustomizedChannel(in);
        }

        public CustomizedChannel[] newArray(int size) {
            return new CustomizedChannel[size];
        }
    };

    /**
     * The copy keeps the fields added here, the status and its own copies of both lists.
     */
    @Override
    public CustomizedChannel clone() {
        // The constructor takes no status, so it is copied separately. Subtype and YouTube user
        // name are not carried over: the copy gets 0 and null from the constructor.
        CustomizedChannel channel = new CustomizedChannel(mNo, mChannelType, mName, mThumbnail, mDescription,
                mChannelDefault, mYoutubeChannelId, mYoutubePlayListId, mTotalCount);
        channel.setStatus(mStatus);
        if (mYoutubePlayList != null) {
            channel.addYouTubePlayList(mYoutubePlayList);
        }
        // No null check is needed because mVideoList is always allocated.
        channel.addVideo(mVideoList);
        return channel;
    }

    public String getChannelDefault() {
        return mChannelDefault;
    }

    public int getChannelType() {
        return mChannelType;
    }

    public String getYoutubeChannelId() {
        return mYoutubeChannelId;
    }

    public String getYoutubePlayListId() {
        return mYoutubePlayListId;
    }

    public int getTotalCount() {
        return mTotalCount;
    }

    public void addVideo(String id) {
        mVideoList.add(id);
    }

    public void addVideo(List<String> ids) {
        mVideoList.addAll(ids);
    }

    /**
     * Returns the live list, so the caller can modify this channel's videos.
     */
    public List<String> getVideoList() {
        return mVideoList;
    }

    @Override
    public String toString() {
        // Prints this class's own channel id field and leaves out description, default, playlist
        // id, count and both lists.
        StringBuffer strBuf = new StringBuffer();
        strBuf.append(this.getClass().getSimpleName() + "=");
        strBuf.append("[ChannelId=" + mNo);
        strBuf.append(", Status=" + mStatus);
        strBuf.append(", type=" + mType);
        strBuf.append(", subType=" + mSubType);
        strBuf.append(", name=" + mName);
        strBuf.append(", thumbnail=" + mThumbnail);
        strBuf.append(", youtubeUserName=" + mYouTubeUserName);
        strBuf.append(", youtubeChannelId=" + mYoutubeChannelId);
        strBuf.append("]");
        return strBuf.toString();
    }
}
