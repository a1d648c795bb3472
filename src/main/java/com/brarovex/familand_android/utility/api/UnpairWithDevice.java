/*
 * Sends the "unpairWithDevice" POST with the caller's uuid and the uuid to unlink, and reports the
 * reply on EventBus. request() places both ids in KEY order and passes a new instance to
 * HttpPostUtil.requestCode, and neither array getter contributes fields. onResponse posts success,
 * or failure carrying the reply text. onNetworkError posts NETWORK_ERROR only when the code is the
 * unknown-host one.
 */
package com.brarovex.familand_android.utility.api;

import com.brarovex.familand_android.constants.VideoTrayConstants;
import com.brarovex.familand_android.eventbus.MessageEvent;
import com.brarovex.familand_android.utility.QLog;
import com.brarovex.familand_android.utility.network.HttpPostUtil;

import java.io.UnsupportedEncodingException;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;

public class UnpairWithDevice implements IApi<Object> {

    private static final String TAG = UnpairWithDevice.class.getSimpleName();

    private static final String POST_REQUEST_KEY = "unpairWithDevice";

    /**
     * Order must match the array in request(), with my_uuid first and unlink_uuid second.
     */
    private static final String[] KEY = {
            "my_uuid",
            "unlink_uuid",
    };

    private Object[] mValueList = new Object[KEY.length];

    private EventBus mBus = EventBus.getDefault();

    public static void request(String myUuid, String unlinkUuid) {
        Object[] valueList = {
                myUuid,
                unlinkUuid
        };

        try {
            UnpairWithDevice api = new UnpairWithDevice(valueList);
            HttpPostUtil.requestCode(api);
        } catch (UnsupportedEncodingException | JSONException e) {
            // Encoding or JSON errors are only logged, and subscribers see no event.
            QLog.e(TAG, e.toString());
        }
    }

    private UnpairWithDevice(Object[] valueList) {
        // Copies into an array sized from KEY, which has two slots here.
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
            event = new MessageEvent(VideoTrayConstants.MSG_API_UNPAIR_WITH_DEVICE_SUCCESS);
        } else {
            event = new MessageEvent(VideoTrayConstants.MSG_API_UNPAIR_WITH_DEVICE_FAIL);
            // Attaches the raw reply text to the failure event.
            event.setExtraStringData(data);
        }

        mBus.post(event);
    }

    @Override
    public void onNetworkError(int errorCode) {
        // Any other error code is ignored without posting or logging.
        if (errorCode == VideoTrayConstants.UnknownHostExceptionError) {
            mBus.post(new MessageEvent(VideoTrayConstants.NETWORK_ERROR));
        }
    }

}
