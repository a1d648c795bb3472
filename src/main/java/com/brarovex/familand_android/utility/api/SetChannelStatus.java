/*
 * Sends per-channel status settings for the current device to "device/channel/status" and reports
 * the result on EventBus. request() reads the device uuid from MainSingleton, places it ahead of
 * the channel-number and status arrays, and hands a new instance to HttpPostUtil.requestCode.
 * Unlike the flat calls, it also exposes ARRAY_KEY and ARRAY_NODE_KEY alongside the plain KEY
 * field. onResponse posts success, or failure with the reply text, and onNetworkError reacts only
 * to the unknown-host code.
 */
package com.brarovex.familand_android.utility.api;

import com.brarovex.familand_android.constants.VideoTrayConstants;
import com.brarovex.familand_android.eventbus.MessageEvent;
import com.brarovex.familand_android.utility.MainSingleton;
import com.brarovex.familand_android.utility.QLog;
import com.brarovex.familand_android.utility.network.HttpPostUtil;

import java.io.UnsupportedEncodingException;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;

public class SetChannelStatus implements IApi<Object> {

    private static final String TAG = SetChannelStatus.class.getSimpleName();

    private static final String POST_REQUEST_KEY = "device/channel/status";

    private static final String[] KEY = {
            "uuid",
    };

    private static final String[] ARRAY_KEY = {
            "settings",
    };

    /**
     * Names for the entries at mValueList indices 1 and 2, in the same order as channelNo and
     * status in request().
     */
    private static final String[] ARRAY_NODE_KEY = {
            "channel_no",
            "status",
    };

    /**
     * One slot for the uuid plus one per node key, so 1 + 2 = 3 slots holding uuid, channelNo and
     * status.
     */
    private Object[] mValueList = new Object[KEY.length + ARRAY_NODE_KEY.length];

    private EventBus mBus = EventBus.getDefault();

    public static void request(String[] channelNo, String[] status) {

        Object[] valueList = {
                MainSingleton.getInstance().getDevice().getUuid(),
                channelNo,
                status
        };

        try {
            SetChannelStatus api = new SetChannelStatus(valueList);
            HttpPostUtil.requestCode(api);
        } catch (UnsupportedEncodingException | JSONException e) {
            QLog.e(TAG, e.toString());
        }
    }

    private SetChannelStatus(Object[] valueList) {
        System.arraycopy(valueList, 0, mValueList, 0, valueList.length);
    }

    @Override
    public String getPostRequestKey() {
        return POST_REQUEST_KEY;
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
        return ARRAY_KEY;
    }

    @Override
    public String[] getArrayNodeKey() {
        return ARRAY_NODE_KEY;
    }

    @Override
    public void onResponse(String data, boolean isSuccess) {
        MessageEvent event;
        if (isSuccess) {
            event = new MessageEvent(VideoTrayConstants.MSG_API_SET_CHANNEL_STATUS_SUCCESS);
        } else {
            event = new MessageEvent(VideoTrayConstants.MSG_API_SET_CHANNEL_STATUS_FAIL);
            event.setExtraStringData(data);
        }

        mBus.post(event);
    }

    @Override
    public void onNetworkError(int errorCode) {
        if (errorCode == VideoTrayConstants.UnknownHostExceptionError) {
            mBus.post(new MessageEvent(VideoTrayConstants.NETWORK_ERROR));
        }
    }

}
