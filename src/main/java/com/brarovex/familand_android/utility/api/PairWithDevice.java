/*
 * Sends the user's uuid and a pairing code as the "pairWithDevice" request and posts a success or
 * fail event on the default EventBus. The reply body is never parsed; on failure it only rides
 * along with the fail event.
 */
package com.brarovex.familand_android.utility.api;

import com.brarovex.familand_android.constants.VideoTrayConstants;
import com.brarovex.familand_android.eventbus.MessageEvent;
import com.brarovex.familand_android.utility.QLog;
import com.brarovex.familand_android.utility.network.HttpPostUtil;

import java.io.UnsupportedEncodingException;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;

public class PairWithDevice implements IApi<Object> {
    private static final String TAG = PairWithDevice.class.getSimpleName();
    private static final String POST_REQUEST_KEY = "pairWithDevice";
    /**
     * Order must match the values array built in request.
     */
    private static final String[] KEY = {"my_uuid", "pairing_code"};
    private Object[] mValueList = new Object[KEY.length];
    private EventBus mBus = EventBus.getDefault();

    private PairWithDevice(Object[] values) {
        System.arraycopy(values, 0, mValueList, 0, values.length);
    }

    public static void request(final String my_uuid, final String pairing_code) {
        Object[] values = {my_uuid, pairing_code};
        try {
            // An exception thrown while building the request is only logged, and no event is
            // posted.
            HttpPostUtil.requestCode(new PairWithDevice(values));
        } catch (UnsupportedEncodingException e) {
            QLog.e(TAG, e.toString());
        } catch (JSONException e) {
            QLog.e(TAG, e.toString());
        }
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
    public void onResponse(String response, boolean success) {
        MessageEvent me = null;
        // Success rests only on the flag passed in; the reply content is not checked.
        if (success) {
            me = new MessageEvent(VideoTrayConstants.MSG_API_PAIR_WITH_DEVICE_SUCCESS);
        } else {
            me = new MessageEvent(VideoTrayConstants.MSG_API_PAIR_WITH_DEVICE_FAIL);
            // The raw reply travels with the fail event.
            me.setExtraStringData(response);
        }
        mBus.post(me);
    }

    @Override
    public void onNetworkError(int errorCode) {
        // Only an unknown-host error posts NETWORK_ERROR; other codes are dropped.
        if (errorCode == VideoTrayConstants.UnknownHostExceptionError) {
            mBus.post(new MessageEvent(VideoTrayConstants.NETWORK_ERROR));
        }
    }
}
