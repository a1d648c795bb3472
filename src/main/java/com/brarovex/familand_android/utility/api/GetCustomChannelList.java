/*
 * Asks the server for the customized channels of one device uuid and turns the reply into
 * CustomizedChannel objects. The static request builds an instance whose value array lines up with
 * KEY and hands it to HttpPostUtil, which later calls back onResponse or onNetworkError.
 * onResponse parses each entry of customize_channel_list, fills in defaults, attaches video ids
 * through parsingChannelVideo, stores the finished list in MainSingleton and posts a success or
 * fail MessageEvent on the default EventBus. Subscribers learn the outcome only through those
 * events.
 */
package com.brarovex.familand_android.utility.api;

import android.text.TextUtils;

import com.brarovex.familand_android.R;
import com.brarovex.familand_android.application.App;
import com.brarovex.familand_android.constants.VideoTrayConstants;
import com.brarovex.familand_android.eventbus.MessageEvent;
import com.brarovex.familand_android.model.Channel;
import com.brarovex.familand_android.model.CustomizedChannel;
import com.brarovex.familand_android.utility.MainSingleton;
import com.brarovex.familand_android.utility.QLog;
import com.brarovex.familand_android.utility.VideoTrayUtility;
import com.brarovex.familand_android.utility.network.HttpPostUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetCustomChannelList implements IApi<Object> {

    private static final String TAG = GetCustomChannelList.class.getSimpleName();
    private static final String POST_REQUEST_KEY = "getCustomizedChannelList";
    private static final String[] KEY = new String[] {
            "uuid"
    };
    private static final String[] RESPONSE_ARRAY_KEY = new String[] {
            "customize_channel_list"
    };
    private static final String[] RESPONSE_ARRAY_NODE_KEY = new String[] {
            "channel_no", "channel_type", "channel_name", "channel_thumbnail", "description", "default",
            "youtube_channel_id", "youtube_playlist_id", "total_video_count"
    };
    private static final String[] RESPONSE_SECOND_ARRAY_KEY = new String[] {
            "video_list"
    };
    private static final String[] RESPONSE_SECOND_ARRAY_NODE_KEY = new String[] {
            "video_id", "download_url", "name", "thumbnail", "seconds_long"
    };

    /**
     * Sized to KEY so that index i holds the value for KEY[i]; here index 0 is the uuid.
     */
    private Object[] mValueList = new Object[KEY.length];
    private EventBus mBus;

    private GetCustomChannelList(Object[] value) {
        mBus = EventBus.getDefault();
        // Copies the caller's array; an array longer than KEY makes arraycopy throw, while a
        // shorter one leaves the tail null.
        System.arraycopy(value, 0, mValueList, 0, value.length);
    }

    public static void request(String uuid) {
        Object[] objectArray = new Object[] {
                uuid
        };
        try {
            HttpPostUtil.requestCode(new GetCustomChannelList(objectArray));
        } catch (UnsupportedEncodingException | JSONException e) {
            // A failure while building the request is only logged, so no MessageEvent is posted
            // for that call.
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
    public String[] getArrayKey() {
        return new String[0];
    }

    @Override
    public String[] getArrayNodeKey() {
        return new String[0];
    }

    @Override
    public void onResponse(String result, boolean success) {
        MessageEvent messageEvent;
        if (success) {
            ArrayList<Channel> channelList = new ArrayList<>();
            try {
                JSONObject jsonObject = new JSONObject(result);
                JSONArray arraySrc = jsonObject.optJSONArray(RESPONSE_ARRAY_KEY[0]);
                // A missing or non-array customize_channel_list skips parsing and leaves the
                // stored channel list untouched, yet the success event is still posted.
                if (arraySrc != null) {
                    for (int i = 0; i < arraySrc.length(); i++) {
                        JSONObject objectSrc = arraySrc.getJSONObject(i);
                        // getString also returns the text of a numeric JSON value, and a JSON null
                        // as "null". Text that is not an integer fails the whole list, as a JSON
                        // error does.
                        int channelNo = Integer.valueOf(objectSrc.getString(RESPONSE_ARRAY_NODE_KEY[0]));
                        // Each getString throws when its key is absent, failing the whole list;
                        // the empty-text defaults below cover only keys that are present with
                        // empty values.
                        String channelType = objectSrc.getString(RESPONSE_ARRAY_NODE_KEY[1]);
                        String channelName = objectSrc.getString(RESPONSE_ARRAY_NODE_KEY[2]);
                        String channelThumbnail = objectSrc.getString(RESPONSE_ARRAY_NODE_KEY[3]);
                        String description = objectSrc.getString(RESPONSE_ARRAY_NODE_KEY[4]);
                        String defaultChannel = objectSrc.getString(RESPONSE_ARRAY_NODE_KEY[5]);
                        String youtubeChannelId = objectSrc.getString(RESPONSE_ARRAY_NODE_KEY[6]);
                        String youtubePlaylistId = objectSrc.getString(RESPONSE_ARRAY_NODE_KEY[7]);
                        String totalVideoCount = objectSrc.getString(RESPONSE_ARRAY_NODE_KEY[8]);
                        // Turns that literal text into an empty description.
                        if (TextUtils.equals(description, "null")) {
                            description = "";
                        }
                        // The favorite channel always takes its name and description from
                        // localized app strings, whatever the server sent.
                        if (channelNo == VideoTrayConstants.MY_FAVORITE_CHANNEL) {
                            channelName = App.getAppContext().getString(R.string.my_favorite);
                            description = App.getAppContext().getString(R.string.favorite_channel_description);
                        }
                        if (TextUtils.isEmpty(defaultChannel)) {
                            defaultChannel = "N";
                        }
                        // Filled before the Integer.valueOf in the constructor call below, so an
                        // empty type cannot throw there; a non-numeric type still fails the whole
                        // list.
                        if (TextUtils.isEmpty(channelType)) {
                            channelType = VideoTrayConstants.CHANNEL_TYPE_CUSTOM;
                        }
                        // Same for the count: "0" keeps Integer.valueOf from throwing and skips
                        // the video list below.
                        if (TextUtils.isEmpty(totalVideoCount)) {
                            totalVideoCount = "0";
                        }
                        CustomizedChannel newChannel = new CustomizedChannel(channelNo, Integer.valueOf(channelType), channelName, channelThumbnail, description,
                                defaultChannel, youtubeChannelId, youtubePlaylistId, Integer.valueOf(totalVideoCount));
                        // parsing the video_list into the newChannel
                        if (Integer.valueOf(totalVideoCount) > 0) {
                            // Only channels that report videos need a video_list; a count above 0
                            // without that array makes getJSONArray throw and the whole response
                            // fail.
                            newChannel.addVideo(parsingChannelVideo(newChannel, objectSrc));
                        }
                        channelList.add(newChannel);
                    }
                    // Stored only after every entry has parsed, so a failure midway never leaves a
                    // partial list in MainSingleton; an empty array stores an empty list.
                    MainSingleton.getInstance().setCustomChannelList(channelList);
                }
                messageEvent = new MessageEvent(VideoTrayConstants.MSG_API_GET_CUSTOM_CHANNEL_LIST_SUCCESS);
            } catch (JSONException | NumberFormatException e) {
                messageEvent = new MessageEvent(VideoTrayConstants.MSG_API_GET_CUSTOM_CHANNEL_LIST_FAIL);
                QLog.e(TAG, e.toString());
            }
        } else {
            messageEvent = new MessageEvent(VideoTrayConstants.MSG_API_GET_CUSTOM_CHANNEL_LIST_FAIL);
            // The raw result travels with the fail event.
            messageEvent.setExtraStringData(result);
        }
        mBus.post(messageEvent);
    }

    /**
     * Collects each element of video_list as a string and, as a side effect, sets the channel's
     * thumbnail from the first element only. Example: for ids [a, b, c] the list is [a, b, c] and
     * the thumbnail is built from a through VideoTrayUtility.getYouTubeId, replacing the thumbnail
     * given to the constructor. Throws JSONException when video_list is absent or an element
     * cannot be read, which onResponse turns into the fail event.
     */
    private ArrayList<String> parsingChannelVideo(Channel channel, JSONObject objectSrc) throws JSONException {
        ArrayList<String> videoList = new ArrayList<>();
        JSONArray videoListArraySrc = objectSrc.getJSONArray(RESPONSE_SECOND_ARRAY_KEY[0]);
        for (int j = 0; j < videoListArraySrc.length(); j++) {
            String videoId = videoListArraySrc.getString(j);
            videoList.add(videoId);
            if (j == 0) {
                channel.setThumbnail("https://i.ytimg.com/vi/" + VideoTrayUtility.getYouTubeId(videoId) + "/hqdefault.jpg");   //set the first one's photo
            }
        }
        return videoList;
    }

    @Override
    public void onNetworkError(int errorType) {
        // Only an unknown-host error produces an event; any other error type is dropped, so
        // listeners hear nothing for it.
        if (errorType == VideoTrayConstants.UnknownHostExceptionError) {
            mBus.post(new MessageEvent(VideoTrayConstants.NETWORK_ERROR));
        }
    }

    @Override
    public String getPostRequestKey() {
        return POST_REQUEST_KEY;
    }
}
