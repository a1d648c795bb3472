/*
 * Looks up content details for a batch of YouTube video ids on a background thread and hands the
 * parsed result to MainSingleton. doInBackground snapshots the id list held by MainSingleton and
 * joins the URL-encoded ids with commas into a single videos request. It returns the body only on
 * HTTP 200. On the main thread, onPostExecute parses a non-null body with Gson, stores it and
 * posts a success event; a null result posts the fail event.
 */
package com.brarovex.familand_android.utility.youtube;

import android.accounts.NetworkErrorException;
import android.os.AsyncTask;
import android.util.Base64;

import com.brarovex.familand_android.constants.VideoTrayConstants;
import com.brarovex.familand_android.eventbus.MessageEvent;
import com.brarovex.familand_android.model.youtubedetial.YoutubeVideoListDetail;
import com.brarovex.familand_android.utility.Config;
import com.brarovex.familand_android.utility.MainSingleton;
import com.brarovex.familand_android.utility.QLog;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class GetVideoDetailsFromYoutube extends
        AsyncTask<String, String, String> {

    private static final String TAG = GetVideoDetailsFromYoutube.class
            .getSimpleName();

    private static final String sUrl = "https://www.googleapis.com/youtube/v3/videos?part=contentDetails&id=";

    /**
     * Static, so all tasks share it; each doInBackground replaces it with a fresh clone of the
     * singleton's list.
     */
    private static ArrayList<String> sVideoIds = new ArrayList<String>();

    private static Gson sGson = new Gson();

    private final static int REQUEST_TIMEOUT = 20000;

    private final static int SO_TIMEOUT = 20000;

    private static EventBus sBus = EventBus.getDefault();

    public GetVideoDetailsFromYoutube() {
        super();
    }

    @Override
    protected String doInBackground(String... params) {

        StringBuilder videoIds = new StringBuilder();
        // The loop works on a copy, so changes to the singleton's list during the loop do not
        // affect this request. The params passed to execute are ignored.
        sVideoIds = (ArrayList<String>) MainSingleton.getInstance()
                .getRequestYoutubeAPIVideoIdLists().clone();

        for (int i = 0, length = sVideoIds.size(); i < length; i++) {

            // A null id is skipped together with its comma; for example, [a, null, b] joins to
            // a,b.
            if (sVideoIds.get(i) != null) {

                try {

                    videoIds.append(URLEncoder.encode(sVideoIds.get(i), "UTF-8"));
                    if (i != length - 1) {

                        videoIds.append(",");
                    }

                } catch (UnsupportedEncodingException e) {

                    QLog.e(TAG, e.toString());
                }
            }
        }

        String requestLink = sUrl + videoIds.toString() + "&key=" + decode();

        HttpURLConnection connection = null;
        try {

            URL url = new URL(requestLink);
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            // Reads time out after 5 seconds and connects after 20 seconds.
            connection.setReadTimeout(5 * 1000);
            connection.setConnectTimeout(20 * 1000);

            connection.connect();

            int responseStatus = connection.getResponseCode();
            switch (responseStatus) {

                case 200:

                    // The body is read in full here, before the finally block disconnects, because
                    // the return value is computed first.
                    InputStream inputStream = connection.getInputStream();

                    // onPostExecute parses and stores it and posts the success event.
                    return getStringFromInputStream(inputStream);

                case 403:
                    // Posted from the background thread. The null return then also makes
                    // onPostExecute post the fail event, so a 403 produces both messages.
                    MessageEvent e = new MessageEvent(VideoTrayConstants.KEYS_QUOTA_NONE);
                    sBus.post(e);
                    return null;

                default:

                    QLog.e(TAG, "Get youtube video detials model onPostError!!!");

                    // Caught by the catch below, so the method falls through to return null, and
                    // onPostExecute posts the fail event.
                    throw new NetworkErrorException(
                            "response status is " + responseStatus);
            }

        } catch (Exception e) {
            // Any connection or read failure only prints the trace and falls through to return
            // null.
            e.printStackTrace();
        } finally {

            if (connection != null) {

                connection.disconnect();
            }
        }

        return null;

    }

    /**
     * Reads in 1 KB chunks until read returns -1, then converts the bytes with the platform
     * default charset.
     */
    private static String getStringFromInputStream(InputStream inputStream)
            throws IOException {

        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

        byte[] buffer = new byte[1024];
        int length = 0;

        while ((length = inputStream.read(buffer)) != -1) {

            byteArrayOutputStream.write(buffer, 0, length);
        }
        inputStream.close();
        String result = byteArrayOutputStream.toString();
        byteArrayOutputStream.close();
        return result;
    }

    @Override
    protected void onPostExecute(String result) {

        super.onPostExecute(result);

        // A null result covers a 403, other statuses and thrown errors alike, so listeners cannot
        // tell them apart from this event.
        if (result == null) {

            MessageEvent e = new MessageEvent(
                    VideoTrayConstants.MSG_GET_YOUTUBE_VIDEO_DETAILS_FAIL);
            sBus.post(e);

        } else {

            YoutubeVideoListDetail data = sGson.fromJson(result,
                    YoutubeVideoListDetail.class);

            // The success event carries no payload; listeners read this stored detail from
            // MainSingleton.
            MainSingleton.getInstance().setYoutubeVideoListDetail(data);

            MessageEvent e = new MessageEvent(
                    VideoTrayConstants.MSG_GET_YOUTUBE_VIDEO_DETAILS_SUCCESS);
            sBus.post(e);
        }

    }

    /**
     * Same Base64 decoding of the Config key as the playlist request, written here as an instance
     * method.
     */
    private String decode() {

        byte[] code = Config.YOUTUBE_API_KEY.getBytes();
        return new String(Base64.decode(code, Base64.DEFAULT));
    }
}
