/*
 * Sends a signed GET to the three-segment videos path under the service base URL and reports the
 * outcome to the caller's IApi. requestCode builds the URL from the IApi key and value arrays and
 * queues a Volley StringRequest via MainSingleton. When the request goes out, getHeaders stamps
 * the Unix seconds and signs them through getHeaderSignature and sha1. aApi then receives either
 * the raw body or an integer error code. A non-200 HTTP status additionally triggers a
 * NETWORK_ERROR MessageEvent on the default EventBus.
 */
package com.brarovex.familand_android.utility.network;

import android.net.Uri;
import android.util.Base64;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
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
import com.brarovex.familand_android.utility.api.IApi;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;

public class HttpGetVideoDetailUtil {
    private static final String TAG = HttpGetVideoDetailUtil.class.getSimpleName();
    /**
     * Secret given to sha1 for the Signature header of every request from this class.
     */
    private static final String SECRET_KEY = "YOUR_VIDEO_API_SECRET";

    /**
     * Default EventBus, shared process-wide; posted to only when the server returned a non-200
     * status.
     */
    private static EventBus sBus = EventBus.getDefault();

    /**
     * Holds the class lock while composing and queueing the request. The listeners below run
     * later, outside the lock, and notify only this aApi.
     */
    public synchronized static void requestCode(final IApi aApi) throws UnsupportedEncodingException, JSONException {
        final String[] key = aApi.getKey();
        final Object[] value = aApi.getValue();
        // Returns without a request or a callback if either array is empty. Keys index into value
        // one to one, so value cannot be shorter than key.
        if (key.length == 0 || value.length == 0) {
            return;
        }
        Uri uri = Uri.parse("https://service.example/api/v1/");
        Uri.Builder builder = new Uri.Builder();
        // Only the host is copied into the authority, so a port in the base would not carry over.
        builder.scheme(uri.getScheme()).authority(uri.getHost());
        List<String> segments = uri.getPathSegments();
        for (int i = 0; i < segments.size(); ++i) {
            builder.appendPath(segments.get(i));
        }
        builder.appendPath("youtube")
               .appendPath("v3")
               .appendPath("videos");
        // key {"id","part"} with value {"v1","snippet"} appends ?id=v1&part=snippet after the
        // videos path. A null value throws in toString before queueing.
        for (int i = 0; i < key.length; ++i) {
            builder.appendQueryParameter(key[i], value[i].toString());
        }

        String url = builder.build().toString();
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        aApi.onResponse(response, true);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        QLog.e(TAG, "onErrorResponse : ", error.getMessage());
                        NetworkResponse networkResponse = error.networkResponse;
                        // Forwards the real status code and posts NETWORK_ERROR; an error that
                        // still reports 200 drops to the branches below.
                        if (networkResponse != null && networkResponse.statusCode != 200) {
                            MessageEvent event = new MessageEvent(VideoTrayConstants.NETWORK_ERROR);
                            sBus.post(event);
                            aApi.onNetworkError(networkResponse.statusCode);
                        } else if (error.getClass().equals(TimeoutError.class)) {
                            // A timeout with no HTTP response reaches aApi as 0, like any other
                            // failure without a response.
                            QLog.e(TAG, "Time out : ", aApi.getPostRequestKey());
                            aApi.onNetworkError(0);
                        } else {
                            // Matches on the message text; a null message turns into "null" and
                            // ends up as code 0.
                            if (String.valueOf(error.getMessage()).contains("UnknownHostException")) {
                                aApi.onNetworkError(VideoTrayConstants.UnknownHostExceptionError);
                            } else {
                                aApi.onNetworkError(0);
                            }
                        }
                    }
                }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                // Taken when Volley builds the headers: 1000 ms gives 1 s and the header "1".
                long time = (System.currentTimeMillis() / 1000);
                headers.put("Signature-Time", String.valueOf(time));
                // Signs the same seconds as Signature-Time. A signing failure stores null here.
                headers.put("Signature", getHeaderSignature(time));
                headers.put("Content-Type", "application/json");
                return headers;
            }

        };

        // Queued on MainSingleton's shared queue; nothing is returned to the caller.
        MainSingleton.getInstance(App.getAppContext()).addToRequestQueue(stringRequest);
    }

    /**
     * Prints and swallows any exception from sha1, returning null in that case.
     */
    private static String getHeaderSignature(long aTime) {
        String headerSignature = null;
        try {
            headerSignature = HttpGetVideoDetailUtil.sha1(String.valueOf(aTime), SECRET_KEY);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return headerSignature;
    }

    /**
     * Base64 of the HMAC-SHA1 over body's UTF-8 bytes, keyed by secret's UTF-8 bytes.
     */
    public static String sha1(String body, String secret) throws UnsupportedEncodingException,
            NoSuchAlgorithmException, InvalidKeyException {
        final String ALGORITHM = "HmacSHA1";

        SecretKeySpec secretKey = new SecretKeySpec(secret.getBytes("UTF-8"), ALGORITHM);
        // Built anew per call, so no Mac is shared between threads.
        Mac mac = Mac.getInstance(ALGORITHM);
        mac.init(secretKey);

        byte[] digest = mac.doFinal(body.getBytes("UTF-8"));
        // NO_WRAP: a header value can hold no line break. A 20-byte digest gives 28 characters.
        return new String(Base64.encode(digest, Base64.NO_WRAP));
    }

}
