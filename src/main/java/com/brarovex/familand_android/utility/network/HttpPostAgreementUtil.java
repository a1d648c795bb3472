/*
 * Posts a signed JSON body to an agreement endpoint selected by aApi.getPostRequestKey() and
 * reports the outcome to that same IApi. requestCode builds the JSONObject from the IApi key,
 * value, array-key and array-node-key arrays, wraps it in a Volley JsonObjectRequest with a longer
 * retry policy and queues it through MainSingleton. When the request is sent, getHeaders signs the
 * current Unix seconds through getHeaderSignature and sha1. Replies are sorted by result_code into
 * full-JSON successes and bare-code failures. Transport errors map to a status code, 0 or the
 * unknown-host constant, and a non-200 status also posts NETWORK_ERROR on the default EventBus.
 */
package com.brarovex.familand_android.utility.network;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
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
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpPostAgreementUtil {

    private static final String TAG = HttpPostAgreementUtil.class.getSimpleName();
    /**
     * Key passed to sha1 for every Signature header this class sends.
     */
    private static final String SECRET_KEY = "YOUR_AGREEMENT_API_SECRET";
    private static final int SO_TIMEOUT = 20000;
    private static final int REQUEST_TIMEOUT = 5000;
    private static final String BASE_URL = "https://terms.example/api/v1/agreement/";
    private static final String POST_TYPE = "?lang=en-us";
    private static EventBus sBus = EventBus.getDefault();

    /**
     * Public and non-final, so other code can read or replace these names. Only index 0,
     * result_code, is read in this class.
     */
    public static String[] sResponseKey = new String[]{
            "result_code",
            "latest_version",
            "agreement_url"
    };

    /**
     * The same HMAC-SHA1 over UTF-8 bytes used for signing, but private and encoded with the
     * Google API client's Base64.
     */
    private static String sha1(String aBody, String aSecret) throws UnsupportedEncodingException, NoSuchAlgorithmException, InvalidKeyException{
        final String ALGORITHM = "HmacSHA1";

        SecretKeySpec secretKey = new SecretKeySpec(aSecret.getBytes("UTF-8"), ALGORITHM);

        Mac mac = Mac.getInstance(ALGORITHM);

        mac.init(secretKey);

        byte[] digest = mac.doFinal(aBody.getBytes("UTF-8"));
        return new String(Base64.encodeBase64(digest));
    }

    /**
     * Catches only the three checked exceptions sha1 declares and returns null for each; an
     * unchecked exception would reach getHeaders.
     */
    private static String getHeaderSignature(long aTime) {
        try {
            return HttpPostAgreementUtil.sha1(String.valueOf(aTime), HttpPostAgreementUtil.SECRET_KEY);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The class lock covers only body building and queueing. The POST and its listeners run later
     * and report only to this aApi.
     */
    public synchronized static void requestCode(final IApi aApi) throws UnsupportedEncodingException, JSONException {
        final String[] key = aApi.getKey();
        final Object[] value = aApi.getValue();
        final String[] arrayKey  = aApi.getArrayKey();
        final String[] arrayNodeKey = aApi.getArrayNodeKey();

        // Empty key or value skips both the request and any callback. A payload made only of
        // array-object entries therefore still needs at least one plain key.
        if (key.length == 0 || value.length == 0) {
            return;
        }

        JSONObject postJson = new JSONObject();
        // Walks value, not key. Indexes below key.length pair with key; later ones pair with
        // arrayKey and arrayNodeKey, offset by key.length. key {"a"}, value {1, {"x","y"}},
        // arrayKey {"items"} and arrayNodeKey {"id"} give {"a":1,"items":[{"id":"x"},{"id":"y"}]}.
        for (int i = 0; i < value.length; ++i) {
            if( i >= key.length){//Array Object
                // values past the plain keys become arrays of single-entry objects
                JSONArray postJsonArray = new JSONArray();
                // Every trailing value must be an Object[], and arrayKey and arrayNodeKey need an
                // entry for each of them.
                Object[] postData = (Object[])value[i];
                for (Object post : postData) {
                    JSONObject temp = new JSONObject();
                    temp.put(arrayNodeKey[i - key.length], post );
                    postJsonArray.put( temp );
                }
                postJson.put(arrayKey[i - key.length], postJsonArray);

            } else if ( value[i] != null && value[i].getClass().isArray()) {
                JSONArray postJsonArray = new JSONArray();
                Object[] postData = (Object[])value[i];
                for (Object post : postData) {
                    postJsonArray.put( post );
                }
                postJson.put(key[i], postJsonArray);

            } else {
                // org.json's put with a null value removes the name, so a null plain value leaves
                // the field out. A repeated key keeps its last value.
                postJson.put(key[i], value[i]);
            }
        }

        // The endpoint is BASE_URL joined to the post request key as given, with no encoding.
        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST,
                BASE_URL +
                        aApi.getPostRequestKey(),
                        postJson,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // If result_code is missing, aApi gets the whole response as a
                            // failure.
                            String resultCode = response.getString(sResponseKey[0]);
                            // getString also coerces a numeric result_code, so 0 arrives here as
                            // "0". Only Success2 and HasNewVersion pass the whole JSON with true.
                            switch (ResultCodeValue.getEnum(resultCode)) {
                                case Success2:
                                case HasNewVersion:
                                    aApi.onResponse(response.toString(), true);
                                    break;

                                default:
                                    // Any other result code reaches aApi as the bare code string,
                                    // not the response body.
                                    aApi.onResponse(resultCode, false);
                                    break;
                            }

                        } catch (JSONException e) {
                            QLog.e(TAG, e.toString());
                            aApi.onResponse(response.toString(), false);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        QLog.e(TAG, "onErrorResponse : ", error.getMessage());
                        NetworkResponse networkResponse = error.networkResponse;
                        // Only this branch logs the status and posts NETWORK_ERROR. An error that
                        // still carries 200 drops to the checks below.
                        if(networkResponse != null && networkResponse.statusCode != 200) {
                            QLog.e(TAG, "status code = ", networkResponse.statusCode);
                            MessageEvent event = new MessageEvent(VideoTrayConstants.NETWORK_ERROR);
                            sBus.post(event);
                            aApi.onNetworkError(networkResponse.statusCode);
                        } else if(error.getClass().equals(TimeoutError.class)) {
                            // A timeout with no HTTP response reaches aApi as 0, like any other
                            // failure without a response.
                            QLog.e(TAG, "Time out : ", aApi.getPostRequestKey());
                            aApi.onNetworkError(0);
                        } else {
                            // String.valueOf turns a null message into "null", so such an error
                            // ends as 0 rather than throwing.
                            if(String.valueOf(error.getMessage()).contains("UnknownHostException")) {
                                aApi.onNetworkError(VideoTrayConstants.UnknownHostExceptionError);
                            } else {
                                aApi.onNetworkError(0);
                            }
                        }
                    }
                }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Taken when Volley builds the headers, so a retry can carry a later stamp;
                // 4321999 ms gives "4321".
                long time =  (System.currentTimeMillis()/1000);
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Accept", "application/json");
                headers.put("Signature-Time", String.valueOf(time));
                // Signs the same seconds as Signature-Time, or stores null if signing failed.
                headers.put("Signature", HttpPostAgreementUtil.getHeaderSignature(time));
                return headers;
            }

            // Declares the body as plain application/json with no charset parameter, matching the
            // Accept header.
            @Override
            public String getBodyContentType() {
                return "application/json";
            }

        };
        // Initial timeout 5 * 2000 = 10000 ms with 3 retries. Volley's default backoff multiplier
        // of 1 doubles the timeout on each retry, so up to four attempts wait 10, 20, 40 and 80
        // seconds.
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(
                5 * 2000,
                3,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Queued on MainSingleton's shared queue; requestCode returns before the POST completes.
        MainSingleton.getInstance(App.getAppContext()).addToRequestQueue(jsonRequest);
    }

}
