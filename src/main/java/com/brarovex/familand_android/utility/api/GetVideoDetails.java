/*
 * Requests YouTube details for a list of video ids through HttpGetVideoDetailUtil, sending each id
 * under the repeated key "ids[]". Gson maps the reply onto YoutubeVideoListDetail, which is stored
 * in MainSingleton before a success event is posted on the default EventBus. A failed request
 * posts the fail event only.
 */
package com.brarovex.familand_android.utility.api;

import android.util.Log;

import com.brarovex.familand_android.constants.VideoTrayConstants;
import com.brarovex.familand_android.eventbus.MessageEvent;
import com.brarovex.familand_android.model.youtubedetial.YoutubeVideoListDetail;
import com.brarovex.familand_android.utility.MainSingleton;
import com.brarovex.familand_android.utility.QLog;
import com.brarovex.familand_android.utility.network.HttpGetVideoDetailUtil;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;

public class GetVideoDetails implements IApi<Object> {
    private static final String TAG = GetVideoDetails.class.getSimpleName();
    private static final String POST_REQUEST_KEY = "youtube/v3/videos";
    /**
     * Static and rebuilt by each request to match its id count. It must be assigned before any
     * instance is built, because the field initializer below reads KEY.length.
     */
    private static String[] KEY;
    private Object[] mValueList = new Object[KEY.length];
    private EventBus mBus = EventBus.getDefault();
    private static Gson sGson = new Gson();

    private GetVideoDetails(Object[] values) {
        System.arraycopy(values, 0, mValueList, 0, values.length);
    }

    public static void request(final ArrayList<String> idList) {
        // An empty list returns before KEY is touched, so no request is sent and no event is
        // posted.
        if (idList.size() == 0) {
            Log.i(TAG, "GetVideoDetails request idlist size == 0");
            return;
        }

        // E.g. ids [a, b, c] give KEY {"ids[]", "ids[]", "ids[]"} and values {a, b, c}.
        KEY = new String[idList.size()];
        Object[] values = new Object[idList.size()];
        for (int i = 0; i < idList.size(); i++) {
            KEY[i] = "ids[]";
            values[i] = idList.get(i);
        }

        try {
            HttpGetVideoDetailUtil.requestCode(new GetVideoDetails(values));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (JSONException e) {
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

    @Override
    public void onResponse(final String response, final boolean success) {
        if (success) {
            // Gson fills the fields of YoutubeVideoListDetail whose names match the reply's JSON
            // keys.
            YoutubeVideoListDetail youtubeVideoListDetail = sGson.fromJson(response, YoutubeVideoListDetail.class);

            MainSingleton.getInstance().setYoutubeVideoListDetail(youtubeVideoListDetail);

            MainSingleton.getInstance().getYoutubeVideoListDetail().getItems();

            MessageEvent me = new MessageEvent(VideoTrayConstants.MSG_GET_YOUTUBE_VIDEO_DETAILS_SUCCESS);
            mBus.post(me);
        } else {
            QLog.e(TAG, "Get youtube video detials model onPostError!!!");

            // Unlike the other request classes, the fail event carries no reply text.
            MessageEvent me = new MessageEvent(VideoTrayConstants.MSG_GET_YOUTUBE_VIDEO_DETAILS_FAIL);
            mBus.post(me);
        }
    }

    @Override
    public void onNetworkError(final int errorCode) {

        QLog.e(TAG, "onNetworkError : ", errorCode);

        // Other error codes are logged above but post no event.
        if (errorCode == VideoTrayConstants.UnknownHostExceptionError) {
            mBus.post(new MessageEvent(VideoTrayConstants.NETWORK_ERROR));
        }

    }
}
