/*
 * Turns an IApi's parallel key and value arrays into a JSON body, posts it through MainSingleton's
 * Volley queue with a time-based HMAC signature in the headers, and routes the answer back to the
 * same IApi. requestCode drives the flow: buildBody runs before queuing, getHeaders signs at send
 * time, deliver sorts the answer by its result_code, and the error listener maps transport
 * failures to onNetworkError codes. Only an HTTP status other than 200 also posts NETWORK_ERROR on
 * the default EventBus.
 */
package com.brarovex.familand_android.utility.network;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.brarovex.familand_android.application.App;
import com.brarovex.familand_android.constants.VideoTrayConstants;
import com.brarovex.familand_android.eventbus.MessageEvent;
import com.brarovex.familand_android.utility.MainSingleton;
import com.brarovex.familand_android.utility.QLog;
import com.brarovex.familand_android.utility.api.IApi;
import com.google.api.client.util.Base64;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts a signed JSON body to the app's backend, https://service.example/api/v1/ followed by the
 * api's request key, and reports the outcome through IApi callbacks: the whole answer on a success
 * code, the result code alone otherwise.
 */
public class HttpPostUtil {

    private static final String TAG = HttpPostUtil.class.getSimpleName();
    /**
     * Keys the HMAC that getHeaderSignature computes for every request.
     */
    private static final String SECRET_KEY = "YOUR_VIDEO_API_SECRET";
    private static final String BASE_URL = "https://service.example/api/v1/";
    /**
     * Default EventBus, used here only for the NETWORK_ERROR event.
     */
    private static EventBus sBus = EventBus.getDefault();

    /**
     * Values past the plain keys are Object[]s, one for each array node key: value[key.length + j]
     * gives arrayNodeKey[j] to the objects of the array arrayKey[j] (the last array key when there
     * are fewer array keys than node keys), its k-th item going to the k-th object. So key ["a"],
     * value ["x", {1, 2}, {"on", "off"}], arrayKey ["list"], arrayNodeKey ["id", "state"] give
     * {"a":"x","list":[{"id":1,"state":"on"},{"id":2,"state":"off"}]}. A plain key with an
     * Object[] value becomes a flat array, and a null value leaves its key out.
     */
    static JSONObject buildBody(IApi aApi) throws JSONException {
        final String[] key = aApi.getKey();
        final Object[] value = aApi.getValue();
        final String[] arrayKey = aApi.getArrayKey();
        final String[] arrayNodeKey = aApi.getArrayNodeKey();

        JSONObject postJson = new JSONObject();
        // Walks the values, not the keys: the first key.length values pair with keys by index, and
        // each one after that is a node-key column of array objects.
        for (int i = 0; i < value.length; ++i) {
            if (i >= key.length) {
                int j = i - key.length;
                // Math.min lets several trailing node keys share the last array key, as the two
                // node keys under one arrayKey do in the example above.
                String arrayName = arrayKey[Math.min(j, arrayKey.length - 1)];
                // Reuses an array that an earlier column already made, so each column adds a field
                // to the same objects rather than starting a new array.
                JSONArray postJsonArray = postJson.optJSONArray(arrayName);
                if (postJsonArray == null) {
                    postJsonArray = new JSONArray();
                    postJson.put(arrayName, postJsonArray);
                }
                Object[] items = (Object[]) value[i];
                for (int k = 0; k < items.length; k++) {
                    // The first column long enough to reach index k creates the k-th object, so a
                    // longer later column adds objects that hold only its own field.
                    if (postJsonArray.optJSONObject(k) == null) {
                        postJsonArray.put(k, new JSONObject());
                    }
                    postJsonArray.getJSONObject(k).put(arrayNodeKey[j], items[k]);
                }
            } else if (value[i] != null && value[i].getClass().isArray()) {
                JSONArray postJsonArray = new JSONArray();
                for (Object post : (Object[]) value[i]) {
                    postJsonArray.put(post);
                }
                postJson.put(key[i], postJsonArray);
            } else {
                postJson.put(key[i], value[i]);
            }
        }
        return postJson;
    }

    /**
     * Success2 and IsLatestChannelList are the codes that count as success. A reply without
     * result_code is a failure carrying the whole reply.
     */
    static void deliver(IApi aApi, JSONObject response) {
        try {
            String resultCode = response.getString("result_code");
            // For example, 00002 maps to IsLatestChannelList and hands over the whole reply as a
            // success, while 00001, 05009 or an unlisted code such as 05006 hands over only that
            // code text with false.
            switch (ResultCodeValue.getEnum(resultCode)) {
                case Success2:
                case IsLatestChannelList:
                    aApi.onResponse(response.toString(), true);
                    break;

                default:
                    aApi.onResponse(resultCode, false);
                    break;
            }
        } catch (JSONException e) {
            QLog.e(TAG, e.toString());
            aApi.onResponse(response.toString(), false);
        }
    }

    /**
     * With no keys or no values, nothing is posted and aApi never gets a callback.
     */
    public synchronized static void requestCode(final IApi aApi) throws UnsupportedEncodingException, JSONException {
        if (aApi.getKey().length == 0 || aApi.getValue().length == 0) {
            return;
        }

        // buildBody runs here, before anything is queued, so a JSONException from it reaches the
        // caller and no request is made.
        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST,
                BASE_URL + aApi.getPostRequestKey(),
                buildBody(aApi),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Volley calls both listeners on the main thread, so IApi callbacks run
                        // there.
                        deliver(aApi, response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        QLog.e(TAG, "onErrorResponse : ", error.getMessage());
                        NetworkResponse networkResponse = error.networkResponse;
                        // An error carrying an HTTP status other than 200 reports that status: a
                        // 500 gives onNetworkError(500) plus a NETWORK_ERROR event, and the other
                        // branches post no event.
                        if (networkResponse != null && networkResponse.statusCode != 200) {
                            QLog.e(TAG, "status code = ", networkResponse.statusCode);
                            sBus.post(new MessageEvent(VideoTrayConstants.NETWORK_ERROR));
                            aApi.onNetworkError(networkResponse.statusCode);
                        } else if (error.getClass().equals(TimeoutError.class)) {
                            QLog.e(TAG, "Time out : ", aApi.getPostRequestKey());
                            aApi.onNetworkError(0);
                        } else if (String.valueOf(error.getMessage()).contains("UnknownHostException")) {
                            aApi.onNetworkError(VideoTrayConstants.UnknownHostExceptionError);
                        } else {
                            aApi.onNetworkError(0);
                        }
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Seconds, read each time Volley builds the HTTP request, so a retried request is
                // signed afresh.
                long time = System.currentTimeMillis() / 1000;
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Accept", "application/json");
                headers.put("Signature-Time", String.valueOf(time));
                // The signature covers only this time text, so Signature-Time and Signature must
                // carry the same value.
                headers.put("Signature", getHeaderSignature(time));
                return headers;
            }

            @Override
            public String getBodyContentType() {
                // Overrides JsonRequest's content type, so the body goes out as application/json
                // with no charset parameter.
                return "application/json";
            }
        };
        MainSingleton.getInstance(App.getAppContext()).addToRequestQueue(jsonRequest);
    }

    /**
     * Base64 of the HMAC-SHA1 of the time text, keyed by SECRET_KEY; null if the HMAC cannot be
     * set up.
     */
    private static String getHeaderSignature(long aTime) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(SECRET_KEY.getBytes("UTF-8"), "HmacSHA1"));
            // Hashes the decimal seconds text as UTF-8 and Base64-encodes the 20-byte HMAC-SHA1
            // digest, giving 28 characters.
            return new String(Base64.encodeBase64(mac.doFinal(String.valueOf(aTime).getBytes("UTF-8"))));
        } catch (Exception e) {
            QLog.e(TAG, e.toString());
            return null;
        }
    }
}
