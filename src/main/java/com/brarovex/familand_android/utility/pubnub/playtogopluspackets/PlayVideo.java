/*
 * Builds a playVideo message for one channel and publishes it through the shared PubNubCall
 * instance. Only the first element of the videos array is sent, as a one-element video_list. The
 * static key arrays describe the packet's top-level fields, its array field and the fields of each
 * array node, and the IApi getters hand them out.
 */
package com.brarovex.familand_android.utility.pubnub.playtogopluspackets;

import android.util.Log;

import com.brarovex.familand_android.model.Video;
import com.brarovex.familand_android.utility.VideoTrayUtility;
import com.brarovex.familand_android.utility.api.IApi;
import com.brarovex.familand_android.utility.pubnub.PubNubCall;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Play Video Packet
 */
public class PlayVideo implements IApi<Object> {

    private static final String TAG = PlayVideo.class.getSimpleName();

    private static final String POST_REQUEST_KEY = "playVideo";

    private static final String KEY[] = {
            "action",
            "channel_no",
            "channel_name",
    };

    private static final String ARRAY_KEY[] = {"video_list"};

    private static final String ARRAY_NODE_KEY[] = {
            "video_id",
            "name",
            "downloadUrl",
            "thumbnail",
            "seconds_long",
    };

    /**
     * Four slots: one for each of the three top-level keys and one for the array key.
     */
    private Object[] mValueList = new Object[KEY.length + ARRAY_KEY.length];

    /**
     * Copies the given values into mValueList starting at index 0. More than four values throws
     * IndexOutOfBoundsException, and fewer leave the remaining slots null.
     */
    private PlayVideo(Object[] valueList) {
        System.arraycopy(valueList, 0, mValueList, 0, valueList.length);
    }

    public static void request(int chNo, String chName, Video[] videos) {
        // Each try block catches every Exception, so an empty or null videos array is caught here.
        // videoJson then stays empty, and a list holding one empty object is still published.
        JSONObject videoJson = new JSONObject();
        try {
            videoJson.put("video_id", videos[0].getId());
            videoJson.put("name", videos[0].getName());
            videoJson.put("download_url", videos[0].getDownload_url());
            videoJson.put("thumbnail", videos[0].getThumbnail());
            videoJson.put("seconds_long", VideoTrayUtility.convertSecToYoutubeLength(videos[0].getLength()));
        } catch (Exception e) {
            e.printStackTrace();
        }

        JSONArray videoArray = new JSONArray();
        videoArray.put(videoJson);

        JSONObject object = new JSONObject();
        try {
            object.put("action", POST_REQUEST_KEY);
            object.put("channel_no", chNo);
            object.put("channel_name", chName);
            object.put("video_list", videoArray);
        } catch (Exception e) {
            e.printStackTrace();
        }
        PubNubCall.getInstance().publish(object);
    }

    @Override
    public void onResponse(String response, boolean isSuccessful) {
    }

    @Override
    public void onNetworkError(int errorCode) {
        Log.e(TAG, "[Fail] Can not play video. Network error statusCode = " + errorCode);
    }

    @Override
    public String[] getKey() {
        // Returns the shared static array itself, so a caller that writes into it changes the keys
        // for every instance.
        return KEY;
    }

    @Override
    public Object[] getValue() {
        return mValueList;
    }

    @Override
    public String[] getArrayKey() {
        return ARRAY_KEY;
    }

    @Override
    public String[] getArrayNodeKey() {
        return ARRAY_NODE_KEY;
    }

    @Override
    public String getPostRequestKey() {
        return POST_REQUEST_KEY;
    }
}
