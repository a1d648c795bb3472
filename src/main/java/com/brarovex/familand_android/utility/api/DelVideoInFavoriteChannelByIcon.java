/*
 * Sends the same channel-number-plus-video-list removal request as DelVideoInCustomChannel, under
 * the same request key, but reports with the favorite-channel message codes. request puts the
 * three scalar values in KEY order, then the String[] of ids, and passes the instance to
 * HttpPostUtil.requestCode. getArrayKey and getArrayNodeKey return the names for that trailing
 * array. Success posts an event with no extra data; failure passes the raw reply.
 */
package com.brarovex.familand_android.utility.api;

import com.brarovex.familand_android.constants.VideoTrayConstants;
import com.brarovex.familand_android.eventbus.MessageEvent;
import com.brarovex.familand_android.utility.QLog;
import com.brarovex.familand_android.utility.network.HttpPostUtil;

import java.io.UnsupportedEncodingException;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;

public class DelVideoInFavoriteChannelByIcon implements IApi<Object> {
    private static final String TAG = DelVideoInFavoriteChannelByIcon.class.getSimpleName();
    private static final String POST_REQUEST_KEY = "delVideoInCustomizedChannel";

    private static final String[] KEY = {
        "my_uuid",
        "device_uuid",
        "channel_no"
    };

    /**
     * Name returned by getArrayKey for the id array at index 3 of mValueList.
     */
    private static final String[] ARRAY_KEY = {
        "video_list"
    };

    private static final String[] ARRAY_NODE_KEY = {
        "video_id"
    };

    /**
     * KEY.length plus one extra slot, which the String[] of video ids fills.
     */
    private Object[] mValueList = new Object[KEY.length + ARRAY_NODE_KEY.length];
    private EventBus mBus = EventBus.getDefault();

    private DelVideoInFavoriteChannelByIcon(Object[] valueList) {
        System.arraycopy(valueList, 0, mValueList, 0, valueList.length);
    }

    public static void request(String uuid, String familyId, String channelNo, String[] videoIdList) {
        // The ids go in as a single array element after channelNo, keeping KEY order for the first
        // three values.
        Object[] valueList = {
            uuid,
            familyId,
            channelNo,
            videoIdList
        };
        try {
            // Encoding and JSON errors raised while building the request are only logged.
            HttpPostUtil.requestCode(new DelVideoInFavoriteChannelByIcon(valueList));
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
    public void onResponse(String response, boolean isSuccess) {
        MessageEvent event = null;

        if (isSuccess) {
            // The reply body is not parsed; a success flag alone is enough for this event.
            event = new MessageEvent(VideoTrayConstants.MSG_API_DEL_VIDEO_IN_FAVORITE_CHANNEL_SUCCESS);
        } else {
            event = new MessageEvent(VideoTrayConstants.MSG_API_DEL_VIDEO_IN_FAVORITE_CHANNEL_FAIL);
            event.setExtraStringData(response);
        }

        if (null != mBus) {
            mBus.post(event);
        }
    }

    @Override
    public void onNetworkError(int err) {
        MessageEvent event = null;

        // Codes other than unknown-host are dropped without posting any event.
        if (err == VideoTrayConstants.UnknownHostExceptionError) {
            event = new MessageEvent(VideoTrayConstants.NETWORK_ERROR);
        }
        if (null != mBus && null != event) {
            mBus.post(event);
        }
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
