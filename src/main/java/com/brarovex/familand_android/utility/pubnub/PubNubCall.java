/*
 * Keeps one PubNub client for the paired device's channel: startPubNub creates it and subscribes,
 * stopPubNub tears it down, and publish sends packets through it only while it exists. Incoming
 * messages pass through onNotice, which maps the action to an event name, drops notices this phone
 * caused or that do not concern it, applies device settings to MainSingleton, and posts the event
 * with the channel numbers in a Bundle. Every EventBus post goes through a main-thread Handler, so
 * subscribers always receive events on the main thread whatever thread the listener runs on.
 */
package com.brarovex.familand_android.utility.pubnub;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.brarovex.familand_android.application.App;
import com.brarovex.familand_android.constants.VideoTrayConstants;
import com.brarovex.familand_android.eventbus.MessageEvent;
import com.brarovex.familand_android.model.Device;
import com.brarovex.familand_android.utility.MainSingleton;
import com.brarovex.familand_android.utility.QLog;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.pubnub.api.PNConfiguration;
import com.pubnub.api.PubNub;
import com.pubnub.api.PubNubException;
import com.pubnub.api.UserId;
import com.pubnub.api.callbacks.PNCallback;
import com.pubnub.api.callbacks.SubscribeCallback;
import com.pubnub.api.models.consumer.PNPublishResult;
import com.pubnub.api.models.consumer.PNStatus;
import com.pubnub.api.models.consumer.pubsub.PNMessageResult;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The PubNub link to the paired TV box: its channel is named by the box's uuid. The phone
 * subscribes while MainActivity is resumed and publishes the packets (playVideo) that the box
 * acts on. The backend publishes a notice on the same channel when a phone changes what the box
 * holds; each notice becomes its MSG_PUBNUB_* event on the main thread:
 * {"action": the backend request ("createCustomizedChannel", "device/set", ...),
 *  "my_uuid": the phone that made the change, "channel_no", "old_channel_no",
 *  "settings": the device's new settings, "country_code", "unpaired_uuid": the phone unpaired}.
 * A phone's own changes are not echoed to it, and an unpairing is only news to the phone unpaired.
 */
public class PubNubCall {

    private static final String TAG = PubNubCall.class.getSimpleName();
    private static final String PUBLISH_KEY = "YOUR_PUBNUB_PUBLISH_KEY";
    private static final String SUBSCRIBE_KEY = "YOUR_PUBNUB_SUBSCRIBE_KEY";

    /**
     * Action names the phone reacts to; a notice whose action is missing from this map is ignored.
     */
    private static final Map<String, String> EVENTS = new HashMap<>();

    static {
        EVENTS.put("createCustomizedChannel", VideoTrayConstants.MSG_PUBNUB_CREATE_CUSTOM_CHANNEL);
        EVENTS.put("editCustomizedChannel", VideoTrayConstants.MSG_PUBNUB_EDIT_CUSTOM_CHANNEL);
        EVENTS.put("delCustomizedChannel", VideoTrayConstants.MSG_PUBNUB_DELETE_CUSTOM_CHANNEL);
        EVENTS.put("addVideoInCustomizedChannel", VideoTrayConstants.MSG_PUBNUB_ADD_VIDEO_IN_CUSTOM_CHANNEL);
        EVENTS.put("delVideoInCustomizedChannel", VideoTrayConstants.MSG_PUBNUB_DEL_VIDEO_IN_CUSTOM_CHANNEL);
        EVENTS.put("device/channel/status", VideoTrayConstants.MSG_PUBNUB_VOD_CHANNEL_STATUS_CHANGE);
        EVENTS.put("device/set", VideoTrayConstants.MSG_PUBNUB_SET_DEVICE);
        EVENTS.put("unpairWithDevice", VideoTrayConstants.MSG_PUBNUB_UNPAIR_WITH_DEVICE);
    }

    private static PubNubCall sInstance;

    /**
     * Null while stopped; startPubNub and stopPubNub set and clear it, and publish checks it.
     */
    private PubNub mPubNub;
    /**
     * The device uuid taken at start; a new pairing takes effect only after stopPubNub and then
     * startPubNub.
     */
    private String mChannel;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public static synchronized PubNubCall getInstance() {
        if (sInstance == null) {
            sInstance = new PubNubCall();
        }
        return sInstance;
    }

    /**
     * Subscribes to the paired device's channel; does nothing while no device is known.
     */
    public synchronized void startPubNub() {
        Device device = MainSingleton.getInstance().getDevice();
        // Returning when a client already exists keeps repeated resumes from subscribing twice.
        if (device == null || mPubNub != null) {
            return;
        }
        try {
            // The user id is App.getAndroidId, the same value onNotice compares with my_uuid and
            // unpaired_uuid.
            PNConfiguration config = new PNConfiguration(new UserId(App.getAndroidId()));
            config.setPublishKey(PUBLISH_KEY);
            config.setSubscribeKey(SUBSCRIBE_KEY);
            mPubNub = new PubNub(config);
        } catch (PubNubException e) {
            // A failed configuration leaves mPubNub null, so the next startPubNub tries again.
            QLog.e(TAG, e.toString());
            return;
        }
        mChannel = device.getUuid();
        // The listener is added before subscribe, so no message is missed between the two calls.
        mPubNub.addListener(new SubscribeCallback.BaseSubscribeCallback() {
            @Override
            public void status(PubNub pubnub, PNStatus status) {
                if (status.isError()) {
                    QLog.e(TAG, "status : ", status.getCategory());
                }
            }

            @Override
            public void message(PubNub pubnub, PNMessageResult message) {
                // The message arrives as a Gson element; its toString gives JSON text, which
                // onNotice parses again with org.json.
                onNotice(message.getMessage().toString());
            }
        });
        mPubNub.subscribe().channels(Collections.singletonList(mChannel)).execute();
    }

    public synchronized void stopPubNub() {
        if (mPubNub != null) {
            // Unsubscribes before destroy, then clears the client so publish drops packets and
            // startPubNub can build a fresh one.
            mPubNub.unsubscribeAll();
            mPubNub.destroy();
            mPubNub = null;
        }
    }

    /**
     * Publishes a packet on the paired device's channel.
     */
    public synchronized void publish(JSONObject packet) {
        // Packets sent while stopped are dropped without any report.
        if (mPubNub == null) {
            return;
        }
        // Converts the org.json packet into a Gson tree for PubNub's message.
        JsonElement message = JsonParser.parseString(packet.toString());
        mPubNub.publish().channel(mChannel).message(message).async(new PNCallback<PNPublishResult>() {
            @Override
            public void onResponse(PNPublishResult result, PNStatus status) {
                // Publish failures are only logged; the caller is not told.
                if (status.isError()) {
                    QLog.e(TAG, "publish : ", status.getCategory());
                }
            }
        });
    }

    private void onNotice(String text) {
        try {
            JSONObject notice = new JSONObject(text);
            String event = EVENTS.get(notice.optString("action"));
            // Drops unknown actions and notices whose my_uuid is this phone, since this phone made
            // that change itself.
            if (event == null || TextUtils.equals(notice.optString("my_uuid"), App.getAndroidId())) {
                return;
            }
            // An unpair notice passes only when unpaired_uuid is this phone's id.
            if (event.equals(VideoTrayConstants.MSG_PUBNUB_UNPAIR_WITH_DEVICE)
                    && !TextUtils.equals(notice.optString("unpaired_uuid"), App.getAndroidId())) {
                return;
            }
            // Settings are written before the event is posted, so subscribers that read
            // MainSingleton already see them, and a country change queues its own event ahead of
            // this one.
            if (event.equals(VideoTrayConstants.MSG_PUBNUB_SET_DEVICE)) {
                applySettings(notice);
            }
            MessageEvent messageEvent = new MessageEvent(event);
            Bundle bundle = new Bundle();
            // optInt gives 0 when channel_no is missing; oldChannelNo falls back to channel_no, so
            // an edit notice with channel_no 4 and no old_channel_no carries 4 in both.
            bundle.putInt("channelNo", notice.optInt("channel_no"));
            bundle.putInt("oldChannelNo", notice.optInt("old_channel_no", notice.optInt("channel_no")));
            messageEvent.setExtraBundleData(bundle);
            post(messageEvent);
        } catch (JSONException e) {
            QLog.e(TAG, e.toString());
        }
    }

    /**
     * Copies the settings of a device/set notice into MainSingleton, read as GetDeviceSetting
     * reads them, and posts MSG_PUBNUB_CHANGE_COUNTRY when the device's country changed.
     */
    private void applySettings(JSONObject notice) {
        JSONObject settings = notice.optJSONObject("settings");
        if (settings != null) {
            MainSingleton singleton = MainSingleton.getInstance();
            // A missing vod_channel or auto_play reads as off and a missing time as 0, while a
            // missing sort_by keeps the current sort; setSort here does not save to preferences.
            singleton.setVodChannel(TextUtils.equals(settings.optString("vod_channel"), VideoTrayConstants.ON));
            singleton.setWatchTime(settings.optInt("limit_screen_time"));
            singleton.setRestTime(settings.optInt("rest_time"));
            singleton.setSort(settings.optInt("sort_by", singleton.getSort()));
            singleton.setAutoPlay(TextUtils.equals(settings.optString("auto_play"), VideoTrayConstants.ON));
            singleton.setBlueLightMode(settings.optInt("blue_light_mode"));
        }
        String countryCode = notice.optString("country_code");
        Device device = MainSingleton.getInstance().getDevice();
        // Compared with the stored code, so an unchanged country posts nothing; the Device is
        // updated in place, the same object getDevice returns.
        if (!TextUtils.isEmpty(countryCode) && device != null
                && !countryCode.equals(device.getCountryCode())) {
            device.setCountryCode(countryCode);
            post(new MessageEvent(VideoTrayConstants.MSG_PUBNUB_CHANGE_COUNTRY));
        }
    }

    private void post(final MessageEvent event) {
        // The Handler keeps posts in order, so events reach subscribers on the main thread in the
        // order onNotice queued them.
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().post(event);
            }
        });
    }
}
