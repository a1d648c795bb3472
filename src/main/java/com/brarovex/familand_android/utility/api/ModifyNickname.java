/*
 * Sends a nickname change, either for the user alone or together with a paired device's nickname.
 * On success the user's new nickname is saved in MainSingleton and an event is posted on the
 * default EventBus. Which form is sent depends on the static flag sHaveDevice, which each request
 * overload sets before building the instance. The constructor, getKey and getValue all read that
 * flag when they run, so the keys and values they pick follow its current value.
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

public class ModifyNickname implements IApi<Object> {
    private static final String TAG = ModifyNickname.class.getSimpleName();
    private static final String POST_REQUEST_KEY = "modifyNickname";
    private static final String[] NICKNAME_KEY = {"my_uuid", "my_nickname"};
    /**
     * Both key arrays begin with the same two keys, so the user's nickname sits at index 1 in
     * either form.
     */
    private static final String[] NICKNAME_AND_DEVICE_KEY = {"my_uuid", "my_nickname", "device_uuid", "device_nickname"};

    /**
     * Shared by every instance; whichever request overload ran last decides its value.
     */
    private static boolean sHaveDevice = false;
    /**
     * The nickname of this request, which onResponse saves.
     */
    private String mSaveNickname;

    private Object[] mNicknameValues = new Object[NICKNAME_KEY.length];
    private Object[] mNicknameAndDeviceValues = new Object[NICKNAME_AND_DEVICE_KEY.length];
    private EventBus mBus = EventBus.getDefault();

    private ModifyNickname(Object[] values) {
        // Index 1 holds the user's nickname in both overloads.
        mSaveNickname = (String) values[1];
        // Fills the array that matches the flag: two values for NICKNAME_KEY, four for
        // NICKNAME_AND_DEVICE_KEY.
        if (!sHaveDevice)
            System.arraycopy(values, 0, mNicknameValues, 0, values.length);
        else
            System.arraycopy(values, 0, mNicknameAndDeviceValues, 0, values.length);
    }

    public static void request(final String uuid, final String nickName, final String deviceUuid, final String deviceNickname) {
        // Must be set before the constructor runs, since the constructor picks its target array
        // from the flag.
        sHaveDevice = true;

        Object[] values = {uuid, nickName, deviceUuid, deviceNickname};
        try {

            HttpPostUtil.requestCode(new ModifyNickname(values));
        } catch (UnsupportedEncodingException e) {
            QLog.e(TAG, e.toString());
        } catch (JSONException e) {
            QLog.e(TAG, e.toString());
        }
    }

    public static void request(final String uuid, final String nickName) {
        // Cleared before construction so the two-value array is filled.
        sHaveDevice = false;

        Object[] values = {uuid, nickName};
        try {

            HttpPostUtil.requestCode(new ModifyNickname(values));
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
        // The flag is read at call time and is not stored on the instance.
        if (!sHaveDevice)
            return NICKNAME_KEY;
        else
            return NICKNAME_AND_DEVICE_KEY;
    }

    @Override
    public Object[] getValue() {
        if (!sHaveDevice)
            return mNicknameValues;
        else
            return mNicknameAndDeviceValues;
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
        if (success) {

            // Only the user's nickname is saved; the device nickname is not stored here.
            MainSingleton.getInstance().setNickname(mSaveNickname);
            me = new MessageEvent(VideoTrayConstants.MSG_PUBNUB_MODIFY_NICKNAME);
        } else {
            me = new MessageEvent(VideoTrayConstants.MSG_API_MODIFY_NICKNAME_FAIL);
            // The raw reply travels with the fail event.
            me.setExtraStringData(response);
        }

        mBus.post(me);
    }

    @Override
    public void onNetworkError(int errorCode) {
        // Other error codes post nothing.
        if (errorCode == VideoTrayConstants.UnknownHostExceptionError) {
            mBus.post(new MessageEvent(VideoTrayConstants.NETWORK_ERROR));
        }
    }
}
