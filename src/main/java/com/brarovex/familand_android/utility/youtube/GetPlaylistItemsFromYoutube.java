/*
 * Fetches one page of a YouTube playlist's items and turns them into Video objects for a channel.
 * request builds the query URL and creates a new instance that remembers the channel number. It
 * hands that instance to YoutubeUtil.requestCode, which later calls onResponse or onNetworkError
 * on it. onResponse stores the page tokens, the total count and the parsed list in MainSingleton.
 * It then posts an EventBus message carrying the channel number, so listeners know which channel's
 * list was stored.
 */
package com.brarovex.familand_android.utility.youtube;

import android.net.Uri;
import android.util.Base64;

import com.brarovex.familand_android.constants.VideoTrayConstants;
import com.brarovex.familand_android.eventbus.MessageEvent;
import com.brarovex.familand_android.model.Video;
import com.brarovex.familand_android.utility.Config;
import com.brarovex.familand_android.utility.MainSingleton;
import com.brarovex.familand_android.utility.QLog;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Get video from youtube api
 */
public class GetPlaylistItemsFromYoutube implements IYoutubeApi<Object> {

    private static final String TAG = GetPlaylistItemsFromYoutube.class
            .getSimpleName();

    /**
     * The channel of this request, so overlapping requests each report their own.
     */
    private int mChannelNo;

    /**
     * Base endpoint; request appends the part, page size, playlist, key and page-token parameters
     * to it.
     */
    private static String URL = "https://www.googleapis.com/youtube/v3/playlistItems";

    private EventBus mBus = EventBus.getDefault();

    public static void request(String playlistId, int channelNo,
                               String pageToken) {

        try {

            Uri.Builder builder = Uri.parse(URL).buildUpon();
            builder = builder.appendQueryParameter("part",
                    "snippet,contentDetails");
            builder = builder.appendQueryParameter("maxResults",
                    Integer.toString(VideoTrayConstants.GET_VIDEO_COUNT));
            builder = builder.appendQueryParameter("playlistId", playlistId);
            // The key is kept Base64-encoded in Config and is decoded on every request.
            builder = builder.appendQueryParameter("key", decode());
            builder = builder.appendQueryParameter("pageToken", pageToken);

            GetPlaylistItemsFromYoutube api = new GetPlaylistItemsFromYoutube();
            // Must be set before requestCode is called, because the response callback reads it to
            // tag both the stored list and the event.
            api.mChannelNo = channelNo;
            YoutubeUtil.requestCode(api, builder.build().toString());

        } catch (UnsupportedEncodingException e) {

            // Both caught types are the ones requestCode declares. After logging, no event is
            // posted, so listeners get neither a success nor a fail message.
            QLog.e(TAG, e.toString());

        } catch (JSONException e) {

            QLog.e(TAG, e.toString());
        }
    }

    @Override
    public void onResponse(String response, boolean isSuccessful) {

        if (isSuccessful) {

            ArrayList<Video> childVideoList = new ArrayList<Video>();

            try {

                JSONObject json = new JSONObject(response);

                // optString yields an empty string when a token is absent, for example when the
                // last page has no nextPageToken.
                String nextPageToken = json.optString("nextPageToken");
                String prevPageToken = json.optString("prevPageToken");

                // setting next page token
                MainSingleton.getInstance().setNextPageToken(nextPageToken);
                // setting prev page token
                MainSingleton.getInstance().setPrevPageToken(prevPageToken);
                // setting total result
                int totalResults = json.getJSONObject("pageInfo").getInt(
                        "totalResults");
                // Reached only if pageInfo.totalResults parsed. Otherwise the JSONException jumps
                // to the catch with both tokens already stored and no videos parsed.
                MainSingleton.getInstance().setTotalResult(totalResults);

                JSONArray itemArray = json.getJSONArray("items");

                // A JSONException on any item stops the loop. The videos already added are still
                // stored and reported as a success below.
                for (int i = 0; i < itemArray.length(); i++) {

                    JSONObject json_object = itemArray.getJSONObject(i);
                    JSONObject snippetObject = json_object
                            .getJSONObject("snippet");

                    String videoTitle = snippetObject.getString("title");
                    String videoThumbnail = snippetObject.getJSONObject(
                            "thumbnails").getJSONObject("default")
                            .getString("url");

                    // throws if the item has no position
                    snippetObject.getInt("position");

                    JSONObject resourceIdObject = snippetObject
                            .getJSONObject("resourceId");

                    String videoID = resourceIdObject.getString("videoId");

                    // The link is the watch page address with the video id appended.
                    String videoURL = "https://www.youtube.com/watch?v="
                            + videoID;
                    childVideoList.add(new Video(videoID, videoURL, videoTitle,
                            videoThumbnail, true));
                }

            } catch (JSONException e) {

                QLog.e(TAG, e.toString());
            }

            // setting video items
            MainSingleton.getInstance().setChannelVideoList(mChannelNo,
                    childVideoList, false);

            // getting each channel video
            MessageEvent event = new MessageEvent(
                    VideoTrayConstants.MSG_API_GET_SUBSCRIBE_CHANNEL_VIDEO_SUCCESS);
            // The success event is posted even when parsing failed and the list is empty. The
            // channel number tells the listener which list to read.
            event.setExtraIntData(mChannelNo);
            mBus.post(event);

        } else {

            MessageEvent event = new MessageEvent(
                    VideoTrayConstants.MSG_API_GET_SUBSCRIBE_CHANNEL_VIDEO_FAIL);
            // The fail event carries the raw response text instead of a channel number.
            event.setExtraStringData(response);
            mBus.post(event);
        }
    }

    @Override
    public void onNetworkError(int errorCode) {

        // Only logs the code; no fail event is posted on this path.
        QLog.e(TAG, "onNetworkError = ", errorCode);
    }

    /**
     * Base64-decodes the key string from Config and turns the bytes back into text with the
     * platform default charset.
     */
    private static String decode() {

        byte[] code = Config.YOUTUBE_API_KEY.getBytes();
        return new String(Base64.decode(code, Base64.DEFAULT));
    }
}
