/*
 * Exercises the channel detail list for several kinds of channel. These are custom channels served
 * by the backend, YouTube channels and playlists fetched with a YouTube key, and the seeded VOD
 * channels. Tests set up the box through AppTest's helpers before launching. They then check
 * results by counting items in the R.id.dslv list and reading the backend's channel JSON.
 * Favourites are read back from custom channel 1's video array on the box.
 */
package com.brarovex.familand_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.CompoundButton;
import android.widget.ListView;

import com.brarovex.familand_android.controller.DBController;
import com.brarovex.familand_android.utility.Config;
import com.brarovex.familand_android.utility.MainSingleton;
import com.brarovex.familand_android.utility.VideoTrayUtility;
import com.brarovex.familand_android.utility.api.GetPlaylistItems;
import com.brarovex.familand_android.utility.youtube.GetPlaylistItemsFromYoutube;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Custom channel details, VOD channel details, the favourite heart, and playing. */
public class ChannelDetailsTest extends AppTest {

    /**
     * Counts adapter items rather than visible rows, so rows scrolled out of view are included.
     */
    private int rows() {
        return ((ListView) phone.view(R.id.dslv)).getAdapter().getCount();
    }

    @Test
    public void serverListShowsEpisodeCountAndDurations() throws Exception {
        openSongs();

        phone.untilShown("2 videos");
        // The same length reaches the box as "PT0H1M37S": 1 × 60 + 37 = 97 seconds.
        assertTrue(phone.shows("0h 1m 37s"));
    }

    /** A YouTube channel or playlist on the box, with a YouTube key that the app has taken on. */
    private void subscribed(int no, String type, String name, String youtubeUrl) throws Exception {
        pair("Parent phone");
        subscribe(no, type, name, youtubeUrl);
        // Set before launch and in the encoded form the app keeps; ErrorsTest decodes that form
        // with Base64.
        Config.YOUTUBE_API_KEY = VideoTrayUtility.encode("stand-in-key-1");
        launchPaired();
    }

    @Test
    public void youTubeChannelLoadsItsUploadsAndTheNextPageOnScroll() throws Exception {
        subscribed(6, "2", "Zoo", "https://www.youtube.com/channel/UCanimalFrnd");

        phone.tap("Zoo");
        phone.untilShown("Animal Friends episode 1");
        // The first page holds 50 items. After scrolling the total becomes 64, so the second page
        // adds 14.
        assertEquals(50, rows());
        phone.untilShown("0h 1m 37s");

        ListView list = phone.view(R.id.dslv);
        // Selecting the last item, index 49, scrolls to the end of the list, which is what asks
        // for the next page.
        list.setSelection(49);
        Phone.until("the second page", () -> rows() == 64);
    }

    @Test
    public void youTubePlaylistLoadsItsVideos() throws Exception {
        subscribed(7, "3", "Karaoke", "https://www.youtube.com/playlist?list=PLsingAlong01");
        assertTrue(phone.shows("Playlist"));

        phone.tap("Karaoke");

        phone.untilShown("Song 1");
        Phone.until("4 videos", () -> rows() == 4);
        events.await("MSG_GET_YOUTUBE_VIDEO_DETAILS_SUCCESS");
        // After the first details success, idling and counting exactly one shows the details
        // request is not repeated once the list settles.
        Phone.idle(300);
        assertEquals(1, events.count("MSG_GET_YOUTUBE_VIDEO_DETAILS_SUCCESS"));
    }

    @Test
    public void overlappingPlaylistRequestsKeepTheirChannels() throws Exception {
        Config.YOUTUBE_API_KEY = VideoTrayUtility.encode("stand-in-key-1");

        // Four requests are in flight together: two through the server (numbers 32 and 33) and two
        // straight to YouTube (6 and 7). Each answer must be filed under the channel number it was
        // asked for, not under the latest one.
        GetPlaylistItems.request("UUanimalFrnd", 32, "");
        GetPlaylistItems.request("PLsingAlong01", 33, "");
        GetPlaylistItemsFromYoutube.request("UUanimalFrnd", 6, "");
        GetPlaylistItemsFromYoutube.request("PLsingAlong01", 7, "");

        Phone.until("four lists", () -> events.count("MSG_API_GET_SUBSCRIBE_CHANNEL_VIDEO_SUCCESS") == 4);
        for (int no : new int[]{32, 6}) {
            assertEquals("Animal Friends episode 1", MainSingleton.getInstance().getVideoList(no).get(0).getName());
        }
        for (int no : new int[]{33, 7}) {
            assertEquals("Song 1", MainSingleton.getInstance().getVideoList(no).get(0).getName());
        }
    }

    /**
     * No wait after the last tap, so callers wait for the content they expect.
     */
    private void openVod(String name) throws Exception {
        pairedPhone();
        phone.tap("VOD");
        phone.tap(name);
    }

    @Test
    public void vodChannelLoadsUploadsThroughTheServer() throws Exception {
        openVod("Animal Friends");

        phone.untilShown("Animal Friends episode 1");
        assertEquals(50, rows());
        phone.untilShown("0h 1m 37s");
    }

    @Test
    public void vodPlaylistChannelLoadsItsPlaylist() throws Exception {
        openVod("Sing Along");

        phone.untilShown("Song 5");
        Phone.until("4 videos", () -> rows() == 4);

        phone.tap("Song 5");
        Phone.until("played on the box", () -> quietly(Phone::playedOnTv).size() == 1);
        // Going back and reopening the channel rebuilds the list, which must show the seen icon
        // from the earlier play.
        phone.back();
        phone.tap("Sing Along");
        phone.untilShown("Song 5");
        Phone.until("seen again", () -> phone.row("Song 5").findViewById(R.id.hlicon).isShown());
    }

    @Test
    public void heartAddsToAndRemovesFromMyFavorite() throws Exception {
        openVod("Sing Along");
        phone.untilShown("Song 5");

        // Cleared so the favourite-list success awaited below is the one caused by this tap.
        events.clear();
        Phone.click(phone.row("Song 5").findViewById(R.id.favorite));
        Phone.until("favourite", () -> favorites().equals("[\"singSongs00005\"]"));
        events.await("MSG_API_GET_FAVORITE_VIDEOS_SUCCESS");
        ((ListView) phone.view(R.id.dslv)).invalidateViews();
        Phone.until("the heart on", () -> ((CompoundButton) phone.row("Song 5").findViewById(R.id.favorite)).isChecked());

        Phone.click(phone.row("Song 5").findViewById(R.id.favorite));
        Phone.until("no favourite", () -> favorites().equals("[]"));
    }

    @Test
    public void heartOnAFullFavoriteListSaysSo() throws Exception {
        pair("Parent phone");
        // Fills favourite channel 1 to 50 videos with one repeated id; the heart tap below must
        // then be refused.
        for (int i = 0; i < 50; i++) {
            addVideo(1, "anmlFrnd00002");
        }
        launchPaired();
        phone.tap("VOD");
        phone.tap("Sing Along");
        phone.untilShown("Song 5");

        Phone.click(phone.row("Song 5").findViewById(R.id.favorite));

        Phone.until("toast", () -> "This channel has reached its video limit.".equals(ShadowToast.getTextOfLatestToast()));
        // Still 50, so the refused add left the channel unchanged.
        assertEquals(50, channelsOnBox().getAsJsonObject("1").getAsJsonArray("videos").size());
    }

    /** The tapped video plays on the TV box and is marked seen. */
    @Test
    public void tappedVideoPlaysOnTheBoxAndIsMarkedSeen() throws Exception {
        openSongs();
        assertFalse(phone.row("Song 1").findViewById(R.id.hlicon).isShown());

        phone.tap("Song 1");

        Phone.until("played on the box", () -> quietly(Phone::playedOnTv).size() == 1);
        JsonObject played = Phone.playedOnTv().get(0).getAsJsonObject();
        // The play record holds the channel number as a string, the channel name, the video name
        // and its ISO 8601 duration.
        assertEquals("3", played.get("channel_no").getAsString());
        assertEquals("Songs", played.get("channel_name").getAsString());
        assertEquals("Song 1", played.get("name").getAsString());
        assertEquals("PT0H1M37S", played.get("seconds_long").getAsString());
        String id = played.get("video_id").getAsString();
        // The video is also recorded as seen in the local database, not only in the list's icon.
        assertTrue(DBController.getInstance(app).getSawVideoId(true).contains(id));
        Phone.until("seen", () -> phone.row("Song 1").findViewById(R.id.hlicon).isShown());
    }

    private static String favorites() {
        // The array is compared as its JSON text, so an empty favourite list reads "[]".
        return quietly(() -> channelsOnBox().getAsJsonObject("1").get("videos").toString());
    }
}
