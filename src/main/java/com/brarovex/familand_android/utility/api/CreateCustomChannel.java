/*
 * Sends a request to create a custom channel from seven text fields and reports the result as a
 * MessageEvent on the default EventBus. request puts the arguments in KEY order, wraps them in an
 * instance and hands that to HttpPostUtil.requestCode. On success the event carries back the
 * channel number this instance sent; on failure it carries the raw reply. Network errors become
 * NETWORK_ERROR only for an unknown host.
 */
package com.brarovex.familand_android.utility.api;

import com.brarovex.familand_android.constants.VideoTrayConstants;
import com.brarovex.familand_android.eventbus.MessageEvent;
import com.brarovex.familand_android.utility.QLog;
import com.brarovex.familand_android.utility.network.HttpPostUtil;

import java.io.UnsupportedEncodingException;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;

public class CreateCustomChannel implements IApi<Object> {
    private static final String TAG = CreateCustomChannel.class.getSimpleName();
    private static final String POST_REQUEST_KEY = "createCustomizedChannel";

    /**
     * Index 2, channel_no, is read back in onResponse, so reordering these entries means changing
     * that index too.
     */
    private static final String[] KEY = {
            "my_uuid",
            "device_uuid",
            "channel_no",
            "channel_type",
            "name",
            "description",
            "youtube_url"
    };

    private Object[] mValueList = new Object[KEY.length];
    private EventBus mBus = EventBus.getDefault();

    private CreateCustomChannel(Object[] valueList) {
        System.arraycopy(valueList, 0, mValueList, 0, valueList.length);
    }

    /**
     * channel_no is taken as a String, and the (String) cast in onResponse depends on that.
     */
    public static void request(String uuid, String familyId, String channel_no,
                               String channel_type, String name, String description, String youtube_url) {
        Object[] valueList = {
                uuid,
                familyId,
                channel_no,
                channel_type,
                name,
                description,
                youtube_url
        };
        try {
            // Encoding and JSON errors raised while building the request are logged only; no
            // failure event follows.
            HttpPostUtil.requestCode(new CreateCustomChannel(valueList));
        } catch (UnsupportedEncodingException | JSONException e) {
            QLog.e(TAG, e.toString());
        }
    }

    @Override
    public void onResponse(String response, boolean isSuccess) {
        MessageEvent event = null;

        if (isSuccess) {
            event = new MessageEvent(VideoTrayConstants.MSG_API_CREATE_CUSTOM_CHANNEL_SUCCESS);
            // The response body is not read on success. Only this request's channel number is
            // passed on.
            event.setExtraStringData((String) mValueList[2]);
        } else {
            // The raw reply text becomes the string extra, so subscribers read failure details
            // from it.
            event = new MessageEvent(VideoTrayConstants.MSG_API_CREATE_CUSTOM_CHANNEL_FAIL);
            event.setExtraStringData(response);
        }

        if (null != mBus) {
            mBus.post(event);
        }
    }

    @Override
    public void onNetworkError(int err) {
        MessageEvent event = null;

        // Any code other than unknown-host leaves event null, and nothing is posted.
        if (err == VideoTrayConstants.UnknownHostExceptionError) {
            event = new MessageEvent(VideoTrayConstants.NETWORK_ERROR);
        }
        if (null != mBus && null != event) {
            mBus.post(event);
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
}
