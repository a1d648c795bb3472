/*
 * Fetches one page of a YouTube playlist through HttpGetPlaylistUtil, sending the playlist id and
 * page token. The reply's next and previous page tokens and its total count go into MainSingleton,
 * where they are shared across all channels. The parsed videos are stored under this request's own
 * channel number. A success event carrying that number is then posted on the default EventBus.
 */
package com.brarovex.familand_android.utility.api;

import com.brarovex.familand_android.constants.VideoTrayConstants;
import com.brarovex.familand_android.eventbus.MessageEvent;
import com.brarovex.familand_android.model.Video;
import com.brarovex.familand_android.utility.MainSingleton;
import com.brarovex.familand_android.utility.QLog;
import com.brarovex.familand_android.utility.network.HttpGetPlaylistUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetPlaylistItems implements IApi<Object> {
    private static final String TAG = GetPlaylistItems.class.getSimpleName();
    /**
     * Returned as the request key, like the POST names of the other request classes.
     */
    private static final String POST_REQUEST_KEY = "youtube/v3/playlistItems";
    private static final String[] KEY = {"playlistId", "pageToken"};
    private Object[] mValueList = new Object[KEY.length];
    /**
     * The channel number of this request, so overlapping requests each report their own.
     */
    private int mChannelNo;
    private EventBus mBus = EventBus.getDefault();

    private GetPlaylistItems(Object[] values) {
        System.arraycopy(values, 0, mValueList, 0, values.length);
    }

    public static void request(final String playlistId, final int channelNo, final String pageToken) {
        // Order must match KEY: playlist id first, page token second.
        Object[] values = {playlistId, pageToken};
        try {
            GetPlaylistItems api = new GetPlaylistItems(values);
            // Set after the constructor and before requestCode, so onResponse sees this request's
            // channel number.
            api.mChannelNo = channelNo;
            HttpGetPlaylistUtil.requestCode(api);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String[] getKey() {
        return KEY;
    }

    @Override
    public Object[] getValue() {
        return mValueList;
    }

    @Override
    public String[] getArrayKey() {
        return new String[0];
    }

    @Override
    public String[] getArrayNodeKey() {
        return new String[0];
    }

    @Override
    public String getPostRequestKey() {
        return POST_REQUEST_KEY;
    }

    @Override
    public void onResponse(final String response, final boolean success) {
        MessageEvent me;

        if (success) {

            ArrayList<Video> subscribeVideos = new ArrayList<>();
            String title, thumbnailUrl, videoId, youtubeWatchUrl, nextPageToken, prevPageToken;
            int totalResult;
            try {
                JSONObject rootJson = new JSONObject(response);
                // optString stores "" when a token is absent, e.g. on the last page, so the
                // earlier token is cleared rather than kept.
                nextPageToken = rootJson.optString("nextPageToken");
                prevPageToken = rootJson.optString("prevPageToken");

                // The tokens are not stored per channel, so the reply that arrives last decides
                // which tokens are held.
                MainSingleton.getInstance().setNextPageToken(nextPageToken);
                MainSingleton.getInstance().setPrevPageToken(prevPageToken);

                // A missing pageInfo or totalResults throws, but the page tokens above are already
                // stored.
                JSONObject pageInfoJson = rootJson.getJSONObject("pageInfo");
                totalResult = pageInfoJson.getInt("totalResults");
                MainSingleton.getInstance().setTotalResult(totalResult);

                JSONArray itemsArray = rootJson.getJSONArray("items");
                for (int i = 0; i < itemsArray.length(); i++) {
                    JSONObject itemObject = itemsArray.getJSONObject(i);
                    JSONObject snippetObject = itemObject.getJSONObject("snippet");

                    title = snippetObject.getString("title");
                    // Each item needs snippet.thumbnails.default.url; a missing level throws and
                    // ends the loop.
                    thumbnailUrl = snippetObject.getJSONObject("thumbnails").getJSONObject("default").getString("url");

                    snippetObject.getInt("position");
                    videoId = snippetObject.getJSONObject("resourceId").getString("videoId");
                    // The watch URL is built from the video id alone.
                    youtubeWatchUrl = "https://www.youtube.com/watch?v=" + videoId;
                    boolean isFromCustom = false;
                    Video video = new Video(videoId, youtubeWatchUrl, title, thumbnailUrl, isFromCustom);
                    subscribeVideos.add(video);
                }
            } catch (JSONException e) {
                QLog.e(TAG, e.toString());
            }

            // Passes false here, while the favorite-channel list passes true.
            MainSingleton.getInstance().setChannelVideoList(mChannelNo, subscribeVideos, false);

            me = new MessageEvent(VideoTrayConstants.MSG_API_GET_SUBSCRIBE_CHANNEL_VIDEO_SUCCESS);
            // The channel number tells the listener which channel's list was just stored.
            me.setExtraIntData(mChannelNo);

        } else {
            me = new MessageEvent(VideoTrayConstants.MSG_API_GET_SUBSCRIBE_CHANNEL_VIDEO_FAIL);
            me.setExtraStringData(response);
        }

        mBus.post(me);
    }

    @Override
    public void onNetworkError(final int errorCode) {

        QLog.e(TAG, "onNetworkError : ", errorCode);

        // Other error codes are logged above but post no event.
        if (errorCode == VideoTrayConstants.UnknownHostExceptionError) {
            mBus.post(new MessageEvent(VideoTrayConstants.NETWORK_ERROR));
        }
    }
}
