/*
 * Sends a request to add a video to a numbered custom channel and reports the outcome as a
 * MessageEvent on the default EventBus. The static request method puts its arguments in the same
 * order as KEY, wraps them in a new instance and hands that to HttpPostUtil.requestCode. The
 * getters expose the field names, the values and the request key. The callbacks then post either a
 * success event carrying the returned video_id in a Bundle or a failure event carrying the raw
 * reply.
 */
package com.brarovex.familand_android.utility.api;

import android.os.Bundle;

import com.brarovex.familand_android.constants.VideoTrayConstants;
import com.brarovex.familand_android.eventbus.MessageEvent;
import com.brarovex.familand_android.utility.QLog;
import com.brarovex.familand_android.utility.network.HttpPostUtil;

import java.io.UnsupportedEncodingException;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class AddVideoInCustomChannel implements IApi<Object> {
    private static final String TAG = AddVideoInCustomChannel.class.getSimpleName();
    private static final String POST_REQUEST_KEY = "addVideoInCustomizedChannel";

    /**
     * Field names sent with the request. Entry i here names value i in mValueList, so the two
     * arrays must keep the same order.
     */
    private static final String[] KEY = {
        "my_uuid",
        "device_uuid",
        "channel_no",
        "video_link",
        "youtube_video_id"
    };

    private static final String[] RESPONSE_KEY_LIST = {
        "video_id",
    };

    /**
     * Sized to KEY. The constructor copies valueList.length entries, so a longer array throws and
     * a shorter one leaves the trailing slots null.
     */
    private Object[] mValueList = new Object[KEY.length];

    private EventBus mBus = EventBus.getDefault();

    private AddVideoInCustomChannel(Object[] valueList) {
        System.arraycopy(valueList, 0, mValueList, 0, valueList.length);
    }

    public static void request(String uuid, String familyId, int channelNo, String videoUrl, String videoId) {
        // channelNo is boxed to an Integer here, so the value in slot 2 is numeric, not text.
        Object[] valueList = {
            uuid,
            familyId,
            channelNo,
            videoUrl,
            videoId
        };
        try {
            // Encoding and JSON errors raised while building the request are only logged, so no
            // event reaches subscribers for them.
            HttpPostUtil.requestCode(new AddVideoInCustomChannel(valueList));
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
            try {
                JSONObject jsonObj = new JSONObject(response);

                // getString throws when video_id is absent. Control then goes to the catch, which
                // turns the reply into a failure event.
                String video_id = jsonObj.getString(RESPONSE_KEY_LIST[0]);

                event = new MessageEvent(VideoTrayConstants.MSG_API_ADD_VIDEO_IN_CUSTOM_CHANNEL_SUCCESS);
                Bundle bundle = new Bundle();
                bundle.putString(RESPONSE_KEY_LIST[0], video_id);
                event.setExtraBundleData(bundle);
            } catch (JSONException e) {
                QLog.e(TAG, e.toString());
                event = new MessageEvent(VideoTrayConstants.MSG_API_ADD_VIDEO_IN_CUSTOM_CHANNEL_FAIL);
            }
        } else {
            event = new MessageEvent(VideoTrayConstants.MSG_API_ADD_VIDEO_IN_CUSTOM_CHANNEL_FAIL);
            event.setExtraStringData(response);
        }

        if (null != mBus) {
            mBus.post(event);
        }
    }

    @Override
    public void onNetworkError(int err) {
        MessageEvent event = null;

        // Only the unknown-host code is mapped to NETWORK_ERROR. Any other code leaves event null,
        // and nothing is posted.
        if (err == VideoTrayConstants.UnknownHostExceptionError) {
            event = new MessageEvent(VideoTrayConstants.NETWORK_ERROR);
        }
        if (null != mBus && null != event) {
            mBus.post(event);
        }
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
}
