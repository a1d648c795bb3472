/*
 * Checks the helpers the screens rely on, inside the Robolectric application and without opening
 * any activity. It covers parsing links and durations, the seen-videos table, result-code lookup,
 * free custom channel numbers, paging of video lists, and how API classes handle replies. The API
 * checks build each API class by reflection, hand it a reply flagged as successful, and then wait
 * for the event it posts.
 */
package com.brarovex.familand_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.brarovex.familand_android.adapter.VideoItemAdapter;
import com.brarovex.familand_android.model.Channel;
import com.brarovex.familand_android.model.CustomizedChannel;
import com.brarovex.familand_android.model.Video;
import com.brarovex.familand_android.model.youtubedetial.Items;
import com.brarovex.familand_android.model.youtubedetial.YoutubeVideoListDetail;
import com.brarovex.familand_android.utility.MainSingleton;
import com.brarovex.familand_android.utility.VideoTrayUtility;
import com.brarovex.familand_android.utility.api.AddVideoInCustomChannel;
import com.brarovex.familand_android.utility.api.AddVideoInFavoriteChannelByIcon;
import com.brarovex.familand_android.utility.api.Agreement;
import com.brarovex.familand_android.utility.api.GetCustomChannelList;
import com.brarovex.familand_android.utility.api.GetDeviceSetting;
import com.brarovex.familand_android.utility.api.GetOfficialChannelList;
import com.brarovex.familand_android.utility.api.IApi;
import com.brarovex.familand_android.utility.database.DBHelper;
import com.brarovex.familand_android.utility.database.VideoAction;
import com.brarovex.familand_android.utility.network.ResultCodeValue;

import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

/** The rules that the screens rest on: parsing, seen videos, result codes, free channel numbers. */
public class RulesTest extends AppTest {

    @Test
    public void youTubeIdsComeFromWatchAndShortLinks() {
        // The id follows v= and ends at the next parameter; a short link carries it as its path.
        assertEquals("abc123", VideoTrayUtility.getYouTubeId("https://www.youtube.com/watch?v=abc123"));
        assertEquals("abc123", VideoTrayUtility.getYouTubeId("https://www.youtube.com/watch?v=abc123&t=42"));
        assertEquals("abc123", VideoTrayUtility.getYouTubeId("https://youtu.be/abc123"));
        // A link with no video in it yields null.
        assertNull(VideoTrayUtility.getYouTubeId("https://www.youtube.com/channel/UCx"));
    }

    @Test
    public void durationsConvertBothWays() {
        // 1 h, 2 min and 3 s give 3600 + 120 + 3 = 3723, while a duration with a day part gives 0.
        assertEquals(3723, VideoTrayUtility.convertYoutubeLengthToSec("PT1H2M3S"));
        assertEquals(45, VideoTrayUtility.convertYoutubeLengthToSec("PT45S"));
        assertEquals(0, VideoTrayUtility.convertYoutubeLengthToSec("P1DT2H"));
        // The reverse conversion takes seconds as a string and always writes all three parts. Null
        // gives zeros.
        assertEquals("PT1H2M3S", VideoTrayUtility.convertSecToYoutubeLength("3723"));
        assertEquals("PT0H0M0S", VideoTrayUtility.convertSecToYoutubeLength(null));
        // The shown form needs whole seconds; a duration string given instead yields "--".
        assertEquals("1h 2m 3s", VideoTrayUtility.convertVideoLength(RuntimeEnvironment.getApplication(), "3723"));
        assertEquals("--", VideoTrayUtility.convertVideoLength(RuntimeEnvironment.getApplication(), "PT1M"));
    }

    @Test
    public void seenVideosAreKeptOncePerIdAndFlag() {
        VideoAction seen = new VideoAction(DBHelper.getDatabase(RuntimeEnvironment.getApplication()));
        Video custom = new Video("v1", "https://www.youtube.com/watch?v=a", "A", "", true);
        Video official = new Video("v1", "https://www.youtube.com/watch?v=a", "A", "", false);

        // The same id with the same flag is kept once, while the same id with the other flag gets
        // its own entry.
        seen.insertSingleData(custom);
        seen.insertSingleData(custom);
        seen.insertSingleData(official);

        assertEquals(List.of("v1"), seen.getSawVideoId(true));
        assertEquals(List.of("v1"), seen.getSawVideoId(false));
        // Deleting by the custom entry empties both lists, so the official entry with that id goes
        // too.
        seen.delete(custom);
        assertEquals(List.of(), seen.getSawVideoId(true));
        assertEquals(List.of(), seen.getSawVideoId(false));
    }

    @Test
    public void unknownResultCodeIsUnknownNotAnError() {
        // An unmapped code or null gives Unknown instead of throwing, and a mapped value
        // round-trips through getValue.
        assertEquals(ResultCodeValue.Unknown, ResultCodeValue.getEnum("05006"));
        assertEquals(ResultCodeValue.Unknown, ResultCodeValue.getEnum(null));
        assertEquals(ResultCodeValue.RequestOverTheLimit,
                ResultCodeValue.getEnum(ResultCodeValue.RequestOverTheLimit.getValue()));
    }

    @Test
    public void freeChannelNumbersAreTwoToThirtyLessThoseTaken() {
        MainSingleton singleton = MainSingleton.getInstance(RuntimeEnvironment.getApplication());
        ArrayList<Channel> channels = new ArrayList<>();
        // Numbers 2 to 30 make 29 candidates. Taking 1, 2 and 4 removes 2 and 4 (1 lies outside
        // the range), which leaves 27 with 3 the lowest.
        for (int no : new int[]{1, 2, 4}) {
            channels.add(new CustomizedChannel(no, 1, "c" + no, "", "", "N", "", "", 0));
        }
        singleton.setCustomChannelList(channels);
        assertEquals(3, (int) singleton.getAvailableChList().get(0));
        assertEquals(27, singleton.getAvailableChList().size());
        assertTrue(!singleton.getAvailableChList().contains(4));

        // With 3 to 30 also taken, no candidate is left and the list is empty, not null.
        for (int no = 3; no <= 30; no++) {
            channels.add(new CustomizedChannel(no, 1, "c" + no, "", "", "N", "", "", 0));
        }
        singleton.setCustomChannelList(channels);
        assertTrue(singleton.getAvailableChList().isEmpty());
    }

    @Test
    public void youTubePagesAddUpWhileWholeListsReplace() {
        MainSingleton singleton = MainSingleton.getInstance(RuntimeEnvironment.getApplication());
        // With an empty previous-page token the list starts afresh. With a token, the next page is
        // appended, which gives two videos.
        singleton.setPrevPageToken("");
        singleton.setChannelVideoList(6, videos("a"), false);
        singleton.setPrevPageToken("P0");
        singleton.setChannelVideoList(6, videos("b"), false);
        assertEquals(2, singleton.getVideoList(6).size());

        // The true flag replaces the whole list. Clearing removes the entry, so get returns null
        // rather than an empty list.
        singleton.setChannelVideoList(6, videos("c"), true);
        assertEquals("c", singleton.getVideoList(6).get(0).getId());
        assertEquals(1, singleton.getVideoList(6).size());
        singleton.clearVideoList(6);
        assertNull(singleton.getVideoList(6));
    }

    @Test
    public void durationsInAnotherOrderStopAtTheEndOfTheList() {
        VideoItemAdapter adapter = new VideoItemAdapter(RuntimeEnvironment.getApplication(), null, null);
        ArrayList<Video> list = videos("a");
        list.addAll(videos("b"));
        adapter.setVideoList(list);
        // The details arrive in the opposite order, b then a. The assertion checks that video b,
        // at index 1, gets PT7S stored as "7" seconds.
        Items[] items = new Gson().fromJson("{\"items\":[{\"id\":\"b\",\"contentDetails\":{\"duration\":\"PT7S\"}},"
                + "{\"id\":\"a\",\"contentDetails\":{\"duration\":\"PT5S\"}}]}", YoutubeVideoListDetail.class).getItems();

        adapter.setYoutubeItems(1, items);

        assertEquals("7", list.get(1).getLength());
    }

    /** A reply with the success flag, handed to a new call of the API class as the server gives it. */
    private static void answer(Class<?> api, String body) throws Exception {
        // The constructor takes an Object[]. Casting the empty array to Object passes it as that
        // one argument; passed bare, it would be spread as the argument list and match no
        // parameter.
        Constructor<?> make = api.getDeclaredConstructor(Object[].class);
        make.setAccessible(true);
        ((IApi<?>) make.newInstance((Object) new Object[0])).onResponse(body, true);
    }

    @Test
    public void successRepliesThatCannotBeReadEndInFailures() throws Exception {
        // Each body lacks a field the class needs or carries a null or empty value. Every reply is
        // flagged successful, yet each must end in that class's failure event, awaited in order
        // below.
        answer(AddVideoInCustomChannel.class, "{}");
        answer(AddVideoInFavoriteChannelByIcon.class, "{}");
        answer(Agreement.class, "{}");
        answer(GetCustomChannelList.class, "{\"customize_channel_list\":[{\"channel_no\":2,\"channel_type\":null,\"channel_name\":\"A\","
                + "\"channel_thumbnail\":\"\",\"description\":\"\",\"default\":\"N\",\"youtube_channel_id\":\"\","
                + "\"youtube_playlist_id\":\"\",\"total_video_count\":0}]}");
        answer(GetDeviceSetting.class, "{\"settings\":{\"vod_channel\":\"1\",\"limit_screen_time\":\"\"}}");

        events.await("MSG_API_ADD_VIDEO_IN_CUSTOM_CHANNEL_FAIL");
        events.await("MSG_API_ADD_VIDEO_IN_FAVORITE_CHANNEL_FAIL");
        events.await("MSG_API_POST_AGREEMENT_FAIL");
        events.await("MSG_API_GET_CUSTOM_CHANNEL_LIST_FAIL");
        events.await("MSG_API_GET_DEVICE_SETTING_FAIL");
    }

    @Test
    public void latestOfficialListMatchesTheCachedChannelsByNumber() throws Exception {
        // The cache holds channels 32 and 33 with full details and status "1".
        VideoTrayUtility.saveOfficialChannelToFile(app, "{\"channel_list\":["
                + "{\"channel_no\":32,\"channel_status\":\"1\",\"channel_thumbnail\":\"\",\"description\":\"\",\"channel_type\":1,"
                + "\"channel_sub_type\":0,\"channel_name\":\"Animal Friends\",\"youtube_user_name\":\"\",\"youtube_channel_id\":\"UCa\"},"
                + "{\"channel_no\":33,\"channel_status\":\"1\",\"channel_thumbnail\":\"\",\"description\":\"\",\"channel_type\":2,"
                + "\"channel_sub_type\":0,\"channel_name\":\"Sing Along\",\"youtube_user_name\":\"\",\"youtube_channel_id\":\"\"}]}");

        // The latest-list reply carries only the status, thumbnail and description for 33, with
        // the number as a string. These are merged into the cached entry by matching the number.
        answer(GetOfficialChannelList.class, "{\"result_code\":\"" + ResultCodeValue.IsLatestChannelList.getValue() + "\",\"channel_list\":["
                + "{\"channel_no\":\"33\",\"channel_status\":\"1\",\"channel_thumbnail\":\"sing.jpg\",\"description\":\"Songs\"}]}");

        events.await("MSG_API_GET_CHANNEL_LIST_SUCCESS");
        List<Channel> channels = MainSingleton.getInstance().getVodChannelList();
        // Channel 32, absent from the reply, ends with status 0. Channel 33 takes the reply's
        // status, thumbnail and description and has an empty playlist.
        assertEquals(0, channels.get(0).getStatus());
        assertEquals("sing.jpg", channels.get(1).getThumbnail());
        assertEquals("Songs", channels.get(1).getDescription());
        assertEquals(1, channels.get(1).getStatus());
        assertEquals(List.of(), channels.get(1).getYouTubePlayList());
    }

    /**
     * One custom video whose id, title and watch link all use the given id.
     */
    private static ArrayList<Video> videos(String id) {
        ArrayList<Video> videos = new ArrayList<>();
        videos.add(new Video(id, "https://www.youtube.com/watch?v=" + id, id, "", true));
        return videos;
    }
}
