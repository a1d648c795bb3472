/*
 * Fetches the list of key strings for one device uuid and stores it in MainSingleton. request
 * hands an instance to HttpGetKeysUtil, a different transport from the POST-based calls, which
 * later calls onResponse or onNetworkError. onResponse reads the keys array, saves each element as
 * a string and posts a success or fail MessageEvent on the default EventBus.
 */
package com.brarovex.familand_android.utility.api;

import com.brarovex.familand_android.constants.VideoTrayConstants;
import com.brarovex.familand_android.eventbus.MessageEvent;
import com.brarovex.familand_android.utility.MainSingleton;
import com.brarovex.familand_android.utility.QLog;
import com.brarovex.familand_android.utility.network.HttpGetKeysUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetDeviceKeys implements IApi<Object> {

    private static final String TAG = GetDeviceKeys.class.getSimpleName();
    private static final String POST_REQUEST_KEY = "device/keys";
    private static final String[] KEY = new String[] {
            "uuid"
    };
    private static final String[] RESPONSE_ARRAY_KEY = new String[] {
            "keys"
    };

    /**
     * Holds the uuid at index 0, matching KEY.
     */
    private Object[] mValueList = new Object[KEY.length];
    private EventBus mBus;

    private GetDeviceKeys(Object[] value) {
        mBus = EventBus.getDefault();
        System.arraycopy(value, 0, mValueList, 0, value.length);
    }

    public static void request(String uuid) {
        Object[] objectArray = new Object[] {
                uuid
        };
        try {
            HttpGetKeysUtil.requestCode(new GetDeviceKeys(objectArray));
        } catch (UnsupportedEncodingException | JSONException e) {
            // A failure while building the request is only printed, so no event is posted for this
            // call.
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
            ArrayList<String> keys = new ArrayList<>();
            try {
                JSONObject jsonObject = new JSONObject(result);
                // getJSONArray throws when keys is missing or not an array, sending the response
                // to the fail path with its raw text.
                JSONArray keys_src = jsonObject.getJSONArray(RESPONSE_ARRAY_KEY[0]);
                if (keys_src != null) {
                    for (int i = 0; i < keys_src.length(); ++i) {
                        // An unreadable element fails the whole call and nothing is stored.
                        keys.add(keys_src.getString(i));
                    }
                    // An empty array still replaces the stored keys with an empty list and counts
                    // as success.
                    MainSingleton.getInstance().setDeviceKeys(keys);
                }
                messageEvent = new MessageEvent(VideoTrayConstants.MSG_API_GET_DEVICE_KEYS_SUCCESS);
            } catch (JSONException e) {
                QLog.e(TAG, e.toString());
                messageEvent = new MessageEvent(VideoTrayConstants.MSG_API_GET_DEVICE_KEYS_FAIL);
                messageEvent.setExtraStringData(result);
            }
        } else {
            messageEvent = new MessageEvent(VideoTrayConstants.MSG_API_GET_DEVICE_KEYS_FAIL);
            messageEvent.setExtraStringData(result);
        }
        mBus.post(messageEvent);
    }

    @Override
    public void onNetworkError(int errorType) {
        // The error type is logged for every call, but only an unknown-host error becomes a
        // NETWORK_ERROR event.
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
