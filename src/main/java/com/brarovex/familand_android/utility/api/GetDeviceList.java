/*
 * Fetches the devices tied to one uuid, plus the account nickname and big-head photo, and records
 * them in MainSingleton. request sends an instance through HttpPostUtil, and onResponse parses the
 * reply into Device objects. The outcome is reported on the default EventBus as success, empty or
 * fail; network errors are logged, and only unknown-host errors are turned into an event.
 */
package com.brarovex.familand_android.utility.api;

import android.text.TextUtils;

import com.brarovex.familand_android.application.App;
import com.brarovex.familand_android.constants.VideoTrayConstants;
import com.brarovex.familand_android.eventbus.MessageEvent;
import com.brarovex.familand_android.model.Device;
import com.brarovex.familand_android.utility.MainSingleton;
import com.brarovex.familand_android.utility.QLog;
import com.brarovex.familand_android.utility.network.HttpPostUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetDeviceList implements IApi<Object> {

    private static final String TAG = GetDeviceList.class.getSimpleName();
    private static final String POST_REQUEST_KEY = "getDeviceList";
    private static final String[] KEY = new String[] {
            "uuid"
    };
    private static final String[] RESPONSE_ARRAY_KEY = new String[] {
            "device_list"
    };
    private static final String[] RESPONSE_ARRAY_NODE_KEY = new String[] {
            "device_uuid", "device_name", "device_type", "device_country_code"
    };
    /**
     * Top-level reply fields read outside the device array: nickname at index 0, photo at index 1.
     */
    private static final String[] RESPONSE_KEY_LIST = new String[] {
            "my_nickname", "big_head_photo"
    };

    private Object[] mValueList = new Object[KEY.length];
    private EventBus mBus;

    private GetDeviceList(Object[] value) {
        mBus = EventBus.getDefault();
        System.arraycopy(value, 0, mValueList, 0, value.length);
    }

    public static void request(String uuid) {
        Object[] objectArray = new Object[] {
                uuid
        };
        try {
            HttpPostUtil.requestCode(new GetDeviceList(objectArray));
        } catch (UnsupportedEncodingException | JSONException e) {
            // A build failure is only printed; no event follows for this call.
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
            ArrayList<Device> devices = new ArrayList<>();
            try {
                JSONObject resultJSON = new JSONObject(result);
                String myNickname = resultJSON.optString(RESPONSE_KEY_LIST[0]);
                // The nickname is stored before the device array is parsed, so it is updated even
                // when a later step fails; a missing nickname is stored as an empty string.
                MainSingleton.getInstance().setNickname(myNickname);
                // The null fallback passes a missing photo on as null rather than an empty string,
                // and it is stored only while the singleton's big-head update flag is set.
                String bigHeadPhoto = resultJSON.optString(RESPONSE_KEY_LIST[1], null);
                if (MainSingleton.getInstance().getBigHeadUpdate()) {
                    MainSingleton.getInstance().setBigHeadBase64(bigHeadPhoto);
                }
                JSONArray deviceList_src = resultJSON.getJSONArray(RESPONSE_ARRAY_KEY[0]);
                if (deviceList_src != null) {
                    if (deviceList_src.length() != 0) {
                        for (int i = 0; i < deviceList_src.length(); i++) {
                            JSONObject device_src = deviceList_src.getJSONObject(i);
                            // uuid and name must be present and device_type must convert to an
                            // int; any miss fails the whole list.
                            String uuid = device_src.getString(RESPONSE_ARRAY_NODE_KEY[0]);
                            String nickname = device_src.getString(RESPONSE_ARRAY_NODE_KEY[1]);
                            int type = device_src.getInt(RESPONSE_ARRAY_NODE_KEY[2]);
                            String countryCode = device_src.optString(RESPONSE_ARRAY_NODE_KEY[3]);
                            if (TextUtils.isEmpty(countryCode)) {
                                // An absent or empty country code falls back to the app's Android
                                // locale value.
                                countryCode = App.getAndroidLocale();
                            }
                            devices.add(new Device(uuid, nickname, type, countryCode));
                        }
                    }
                }
                // An empty list posts the EMPTY event and leaves the stored device list as it was;
                // only a non-empty list replaces it.
                if (devices.isEmpty()) {
                    messageEvent = new MessageEvent(VideoTrayConstants.MSG_API_GET_DEVICE_LIST_EMPTY);
                } else {
                    MainSingleton.getInstance().setDeviceList(devices);
                    messageEvent = new MessageEvent(VideoTrayConstants.MSG_API_GET_DEVICE_LIST_SUCCESS);
                }
            } catch (JSONException e) {
                QLog.e(TAG, e.toString());
                // The raw response rides on the fail event, as it does for server-side failures.
                messageEvent = new MessageEvent(VideoTrayConstants.MSG_API_GET_DEVICE_LIST_FAIL);
                messageEvent.setExtraStringData(result);
            }
        } else {
            messageEvent = new MessageEvent(VideoTrayConstants.MSG_API_GET_DEVICE_LIST_FAIL);
            messageEvent.setExtraStringData(result);
        }
        mBus.post(messageEvent);
    }

    @Override
    public void onNetworkError(int errorType) {
        // Every network error is logged; only an unknown-host error is posted as NETWORK_ERROR.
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
