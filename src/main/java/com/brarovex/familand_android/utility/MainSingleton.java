/*
 * Holds the app's shared state in one lazily created instance built on the application context, so
 * it outlives any screen. Network code queues Volley requests through addToRequestQueue,
 * PubNubCall's notices write device settings into it, and the screens read and set their flags,
 * paging tokens and per-channel video lists here. YouTube paging ties calls together: the caller
 * stores the page's previous token before handing the page to setChannelVideoList, which reads
 * that token to choose between replacing and appending. Only getInstance is synchronized; the
 * other methods take no lock.
 */
package com.brarovex.familand_android.utility;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.brarovex.familand_android.application.App;
import com.brarovex.familand_android.constants.VideoTrayConstants;
import com.brarovex.familand_android.model.Channel;
import com.brarovex.familand_android.model.Device;
import com.brarovex.familand_android.model.Video;
import com.brarovex.familand_android.model.youtubedetial.YoutubeVideoListDetail;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The app's state in memory: the paired device and its settings, the channel lists, each
 * channel's loaded videos, YouTube paging, the screens' flags, and the Volley request queue. The
 * lists are handed out as copies, so a screen that filters or clears its own list leaves these as
 * they are.
 */
public class MainSingleton {

    /**
     * Created by the first getInstance call and never reset afterwards.
     */
    private static MainSingleton sInstance;

    private Context mContext;
    private RequestQueue mRequestQueue;

    /**
     * The server's device list, stored as given; getDevice takes its first entry, so the list must
     * never be null.
     */
    private ArrayList<Device> mDeviceList = new ArrayList<>();
    private ArrayList<String> mDeviceKeys = new ArrayList<>();
    private String mNickname;
    private String mBigHeadBase64;
    private boolean mBigHeadUpdate = true;
    private String mLanguage;

    /**
     * Device settings; watch and rest times start at the VideoTrayConstants defaults until a
     * setter or a device/set notice changes them.
     */
    private boolean mVodChannel = true;
    private int mWatchTime = VideoTrayConstants.DEFAULT_WATCH_TIME;
    private int mRestTime = VideoTrayConstants.DEFAULT_REST_TIME;
    private int mSort;
    private boolean mAutoPlay;
    private int mBlueLightMode;

    private ArrayList<Channel> mCustomChannelList = new ArrayList<>();
    private ArrayList<Channel> mVodChannelList = new ArrayList<>();
    /**
     * Loaded videos by channel number; a channel with no entry was never loaded or was cleared,
     * which getVideoList reports as null.
     */
    private HashMap<Integer, ArrayList<Video>> mVideoLists = new HashMap<>();
    private boolean mNeedRefreshOfficialList = true;

    /**
     * YouTube paging state from the last page answer: the next and previous page tokens and the
     * result total.
     */
    private String mNextPageToken;
    private String mPrevPageToken;
    private int mTotalResult;
    /**
     * These two are stored and returned as the same objects, not copies.
     */
    private ArrayList<String> mRequestYoutubeAPIVideoIdLists = new ArrayList<>();
    private YoutubeVideoListDetail mYoutubeVideoListDetail;

    private int mCurrentPage;
    private int mEnterChannelNo;
    private boolean mIsPairing;
    private boolean mCallByYoutube;
    private String mSaveVideoLink;
    private int mSaveChannel;
    private int mShareType;

    /**
     * The context here is always the application context from getInstance. mSort starts from
     * VideoTrayUtility.getDefaultSort, and setSort alone changes only memory until
     * saveSortToPreference writes it back.
     */
    private MainSingleton(Context context) {
        mContext = context;
        mSort = VideoTrayUtility.getDefaultSort(context);
    }

    /**
     * Synchronized so two threads calling first at once still get one instance; the application
     * context is stored instead of the caller's, so an Activity passed in is not kept alive by
     * this static.
     */
    public static synchronized MainSingleton getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new MainSingleton(context.getApplicationContext());
        }
        return sInstance;
    }

    /**
     * The same instance through App's context, for code with no Context at hand.
     */
    public static MainSingleton getInstance() {
        return getInstance(App.getAppContext());
    }

    public <T> void addToRequestQueue(Request<T> request) {
        if (mRequestQueue == null) {
            // The queue is made on first use from the application context and shared by every
            // request after it.
            mRequestQueue = Volley.newRequestQueue(mContext);
        }
        mRequestQueue.add(request);
    }

    public void setDeviceList(ArrayList<Device> devices) {
        mDeviceList = devices;
    }

    /**
     * The paired device: the first of the list, or null before a list has arrived.
     */
    public Device getDevice() {
        return mDeviceList.isEmpty() ? null : mDeviceList.get(0);
    }

    public void setDeviceKeys(ArrayList<String> keys) {
        mDeviceKeys = keys;
    }

    public ArrayList<String> getDeviceKeys() {
        // Returns the stored list itself, not a copy.
        return mDeviceKeys;
    }

    public void setNickname(String nickname) {
        mNickname = nickname;
    }

    public String getNickname() {
        return mNickname;
    }

    public void setBigHeadBase64(String bigHead64) {
        mBigHeadBase64 = bigHead64;
    }

    public boolean getBigHeadUpdate() {
        return mBigHeadUpdate;
    }

    public void setLanguage(String language) {
        mLanguage = language;
    }

    public void setVodChannel(boolean vodChannel) {
        mVodChannel = vodChannel;
    }

    public boolean getVodChannel() {
        return mVodChannel;
    }

    public void setWatchTime(int minutes) {
        mWatchTime = minutes;
    }

    public int getWatchTime() {
        return mWatchTime;
    }

    public void setRestTime(int minutes) {
        mRestTime = minutes;
    }

    public int getRestTime() {
        return mRestTime;
    }

    public void setSort(int sort) {
        mSort = sort;
    }

    public int getSort() {
        return mSort;
    }

    public void saveSortToPreference() {
        VideoTrayUtility.setDefaultSort(mContext, mSort);
    }

    public void setAutoPlay(boolean autoPlay) {
        mAutoPlay = autoPlay;
    }

    public void setBlueLightMode(int mode) {
        mBlueLightMode = mode;
    }

    public void setCustomChannelList(ArrayList<Channel> channels) {
        mCustomChannelList = channels;
    }

    public ArrayList<Channel> getCustomChannelList() {
        return new ArrayList<>(mCustomChannelList);
    }

    /**
     * The custom channel numbers still free, in order: 2 to MAX_CUSTOM_CHANNEL, less those the
     * custom list holds (1 is My Favorite).
     */
    public ArrayList<Integer> getAvailableChList() {
        ArrayList<Integer> available = new ArrayList<>();
        // Fills every custom number first, then strikes out the taken ones; with numbers 3 and 5
        // taken, the result keeps all the others in ascending order.
        for (int no = VideoTrayConstants.MY_FAVORITE_CHANNEL + 1; no <= VideoTrayConstants.MAX_CUSTOM_CHANNEL; no++) {
            available.add(no);
        }
        for (Channel channel : mCustomChannelList) {
            // Integer.valueOf makes this remove the number as an element; a plain int would call
            // remove(int) and delete by position instead. A number already removed is simply not
            // found again.
            available.remove(Integer.valueOf(channel.getNo()));
        }
        return available;
    }

    public void setVodChannelList(ArrayList<Channel> channels) {
        mVodChannelList = channels;
    }

    public ArrayList<Channel> getVodChannelList() {
        return new ArrayList<>(mVodChannelList);
    }

    /**
     * The official channels that play a playlist (type 2) rather than a YouTube channel's uploads.
     */
    public ArrayList<Channel> getBenQChannelList() {
        ArrayList<Channel> playlistChannels = new ArrayList<>();
        // Keeps the official list's order; channels of any other type are left out.
        for (Channel channel : mVodChannelList) {
            if (channel.getType() == Channel.TYPE_PLAYLIST) {
                playlistChannels.add(channel);
            }
        }
        return playlistChannels;
    }

    public void setNeedRefreshOfficialList(boolean needRefresh) {
        mNeedRefreshOfficialList = needRefresh;
    }

    public boolean getNeedRefreshOfficialList() {
        return mNeedRefreshOfficialList;
    }

    /**
     * A whole list (a custom channel's, from the server) replaces the stored one. A YouTube page
     * replaces it when it is the first page (no previous page token) and is appended otherwise.
     */
    public void setChannelVideoList(int channelNo, ArrayList<Video> videos, boolean wholeList) {
        ArrayList<Video> stored = mVideoLists.get(channelNo);
        // Replaces when asked to, when the channel has nothing stored, or when the previous page
        // token is null or empty, meaning page one. With 20 videos stored and a non-empty previous
        // token, a page of 20 more leaves 40 stored, so the caller must set the page's previous
        // token before this call.
        if (wholeList || stored == null || mPrevPageToken == null || mPrevPageToken.isEmpty()) {
            // Stores the caller's list itself, so later appends grow that same list.
            mVideoLists.put(channelNo, videos);
        } else {
            // Appends into the stored list in place, which a caller holding it from getVideoList
            // sees too.
            stored.addAll(videos);
        }
    }

    /**
     * The channel's loaded videos, or null when none have been loaded.
     */
    public ArrayList<Video> getVideoList(int channelNo) {
        // Unlike the channel getters, this returns the stored list, not a copy.
        return mVideoLists.get(channelNo);
    }

    public void clearVideoList(int channelNo) {
        // Removing the entry makes the next setChannelVideoList store its list fresh, whatever the
        // page tokens say.
        mVideoLists.remove(channelNo);
    }

    public void setNextPageToken(String token) {
        mNextPageToken = token;
    }

    public String getNextPageToken() {
        return mNextPageToken;
    }

    public void setPrevPageToken(String token) {
        mPrevPageToken = token;
    }

    public void setTotalResult(int totalResult) {
        mTotalResult = totalResult;
    }

    public int getTotalResult() {
        return mTotalResult;
    }

    public void setRequestYoutubeAPIVideoIdLists(ArrayList<String> videoIds) {
        mRequestYoutubeAPIVideoIdLists = videoIds;
    }

    public ArrayList<String> getRequestYoutubeAPIVideoIdLists() {
        return mRequestYoutubeAPIVideoIdLists;
    }

    public void setYoutubeVideoListDetail(YoutubeVideoListDetail detail) {
        mYoutubeVideoListDetail = detail;
    }

    public YoutubeVideoListDetail getYoutubeVideoListDetail() {
        return mYoutubeVideoListDetail;
    }

    public void setCurrentPage(int page) {
        mCurrentPage = page;
    }

    public int getCurrentPage() {
        return mCurrentPage;
    }

    public void setEnterChannelNo(int channelNo) {
        mEnterChannelNo = channelNo;
    }

    public int getEnterChannelNo() {
        return mEnterChannelNo;
    }

    public void setIsPairing(boolean isPairing) {
        mIsPairing = isPairing;
    }

    public boolean getIsPairing() {
        return mIsPairing;
    }

    public void setCallByYoutube(boolean callByYoutube) {
        mCallByYoutube = callByYoutube;
    }

    public boolean getCallByYoutube() {
        return mCallByYoutube;
    }

    public void setSaveVideoLink(String link) {
        mSaveVideoLink = link;
    }

    public String getSaveVideoLink() {
        return mSaveVideoLink;
    }

    public void setSaveChannel(int channelNo) {
        mSaveChannel = channelNo;
    }

    public int getSaveChannel() {
        return mSaveChannel;
    }

    public void setShareType(int shareType) {
        mShareType = shareType;
    }

    public int getShareType() {
        return mShareType;
    }
}
