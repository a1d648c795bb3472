/*
 * Fetches the official channel list and publishes it as Channel objects in MainSingleton. The
 * request carries the stored max_updated_at. When the reply's result_code equals
 * IsLatestChannelList, the JSON cached on file is parsed instead, and status, thumbnail and
 * description come from the reply's channel_list keyed by channel number. With no cached file, the
 * stored timestamp is cleared and the request is sent again. After a parse, the timestamp is
 * saved, the parsed JSON is written back to the file, and one MessageEvent goes out on the default
 * EventBus.
 */
package com.brarovex.familand_android.utility.api;

import android.text.TextUtils;

import com.brarovex.familand_android.application.App;
import com.brarovex.familand_android.constants.VideoTrayConstants;
import com.brarovex.familand_android.eventbus.MessageEvent;
import com.brarovex.familand_android.model.Channel;
import com.brarovex.familand_android.utility.MainSingleton;
import com.brarovex.familand_android.utility.QLog;
import com.brarovex.familand_android.utility.VideoTrayUtility;
import com.brarovex.familand_android.utility.network.HttpPostUtil;
import com.brarovex.familand_android.utility.network.ResultCodeValue;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetOfficialChannelList implements IApi<Object> {
    private static final String TAG = GetOfficialChannelList.class.getSimpleName();
    private static final String POST_REQUEST_KEY = "getOfficialChannelList";
    /**
     * Order must match the values array built in request.
     */
    private static final String[] KEY = {"uuid", "country_code", "max_updated_at"};
    private static final String[] RESPONSE_KEY = {"max_updated_at"};
    private static final String[] RESPONSE_ARRAY_KEY = {"channel_list"};
    /**
     * Read by index: 0 number, 1 status, 2 thumbnail, 3 description, 4 type, 5 sub type, 6 name, 7
     * and 8 YouTube user and channel id, 9 playlist.
     */
    private static final String[] RESPONSE_ARRAY_NODE_KEY = {"channel_no", "channel_status", "channel_thumbnail", "description", "channel_type", "channel_sub_type", "channel_name", "youtube_user_name", "youtube_channel_id", "youtube_playlist"};
    private Object[] mValueList = new Object[KEY.length];
    private EventBus mBus = EventBus.getDefault();

    private GetOfficialChannelList(Object[] values) {
        System.arraycopy(values, 0, mValueList, 0, values.length);
    }

    public static void request(final String uuid, final String countryCode) {
        // This is the timestamp that onResponse saved from an earlier parsed list.
        String maxUpdatedAt = VideoTrayUtility.getUpdateAt(App.getAppContext());
        Object[] values = {uuid, countryCode, maxUpdatedAt};
        try {

            HttpPostUtil.requestCode(new GetOfficialChannelList(values));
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
    public void onResponse(String response, boolean success) {
        MessageEvent me = null;
        // Starts as the reply but is replaced by the cached file text on the latest-list path; all
        // parsing below reads json, not response.
        String json = response;
        if (success) {
            try {

                JSONObject jsonObj = new JSONObject(response);

                // optString gives "" when result_code is missing, which never matches
                // IsLatestChannelList, so the reply is parsed as a full list.
                String resultCode = jsonObj.optString("result_code");

                //to keep status, thumbnail, description
                HashMap<String, String> status_map = new HashMap<>();
                HashMap<String, String> thumbnail_map = new HashMap<>();
                HashMap<String, String> description_map = new HashMap<>();

                if (resultCode.equals(ResultCodeValue.IsLatestChannelList.getValue())) {
                    // When channel_list is absent the maps stay empty, so every cached channel
                    // ends up with status "0" and null thumbnail and description.
                    JSONArray tmpArry = jsonObj.optJSONArray("channel_list");
                    //ResultCodeValue.IsLatestChannelList app will update the channel status, channel thumbnail, description
                    if (tmpArry != null) {
                        for (int i = 0; i < tmpArry.length(); i++) {
                            // Status, thumbnail and description are all keyed by channel number, so
                            // the server may list the channels in any order.
                            status_map.put(tmpArry.getJSONObject(i).optString("channel_no"), tmpArry.getJSONObject(i).optString("channel_status"));
                            // For a repeated channel number, HashMap.put lets the later entry win.
                            thumbnail_map.put(tmpArry.getJSONObject(i).optString("channel_no"), tmpArry.getJSONObject(i).optString("channel_thumbnail"));
                            description_map.put(tmpArry.getJSONObject(i).optString("channel_no"), tmpArry.getJSONObject(i).optString("description"));
                        }
                    }
                    // This is the text written by saveOfficialChannelToFile after an earlier
                    // successful parse.
                    json = VideoTrayUtility.getOfficialChannelByFile(App.getAppContext());
                    if (json == null) {
                        VideoTrayUtility.setUpdateAt(App.getAppContext(), null);
                        // Returns without posting an event; the repeated request's own onResponse
                        // posts it. The uuid and country code are taken from the device in
                        // MainSingleton, not from the first request.
                        request(MainSingleton.getInstance().getDevice().getUuid(), MainSingleton.getInstance().getDevice().getCountryCode());
                        return;
                    }
                }
                ArrayList<Channel> officialList = new ArrayList<>();

                JSONObject obj_data = new JSONObject(json);
                // On the latest-list path this reads the cached file's timestamp, so that value is
                // written back; an empty value leaves the stored one unchanged.
                String updateTime = obj_data.optString(RESPONSE_KEY[0]);
                if (!TextUtils.isEmpty(updateTime)) {
                    VideoTrayUtility.setUpdateAt(App.getAppContext(), updateTime);
                }
                // With no array, setVodChannelList is skipped, yet the success event is still
                // posted and json is still saved.
                JSONArray array = obj_data.optJSONArray(RESPONSE_ARRAY_KEY[0]);

                if (array != null) {
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject json_data = array.getJSONObject(i);
                        // getString throws when the key is missing; a JSON null reads as the text
                        // "null", which is mapped to channel 0.
                        String channel_no = json_data.getString(RESPONSE_ARRAY_NODE_KEY[0]);
                        if (TextUtils.equals(channel_no, "null")) {
                            channel_no = "0";
                        }
                        String channel_status, channel_thumbnail, channel_description;

                        if (!resultCode.equals(ResultCodeValue.IsLatestChannelList.getValue())) {
                            // Any status other than "1" is stored as "0", e.g. "2" becomes "0".
                            channel_status = json_data.getString(RESPONSE_ARRAY_NODE_KEY[1]).equals("1") ? "1" : "0";
                            channel_thumbnail = json_data.getString(RESPONSE_ARRAY_NODE_KEY[2]);
                            channel_description = json_data.getString(RESPONSE_ARRAY_NODE_KEY[3]);
                        } else {
                            // Here all three are looked up by channel number. As above, a status
                            // other than "1", or none, is stored as "0".
                            channel_status = "1".equals(status_map.get(channel_no)) ? "1" : "0";
                            // A channel number absent from the reply's list gets null here.
                            channel_thumbnail = thumbnail_map.get(channel_no);
                            channel_description = description_map.get(channel_no);
                        }

                        // A JSON null type or sub type is mapped to 0, just as a null channel
                        // number is.
                        String channel_type = json_data.getString(RESPONSE_ARRAY_NODE_KEY[4]);
                        if (TextUtils.equals(channel_type, "null")) {
                            channel_type = "0";
                        }
                        String channel_sub_type = json_data.getString(RESPONSE_ARRAY_NODE_KEY[5]);
                        if (TextUtils.equals(channel_sub_type, "null")) {
                            channel_sub_type = "0";
                        }

                        String channel_name = json_data.getString(RESPONSE_ARRAY_NODE_KEY[6]);
                        String channel_youtube_user_name = json_data.getString(RESPONSE_ARRAY_NODE_KEY[7]);
                        String channel_youtube_channel_id = json_data.getString(RESPONSE_ARRAY_NODE_KEY[8]);

                        // Non-numeric text fails the whole list, as a JSON error does.
                        Channel ch = new Channel(Integer.valueOf(channel_no), Integer.valueOf(channel_status), Integer.valueOf(channel_type), Integer.valueOf(channel_sub_type), channel_name, channel_thumbnail, channel_description, channel_youtube_user_name, channel_youtube_channel_id);

                        // A missing playlist array yields an empty list through
                        // parsingChannelPlayList.
                        ch.addYouTubePlayList(parsingChannelPlayList(json_data.optJSONArray(RESPONSE_ARRAY_NODE_KEY[9])));
                        officialList.add(ch);
                    }

                    // The singleton's list is replaced only after every entry parsed; one failure
                    // leaves the previous list in place.
                    MainSingleton.getInstance().setVodChannelList(officialList);
                }

                me = new MessageEvent(VideoTrayConstants.MSG_API_GET_CHANNEL_LIST_SUCCESS);

                // On the latest-list path this rewrites the cached file text unchanged, so status,
                // thumbnail and description fresh from the reply are not kept in the file.
                VideoTrayUtility.saveOfficialChannelToFile(App.getAppContext(), json);

            } catch (JSONException | NumberFormatException e) {
                QLog.e(TAG, e.toString());

                me = new MessageEvent(VideoTrayConstants.MSG_API_GET_CHANNEL_LIST_FAIL);
                me.setExtraStringData(response);
            }

        } else {
            me = new MessageEvent(VideoTrayConstants.MSG_API_GET_CHANNEL_LIST_FAIL);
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

    /**
     * Copies each playlist entry as a string. A missing playlist gives an empty list.
     */
    private static ArrayList<String> parsingChannelPlayList(JSONArray arry) {
        ArrayList<String> playList = new ArrayList<>();
        // The null check sits in the loop condition, so a null array runs zero passes.
        for (int i = 0; arry != null && i < arry.length(); i++) {
            playList.add(arry.optString(i));
        }

        return playList;
    }
}
