/*
 * Saves the current device's settings through the "device/set" POST and reports the outcome on
 * EventBus. request() takes seven setting strings, prepends the device uuid from MainSingleton,
 * and wraps the eight values in a new instance passed to HttpPostUtil.requestCode. The getters
 * give the endpoint key, the field names in KEY and the matching values, with no array fields.
 * onResponse posts success, or failure with the reply text, and onNetworkError posts NETWORK_ERROR
 * only for the unknown-host code.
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

public class SetDevice implements IApi<Object> {

    private static final String TAG = SetDevice.class.getSimpleName();

    private static final String POST_REQUEST_KEY = "device/set";

    /**
     * Eight field names matched to mValueList by index, so adding or moving one means changing the
     * request() array in the same way.
     */
    private static final String[] KEY = {
            "uuid",
            "country_code",
            "vod_channel",
            "limit_screen_time",
            "rest_time",
            "sort_by",
            "auto_play",
            "blue_light_mode",
    };

    private Object[] mValueList = new Object[KEY.length];

    private EventBus mBus = EventBus.getDefault();

    /**
     * Every setting is passed as a String, so any number or flag formatting is up to the caller.
     */
    public static void request(String countryCode,
                               String vodChannel,
                               String limitScreenTime,
                               String restTime,
                               String sortBy,
                               String autoPlay,
                               String blueLightMode) {

        Object[] valueList = {
                MainSingleton.getInstance().getDevice().getUuid(),
                countryCode,
                vodChannel,
                limitScreenTime,
                restTime,
                sortBy,
                autoPlay,
                blueLightMode,
        };

        try {
            SetDevice api = new SetDevice(valueList);
            HttpPostUtil.requestCode(api);
        } catch (UnsupportedEncodingException | JSONException e) {
            // Errors raised while building or sending are only logged, and no failure event
            // reaches subscribers.
            QLog.e(TAG, e.toString());
        }
    }

    private SetDevice(Object[] valueList) {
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
        return new String[0];
    }

    @Override
    public String[] getArrayNodeKey() {
        return new String[0];
    }

    @Override
    public void onResponse(String data, boolean isSuccess) {
        MessageEvent event;
        if (isSuccess) {
            event = new MessageEvent(VideoTrayConstants.MSG_API_SET_DEVICE_SUCCESS);
        } else {
            event = new MessageEvent(VideoTrayConstants.MSG_API_SET_DEVICE_FAIL);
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
