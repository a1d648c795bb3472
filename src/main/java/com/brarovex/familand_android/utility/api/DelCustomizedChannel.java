/*
 * Sends a request to delete a custom channel and reports the outcome on the default EventBus.
 * request orders its three arguments like KEY and hands a new instance to
 * HttpPostUtil.requestCode. Success posts an event with no extra data, and failure carries the raw
 * reply. Network errors are only logged.
 */
package com.brarovex.familand_android.utility.api;

import com.brarovex.familand_android.constants.VideoTrayConstants;
import com.brarovex.familand_android.eventbus.MessageEvent;
import com.brarovex.familand_android.utility.QLog;
import com.brarovex.familand_android.utility.network.HttpPostUtil;

import java.io.UnsupportedEncodingException;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;

public class DelCustomizedChannel implements IApi<Object> {
    private static final String TAG = DelCustomizedChannel.class.getSimpleName();
    private static final String POST_REQUEST_KEY = "delCustomizedChannel";

    private static final String[] KEY = {
            "my_uuid",
            "device_uuid",
            "channel_no"
    };

    /**
     * Three slots matching KEY. The channel number is sent as the String given to request.
     */
    private Object[] mValueList = new Object[KEY.length];

    private EventBus mBus = EventBus.getDefault();

    private DelCustomizedChannel(Object[] valueList) {
        System.arraycopy(valueList, 0, mValueList, 0, valueList.length);
    }

    public static void request(String uuid, String familyId, String channelNo) {
        Object[] valueList = {
                uuid,
                familyId,
                channelNo
        };
        try {
            // Errors raised while building the request are logged and swallowed.
            HttpPostUtil.requestCode(new DelCustomizedChannel(valueList));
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
            // The reply body is not read, so any reply marked successful counts as a deletion.
            event = new MessageEvent(VideoTrayConstants.MSG_API_DEL_CUSTOM_CHANNEL_SUCCESS);
        } else {
            event = new MessageEvent(VideoTrayConstants.MSG_API_DEL_CUSTOM_CHANNEL_FAIL);
            event.setExtraStringData(response);
        }

        if (null != mBus) {
            mBus.post(event);
        }
    }

    @Override
    public void onNetworkError(int err) {
        // No NETWORK_ERROR event is posted for any code, unlike the add and edit requests.
        QLog.e(TAG, "onNetworkError : ", err);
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
