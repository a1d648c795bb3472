/*
 * Asks the agreement service whether a newer agreement version exists for this app and device
 * language, and reports the answer as a MessageEvent. request builds a language tag from the
 * default locale and stores it in MainSingleton. It then pairs the tag with a fixed project number
 * and the saved agreement version and hands the instance to HttpPostAgreementUtil.requestCode.
 * onResponse separates a has-new-version reply, which carries the version number and URL, from a
 * plain success. Network errors are only logged.
 */
package com.brarovex.familand_android.utility.api;

import android.content.Context;

import com.brarovex.familand_android.constants.VideoTrayConstants;
import com.brarovex.familand_android.eventbus.MessageEvent;
import com.brarovex.familand_android.utility.MainSingleton;
import com.brarovex.familand_android.utility.QLog;
import com.brarovex.familand_android.utility.VideoTrayUtility;
import com.brarovex.familand_android.utility.network.HttpPostAgreementUtil;
import com.brarovex.familand_android.utility.network.ResultCodeValue;

import java.io.UnsupportedEncodingException;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class Agreement implements IApi<Object> {
    private static final String TAG = Agreement.class.getSimpleName();
    private static final String POST_REQUEST_KEY = "version";

    /**
     * Names for the three values, in the order request fills them.
     */
    private static final String[] KEY = {
        "project_no",
        "version",
        "language"
    };

    private Object[] mValueList = new Object[KEY.length];

    private EventBus mBus = EventBus.getDefault();

    private Agreement(Object[] valueList) {
        System.arraycopy(valueList, 0, mValueList, 0, valueList.length);
    }

    public static void request(Context context) {
        Locale myLocale = Locale.getDefault();
        // For language en and country US this gives en_US. An empty country leaves a trailing
        // underscore, as in en_.
        String language = myLocale.getLanguage() + "_" + myLocale.getCountry();
        // Stored before the request is built, so the language is saved even if building the
        // request then fails.
        MainSingleton.getInstance().setLanguage(language);

        // The project number is a fixed literal, and the version comes from the saved preference
        // for this context.
        Object[] valueList = {
            5,
            VideoTrayUtility.getAgreementVersionPreference(context),
            language
        };
        try {
            HttpPostAgreementUtil.requestCode(new Agreement(valueList));
        } catch (UnsupportedEncodingException | JSONException e) {
            QLog.e(TAG, e.toString());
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
    public void onResponse(String response, boolean isSuccess) {
        MessageEvent event = null;

        if (isSuccess) {
            JSONObject jsonObj;
            try {
                jsonObj = new JSONObject(response);

                // getString throws when result_code is missing, which ends in the failure event.
                // Only the has-new-version code is singled out; every other code falls through to
                // the plain success branch.
                if(jsonObj.getString("result_code").equals(ResultCodeValue.HasNewVersion.getValue())) {
                    // optString returns an empty string for a missing key. An absent
                    // latest_version therefore reaches Integer.valueOf as empty text and fails
                    // there.
                    String latest_version = jsonObj.optString("latest_version");
                    String agreement_url = jsonObj.optString("agreement_url");

                    event = new MessageEvent(VideoTrayConstants.MSG_API_POST_AGREEMENT_SUCCESS_HAS_NEW);
                    // latest_version must be a decimal integer string, because it is parsed into
                    // the int extra; other text makes the reply a failure.
                    event.setExtraIntData(Integer.valueOf(latest_version));
                    event.setExtraStringData(agreement_url);
                } else {
                    event = new MessageEvent(VideoTrayConstants.MSG_API_POST_AGREEMENT_SUCCESS);
                }
            } catch (JSONException | NumberFormatException e) {
                // The exception is printed to the stack trace rather than written through QLog.
                e.printStackTrace();
                event = new MessageEvent(VideoTrayConstants.MSG_API_POST_AGREEMENT_FAIL);
            }
        } else {
            event = new MessageEvent(VideoTrayConstants.MSG_API_POST_AGREEMENT_FAIL);
        }

        if (null != mBus) {
            mBus.post(event);
        }
    }

    @Override
    public void onNetworkError(int err) {
        // No event is posted here, so subscribers waiting for an agreement message hear nothing
        // when the network fails.
        QLog.e(TAG, "onPostError!!!");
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
