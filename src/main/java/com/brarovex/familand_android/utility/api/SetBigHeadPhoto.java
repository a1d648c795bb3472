/*
 * Uploads a Base64 head photo for a uuid through the "setBigHeadPhoto" POST and announces the
 * result on EventBus. request() first stores the photo string in a static field and in
 * MainSingleton. It then builds the value list in KEY order and passes a new instance to
 * HttpPostUtil.requestCode. onResponse posts success or fail events named by string literals, and
 * onNetworkError posts NETWORK_ERROR only for the unknown-host code.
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

public class SetBigHeadPhoto implements IApi<Object> {

    private static final String TAG = SetBigHeadPhoto.class.getSimpleName();


    private static final String POST_REQUEST_KEY = "setBigHeadPhoto";

    private static final String[] KEY = {
            "my_uuid",
            "big_head_photo"
    };

    private Object[] mValueList = new Object[KEY.length];

    private EventBus mBus = EventBus.getDefault();
    /**
     * Shared by every instance, and each request() call overwrites it with the latest photo.
     */
    private static String sBigHead64;

    public static void request(String myUuid, String bigHead64) {
        sBigHead64 = bigHead64;
        // This is stored before the request is built, so the singleton holds the new photo even if
        // sending or the server call fails.
        MainSingleton.getInstance().setBigHeadBase64(sBigHead64);
        Object[] valueList = {
                myUuid,
                bigHead64
        };

        try {
            SetBigHeadPhoto api = new SetBigHeadPhoto(valueList);
            HttpPostUtil.requestCode(api);
        } catch (UnsupportedEncodingException | JSONException e) {
            QLog.e(TAG, e.toString());
        }
    }

    private SetBigHeadPhoto(Object[] valueList) {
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
            event = new MessageEvent("MSG_API_SET_BIGHEAD_SUCCESS");
        } else {
            // Unlike RegisterAnAccount, the failure event here carries no reply text.
            event = new MessageEvent("MSG_API_SET_BIGHEAD_FAIL");
        }

        mBus.post(event);
    }

    @Override
    public void onNetworkError(int errorCode) {
        // Other error codes are dropped without any event or log.
        if (errorCode == VideoTrayConstants.UnknownHostExceptionError) {
            mBus.post(new MessageEvent(VideoTrayConstants.NETWORK_ERROR));
        }
    }

}
