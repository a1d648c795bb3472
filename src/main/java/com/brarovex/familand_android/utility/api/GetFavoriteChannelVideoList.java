/*
 * Requests the videos of one customized channel and stores them. The request is sent as uuid,
 * channel number and sort order, and the reply's "video_list" becomes Video objects. request
 * builds the values in KEY order, and the private constructor copies them into mValueList. The
 * instance then goes to HttpPostUtil.requestCode, and the getters supply the request name, keys
 * and values. onResponse stores the parsed list in MainSingleton under the channel number held in
 * mValueList, then posts one MessageEvent on the default EventBus.
 */
package com.brarovex.familand_android.utility.api;

import com.brarovex.familand_android.constants.VideoTrayConstants;
import com.brarovex.familand_android.eventbus.MessageEvent;
import com.brarovex.familand_android.model.Video;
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

public class GetFavoriteChannelVideoList implements IApi<Object> {
    private static final String TAG = GetFavoriteChannelVideoList.class.getSimpleName();
    private static final String POST_REQUEST_KEY = "getVideoListByCustomizedChannel";
    /**
     * Order must match the values array built in request, and index 1 (channel_no) is read back in
     * onResponse.
     */
    private static final String[] KEY = {"uuid", "channel_no", "sort_order"};
    private static final String[] RESPONSE_ARRAY_KEY = {"video_list"};
    /**
     * Read by index in onResponse: 0 id, 1 download URL, 2 name, 3 thumbnail, 4 length.
     */
    private static final String[] RESPONSE_ARRAY_NODE_KEY = {"id", "download_url", "name", "thumbnail", "seconds_long"};
    /**
     * Sized to KEY; the constructor copies into it, so a values array longer than KEY makes
     * arraycopy throw IndexOutOfBoundsException.
     */
    private Object[] mValueList = new Object[KEY.length];
    private EventBus mBus = EventBus.getDefault();

    private GetFavoriteChannelVideoList(Object[] values) {
        System.arraycopy(values, 0, mValueList, 0, values.length);
    }

    public static void request(final String uuid, final int channelNo) {
        // Read once here, so a later change to the sort setting does not alter a request already
        // built.
        int check_sort = MainSingleton.getInstance().getSort();

        // channelNo is autoboxed to Integer, which is what onResponse casts mValueList[1] back to.
        Object[] values = {uuid, channelNo, check_sort};
        try {

            // Any exception thrown while building the request is only logged below, and no
            // MessageEvent is posted, so listeners get neither success nor failure.
            HttpPostUtil.requestCode(new GetFavoriteChannelVideoList(values));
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

        if (success) {
            ArrayList<Video> videoList = new ArrayList<>();
            try {
                JSONObject jsonObj = new JSONObject(response);
                // getJSONArray throws when "video_list" is missing or not an array, which ends in
                // the fail event with nothing stored.
                JSONArray array = jsonObj.getJSONArray(RESPONSE_ARRAY_KEY[0]);
                int videoListLength = array.length();
                // Entries past the cap are never parsed; with fewer entries than the cap, all are
                // kept.
                videoListLength = Math.min(videoListLength, VideoTrayConstants.MAX_VIDEO_FOR_CUSTOMIZED_CHANNEL); //only the first 50 items are used
                for(int i=0; i<videoListLength; i++){
                    // A non-object entry throws JSONException and fails the whole list, including
                    // entries already parsed.
                    JSONObject json_data = array.getJSONObject(i);

                    // optString yields "" for a missing field, so absent fields give empty strings
                    // rather than failing the item.
                    String id = json_data.optString(RESPONSE_ARRAY_NODE_KEY[0]);
                    String downloadUrl = json_data.optString(RESPONSE_ARRAY_NODE_KEY[1]);
                    String name = json_data.optString(RESPONSE_ARRAY_NODE_KEY[2]);
                    String thumbnailUrl = json_data.optString(RESPONSE_ARRAY_NODE_KEY[3]);
                    String secondsLong = json_data.optString(RESPONSE_ARRAY_NODE_KEY[4]);
                    // When the conversion gives 0, the raw text stays as it came; any other result
                    // replaces it with the seconds as a decimal string, e.g. 215 becomes "215".
                    int parseLength = VideoTrayUtility.convertYoutubeLengthToSec(secondsLong);
                    // Every video from this request is flagged as YouTube.
                    boolean isYouTube = true;

                    if(parseLength != 0){
                        secondsLong = String.valueOf(parseLength);
                    }
                    Video video = new Video(id, downloadUrl, name, thumbnailUrl, secondsLong, isYouTube);
                    videoList.add(video);
                }

                // The list is stored before the success event is posted, so listeners reacting to
                // the event can read it.
                MainSingleton.getInstance().setChannelVideoList((Integer) mValueList[1], videoList, true);
                me = new MessageEvent(VideoTrayConstants.MSG_API_GET_FAVORITE_VIDEOS_SUCCESS);
            } catch (JSONException e) {
                QLog.e(TAG, e.toString());

                me = new MessageEvent(VideoTrayConstants.MSG_API_GET_FAVORITE_VIDEOS_FAIL);
                // The raw reply travels with the fail event so the listener can inspect it.
                me.setExtraStringData(response);

            }


        } else {
            me = new MessageEvent(VideoTrayConstants.MSG_API_GET_FAVORITE_VIDEOS_FAIL);
            me.setExtraStringData(response);
        }

        // Each branch assigns me, so exactly one event is posted per onResponse call.
        mBus.post(me);
    }

    @Override
    public void onNetworkError(int errorCode) {
        // Only an unknown-host error posts NETWORK_ERROR; every other code is dropped silently.
        if (errorCode == VideoTrayConstants.UnknownHostExceptionError) {
            mBus.post(new MessageEvent(VideoTrayConstants.NETWORK_ERROR));
        }
    }
}
