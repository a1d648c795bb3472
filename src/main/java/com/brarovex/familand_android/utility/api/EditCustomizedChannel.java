/*
 * Sends a request to change a custom channel's number, name and description, and reports the
 * result on the default EventBus. request places the old number, the new number, the name and the
 * description after the two ids in KEY order, then hands the instance to HttpPostUtil.requestCode.
 * A successful reply becomes an event carrying the new channel number taken from this instance's
 * own values. A failed reply carries the raw text.
 */
package com.brarovex.familand_android.utility.api;

import com.brarovex.familand_android.constants.VideoTrayConstants;
import com.brarovex.familand_android.eventbus.MessageEvent;
import com.brarovex.familand_android.utility.QLog;
import com.brarovex.familand_android.utility.network.HttpPostUtil;

import java.io.UnsupportedEncodingException;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;

public class EditCustomizedChannel implements IApi<Object> {
    private static final String TAG = EditCustomizedChannel.class.getSimpleName();
    private static final String POST_REQUEST_KEY = "editCustomizedChannel";

    /**
     * Slot 3, channel_no, is read back in onResponse, so keep its position in step with that
     * index.
     */
    private static final String[] KEY = {
            "my_uuid",
            "device_uuid",
            "old_channel_no",
            "channel_no",
            "name",
            "description"
    };

    private Object[] mValueList = new Object[KEY.length];

    private EventBus mBus = EventBus.getDefault();

    private EditCustomizedChannel(Object[] valueList) {
        System.arraycopy(valueList, 0, mValueList, 0, valueList.length);
    }

    public static void request(String uuid, String familyId, int oldChNo, int chNo,
                               final String name, final String description) {
        // oldChNo and chNo are boxed to Integer here, which the (Integer) cast in onResponse
        // needs. Passing 3 and 7 gives a success event whose int extra is 7.
        Object[] valueList = {
                uuid,
                familyId,
                oldChNo,
                chNo,
                name,
                description
        };

        try {
            // Encoding and JSON errors raised while building the request are logged, and the
            // caller is not told.
            HttpPostUtil.requestCode(new EditCustomizedChannel(valueList));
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
            event = new MessageEvent(VideoTrayConstants.MSG_API_EDIT_CUSTOM_CHANNEL_SUCCESS);
            // The response body is not read. The int extra is this request's new channel number.
            event.setExtraIntData((Integer) mValueList[3]);
        } else {
            // The raw reply becomes the string extra; no channel number is attached on failure.
            event = new MessageEvent(VideoTrayConstants.MSG_API_EDIT_CUSTOM_CHANNEL_FAIL);
            event.setExtraStringData(response);
        }

        if (null != mBus) {
            mBus.post(event);
        }
    }

    @Override
    public void onNetworkError(int err) {
        MessageEvent event = null;

        // Only an unknown host is reported as NETWORK_ERROR. Every other code posts nothing.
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
