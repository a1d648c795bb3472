/*
 * Fetches one device's settings and copies them into MainSingleton. request passes an instance to
 * HttpGetUtil, which calls back onResponse or onNetworkError. onResponse reads the settings
 * object, converts on/off flags to booleans and numeric fields to integers, pushes each into a
 * singleton setter and posts a success or fail MessageEvent on the default EventBus. Other calls
 * read these values later, such as the sort order used by GetCustomChannelVideoList.
 */
package com.brarovex.familand_android.utility.api;

import android.text.TextUtils;

import com.brarovex.familand_android.constants.VideoTrayConstants;
import com.brarovex.familand_android.eventbus.MessageEvent;
import com.brarovex.familand_android.utility.MainSingleton;
import com.brarovex.familand_android.utility.QLog;
import com.brarovex.familand_android.utility.network.HttpGetUtil;

import java.io.UnsupportedEncodingException;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class GetDeviceSetting implements IApi<Object> {

    private static final String TAG = GetDeviceSetting.class.getSimpleName();
    private static final String POST_REQUEST_KEY = "device/setting";
    private static final String[] KEY = new String[] {
            "uuid"
    };
    private static final String[] RESPONSE_ARRAY_KEY = new String[] {
            "settings"
    };
    /**
     * Names of the fields inside settings; the index order matches the reads below.
     */
    private static final String[] RESPONSE_ARRAY_NODE_KEY = new String[] {
            "vod_channel", "limit_screen_time", "rest_time", "sort_by", "auto_play", "blue_light_mode"
    };

    private Object[] mValueList = new Object[KEY.length];
    private EventBus mBus;

    private GetDeviceSetting(Object[] value) {
        mBus = EventBus.getDefault();
        System.arraycopy(value, 0, mValueList, 0, value.length);
    }

    public static void request(String uuid) {
        Object[] objectArray = new Object[] {
                uuid
        };
        try {
            HttpGetUtil.requestCode(new GetDeviceSetting(objectArray));
        } catch (UnsupportedEncodingException | JSONException e) {
            // A build failure is only printed, so no event is posted for this call.
            e.printStackTrace();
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
    public void onResponse(String result, boolean success) {
        MessageEvent messageEvent;

        if (success) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                // getJSONObject throws when settings is missing or not an object, so nothing is
                // changed and the fail event is posted.
                JSONObject settings = jsonObject.getJSONObject(RESPONSE_ARRAY_KEY[0]);
                if (settings != null) {
                    // optString gives an empty string for any missing field.
                    String vodChannel = settings.optString(RESPONSE_ARRAY_NODE_KEY[0]);
                    String timeLimit = settings.optString(RESPONSE_ARRAY_NODE_KEY[1]);
                    String restTime = settings.optString(RESPONSE_ARRAY_NODE_KEY[2]);
                    String sortBy = settings.optString(RESPONSE_ARRAY_NODE_KEY[3]);
                    String autoPlay = settings.optString(RESPONSE_ARRAY_NODE_KEY[4]);
                    String blueLightMode = settings.optString(RESPONSE_ARRAY_NODE_KEY[5]);
                    MainSingleton singleton = MainSingleton.getInstance();
                    // True only for an exact match with ON; a missing or differently spelled value
                    // is stored as false.
                    singleton.setVodChannel(TextUtils.equals(vodChannel, VideoTrayConstants.ON));
                    // These four numeric fields must hold integer text. Any other text, an empty
                    // string too, ends in the fail event, as a JSON error does.
                    singleton.setWatchTime(Integer.valueOf(timeLimit));
                    // The setters run one by one, so a bad rest_time leaves the watch time already
                    // updated while later fields keep their old values.
                    singleton.setRestTime(Integer.valueOf(restTime));
                    singleton.setSort(Integer.valueOf(sortBy));
                    singleton.setAutoPlay(TextUtils.equals(autoPlay, VideoTrayConstants.ON));
                    // blue_light_mode is stored as an integer, not as an on/off flag like
                    // auto_play.
                    singleton.setBlueLightMode(Integer.valueOf(blueLightMode));
                }
                messageEvent = new MessageEvent(VideoTrayConstants.MSG_API_GET_DEVICE_SETTING_SUCCESS);
            } catch (JSONException | NumberFormatException e) {
                QLog.e(TAG, e.toString());
                messageEvent = new MessageEvent(VideoTrayConstants.MSG_API_GET_DEVICE_SETTING_FAIL);
                messageEvent.setExtraStringData(result);
            }
        } else {
            messageEvent = new MessageEvent(VideoTrayConstants.MSG_API_GET_DEVICE_SETTING_FAIL);
            messageEvent.setExtraStringData(result);
        }
        mBus.post(messageEvent);
    }

    @Override
    public void onNetworkError(int errorType) {
        // Each network error is logged; only an unknown-host error reaches subscribers as
        // NETWORK_ERROR.
        QLog.e(TAG, "onNetworkError : ", errorType);
        if (errorType == VideoTrayConstants.UnknownHostExceptionError) {
            mBus.post(new MessageEvent(VideoTrayConstants.NETWORK_ERROR));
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
