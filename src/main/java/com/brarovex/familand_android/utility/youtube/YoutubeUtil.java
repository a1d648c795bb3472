/*
 * Sends GET requests for YouTube API callers through the app's shared Volley queue and maps each
 * outcome onto the caller's IYoutubeApi callbacks. Every successful reply goes to onResponse
 * flagged true. An error either posts a quota message on the EventBus or calls onNetworkError with
 * a code.
 */
package com.brarovex.familand_android.utility.youtube;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.brarovex.familand_android.application.App;
import com.brarovex.familand_android.constants.VideoTrayConstants;
import com.brarovex.familand_android.eventbus.MessageEvent;
import com.brarovex.familand_android.utility.MainSingleton;
import com.brarovex.familand_android.utility.QLog;

import java.io.UnsupportedEncodingException;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;

/**
 * Get videos from youtube api Util
 */
public class YoutubeUtil {

    private static final String TAG = YoutubeUtil.class.getSimpleName();

    private static EventBus sBus = EventBus.getDefault();

    /**
     * synchronized covers only building and enqueueing the request; the callbacks run later, when
     * the queue delivers the outcome.
     */
    public synchronized static void requestCode(final IYoutubeApi<Object> api,
                                                String requestURI) throws UnsupportedEncodingException,
            JSONException {

        StringRequest stringRequest = new StringRequest(Request.Method.GET,
                requestURI, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                api.onResponse(response, true);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                QLog.e(TAG, "onErrorResponse : ", error.getMessage());

                // Any HTTP status other than 200, not just 403, posts the quota message. In that
                // case the api gets no callback.
                if (error.networkResponse != null
                        && error.networkResponse.statusCode != 200) {

                    MessageEvent e = new MessageEvent(VideoTrayConstants.KEYS_QUOTA_NONE);
                    sBus.post(e);
                }

                else if (error.getClass().equals(TimeoutError.class)) {

                    // The class is compared exactly, so a subclass of TimeoutError falls through
                    // to the later branches.
                    QLog.e(TAG, "Time out : ");
                    api.onNetworkError(0);

                } else if (String.valueOf(error.getMessage()).contains("UnknownHostException")) {
                    // Matched by message text; String.valueOf turns a null message into the string
                    // null, so the test above cannot throw.
                    api.onNetworkError(VideoTrayConstants.UnknownHostExceptionError);
                } else {
                    api.onNetworkError(0);
                }
            }

        }

        );

        // The request goes on the queue held by MainSingleton, which is obtained with the
        // application context.
        MainSingleton.getInstance(App.getAppContext()).addToRequestQueue(
                stringRequest);
    }

    /**
     * Swaps the first two letters of an id starting with "UC", e.g. "UCabc" gives "UUabc". Any
     * other id returns null, and a null channelId throws.
     */
    public static String getUpListIdByChId(String channelId) {
        if (channelId.startsWith("UC")) {

            return "UU" + channelId.substring(2);

        } else {

            return null;
        }
    }

}
