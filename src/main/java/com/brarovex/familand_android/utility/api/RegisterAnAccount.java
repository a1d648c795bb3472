/*
 * Sends a "registerAnAccount" POST built from a uuid and nickname and reports the reply over
 * EventBus. request() packs the values in KEY order, wraps them in a private instance and passes
 * it to HttpPostUtil.requestCode, and the getters expose the key, field names and values.
 * onResponse posts a success event, or a failure event carrying the reply text, while
 * onNetworkError only logs.
 */
package com.brarovex.familand_android.utility.api;

import com.brarovex.familand_android.constants.VideoTrayConstants;
import com.brarovex.familand_android.eventbus.MessageEvent;
import com.brarovex.familand_android.utility.QLog;
import com.brarovex.familand_android.utility.network.HttpPostUtil;

import java.io.UnsupportedEncodingException;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;

public class RegisterAnAccount implements IApi<Object> {

    private static final String TAG = RegisterAnAccount.class.getSimpleName();

    private static final String POST_REQUEST_KEY = "registerAnAccount";

    /**
     * Matched to mValueList by index, so this order must follow the array built in request().
     */
    private static final String[] KEY = {
            "uuid",
            "nickname",
            "type"
    };

    private Object[] mValueList = new Object[KEY.length];

    private EventBus mBus = EventBus.getDefault();

    public static void request(String uuid, String nickname) {
        // The "type" field is always the integer 1, so callers cannot set it.
        Object[] valueList = {
                uuid,
                nickname,
                1
        };

        try {
            RegisterAnAccount api = new RegisterAnAccount(valueList);
            HttpPostUtil.requestCode(api);
        } catch (UnsupportedEncodingException | JSONException e) {
            // Encoding or JSON errors are only logged, and the caller gets no event.
            QLog.e(TAG, e.toString());
        }
    }

    private RegisterAnAccount(Object[] valueList) {
        // The target is sized from KEY, so a longer list would throw
        // ArrayIndexOutOfBoundsException.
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
            event = new MessageEvent(VideoTrayConstants.MSG_API_REGISTER_ACCOUNT_SUCCESS);
        } else {
            event = new MessageEvent(VideoTrayConstants.MSG_API_REGISTER_ACCOUNT_FAIL);
            event.setExtraStringData(data);
        }

        mBus.post(event);
    }

    @Override
    public void onNetworkError(int errorCode) {
        QLog.e(TAG, "onPostError!!!");
    }

}
