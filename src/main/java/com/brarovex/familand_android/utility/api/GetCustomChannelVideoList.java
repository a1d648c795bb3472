/*
 * Fetches the videos of one customized channel and caches them in MainSingleton under that channel
 * number. request reads the current sort order from MainSingleton, packs uuid, channel number and
 * sort order in KEY order, and passes the instance to HttpPostUtil. onResponse builds Video
 * objects from video_list, capped at MAX_VIDEO_FOR_CUSTOMIZED_CHANNEL, stores them and posts a
 * success or fail MessageEvent on the default EventBus.
 */
package com.brarovex.familand_android.utility.api;

import com.brarovex.familand_android.constants.VideoTrayConstants;
import com.brarovex.familand_android.eventbus.MessageEvent;
import com.brarovex.familand_android.model.Video;
import com.brarovex.familand_android.utility.MainSingleton;
import com.brarovex.familand_android.utility.QLog;
import com.brarovex.familand_android.utility.VideoTrayUtility;
import com.brarovex.familand_android.utility.network.HttpPostUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetCustomChannelVideoList implements IApi<Object> {

    private static final String TAG = GetCustomChannelVideoList.class.getSimpleName();
    private static final String POST_REQUEST_KEY = "getVideoListByCustomizedChannel";
    private static final String[] KEY = new String[] {
            "uuid", "channel_no", "sort_order"
    };
    private static final String[] RESPONSE_ARRAY_KEY = new String[] {
            "video_list"
    };
    private static final String[] RESPONSE_ARRAY_NODE_KEY = new String[] {
            "id", "download_url", "name", "thumbnail", "seconds_long"
    };

    private Object[] mValueList = new Object[KEY.length];
    private EventBus mBus;

    private GetCustomChannelVideoList(Object[] value) {
        mBus = EventBus.getDefault();
        System.arraycopy(value, 0, mValueList, 0, value.length);
    }

    public static void request(String uuid, int channelNo) {
        // The sort order is read at call time, from the value GetDeviceSetting stores through
        // setSort, so a later change does not affect a request already built.
        int sortOrder = MainSingleton.getInstance().getSort();
        Object[] objectArray = new Object[] {
                uuid, channelNo, sortOrder
        };
        try {
            HttpPostUtil.requestCode(new GetCustomChannelVideoList(objectArray));
        } catch (UnsupportedEncodingException | JSONException e) {
            QLog.e(TAG, e.toString());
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
    public void onResponse(String result, boolean success) {
        MessageEvent messageEvent = null;
        if (success) {
            ArrayList<Video> videoList = new ArrayList<>();
            try {
                JSONObject jsonObject = new JSONObject(result);
                JSONArray videoListArray = jsonObject.getJSONArray(RESPONSE_ARRAY_KEY[0]);
                // Entries past the cap are ignored: with 7 entries and a cap of 5, only indexes 0
                // to 4 become videos.
                int count = Math.min(videoListArray.length(), VideoTrayConstants.MAX_VIDEO_FOR_CUSTOMIZED_CHANNEL);
                for (int i = 0; i < count; i++) {
                    JSONObject objectSrc = videoListArray.getJSONObject(i);
                    // optString yields an empty string for a missing field, so an entry with gaps
                    // still becomes a Video.
                    String videoId = objectSrc.optString(RESPONSE_ARRAY_NODE_KEY[0]);
                    String downloadUrl = objectSrc.optString(RESPONSE_ARRAY_NODE_KEY[1]);
                    String videoName = objectSrc.optString(RESPONSE_ARRAY_NODE_KEY[2]);
                    String videoThumbnail = objectSrc.optString(RESPONSE_ARRAY_NODE_KEY[3]);
                    String videoDuration = objectSrc.optString(RESPONSE_ARRAY_NODE_KEY[4]);
                    int convertDuration = VideoTrayUtility.convertYoutubeLengthToSec(videoDuration);  //Youtube time turn to second
                    // A conversion result of 0 keeps the server's text as the duration instead of
                    // "0".
                    if (convertDuration != 0) {
                        videoDuration = String.valueOf(convertDuration);
                    }
                    Video newVideo = new Video(videoId, downloadUrl, videoName,
                            videoThumbnail, videoDuration, true);
                    videoList.add(newVideo);
                }
                // Replaces the cached list for this channel; the success event carries the same
                // channel number so subscribers can tell which channel finished.
                MainSingleton.getInstance().setChannelVideoList((Integer)mValueList[1], videoList, true);
                messageEvent = new MessageEvent(VideoTrayConstants.MSG_API_GET_CUSTOM_CHANNEL_VIDEO_SUCCESS);
                messageEvent.setExtraIntData((Integer)mValueList[1]);
            } catch (JSONException e) {
                // A missing video_list or a non-object entry lands here; nothing is stored, and
                // the raw result rides on the fail event.
                QLog.e(TAG, e.toString());
                messageEvent = new MessageEvent(VideoTrayConstants.MSG_API_GET_CUSTOM_CHANNEL_VIDEO_FAIL);
                messageEvent.setExtraStringData(result);
            }
        } else {
            messageEvent = new MessageEvent(VideoTrayConstants.MSG_API_GET_CUSTOM_CHANNEL_VIDEO_FAIL);
            messageEvent.setExtraStringData(result);
        }
        mBus.post(messageEvent);
    }

    @Override
    public void onNetworkError(int errorType) {
        // Only an unknown-host error is reported; other error types post nothing.
        if (errorType == VideoTrayConstants.UnknownHostExceptionError) {
            mBus.post(new MessageEvent(VideoTrayConstants.NETWORK_ERROR));
        }
    }

    @Override
    public String getPostRequestKey() {
        return POST_REQUEST_KEY;
    }
}
