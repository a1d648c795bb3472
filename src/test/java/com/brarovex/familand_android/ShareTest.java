/*
 * Drives the app's YouTube share flow from end to end. Each test first calls pair, then shares a
 * link and taps one of the offered choices. It then waits for a toast, a screen or the box's data,
 * and reads the box's channels back to see where the video or playlist landed. The share helper
 * stores the phone that Phone.share returns in the inherited phone field, so later taps, clicks
 * and follow act on the activity that the share opened.
 */
package com.brarovex.familand_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brarovex.familand_android.view.MainActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Links shared from YouTube. */
public class ShareTest extends AppTest {

    private static final String VIDEO = "https://www.youtube.com/watch?v=anmlFrnd00003";

    /**
     * Waits until the choice is on screen and only then taps it; the phone that Phone.share gives
     * replaces the field for the rest of the test.
     */
    private void share(String link, String choice) throws Exception {
        phone = Phone.share(link);
        phone.untilShown(choice);
        phone.tap(choice);
    }

    /**
     * Gives the channel's video list as compact JSON text, for example ["anmlFrnd00003"], so it
     * can be compared as a string. Gives null when the box has no channel under that number.
     */
    private static String videos(String no) throws Exception {
        JsonObject channel = channelsOnBox().getAsJsonObject(no);
        return channel == null ? null : channel.get("videos").toString();
    }

    @Test
    public void videoGoesToMyFavorite() throws Exception {
        pair("Parent phone");
        share(VIDEO, "Add to My Favorite");

        Phone.until("toast", () -> "Video saved to My Favorite".equals(ShadowToast.getTextOfLatestToast()));
        // The saved id is the v= value of VIDEO, and it must be the only entry in channel 1.
        assertEquals("[\"anmlFrnd00003\"]", videos("1"));
        assertTrue(phone.follow() instanceof MainActivity);
    }

    @Test
    public void videoGoesToAChosenExistingChannel() throws Exception {
        pair("Parent phone");
        createChannel(3, "Songs");
        createChannel(4, "Cartoons");
        share(VIDEO, "Add to a channel");
        assertTrue(phone.untilStarted() instanceof MainActivity);
        phone.untilShown("Cartoons");

        phone.tap("Cartoons");
        phone.click(R.id.button_ok);

        // Channel 4 is polled until the add shows up. Channel 3 must then still be empty, so only
        // the tapped channel received the video.
        Phone.until("video in channel 4", () -> "[\"anmlFrnd00003\"]".equals(quietly(() -> videos("4"))));
        assertEquals("[]", videos("3"));
    }

    @Test
    public void videoGoesToANewChannelMadeInTheForm() throws Exception {
        pair("Parent phone");
        share(VIDEO, "Add channel");
        assertTrue(phone.untilStarted() instanceof MainActivity);
        phone.untilShown("Add channel");

        phone.type(R.id.edit_name, "Animals");
        phone.click(R.id.button_create);

        phone.untilShown("Channel created");
        Phone.until("video in channel 2", () -> "[\"anmlFrnd00003\"]".equals(quietly(() -> videos("2"))));
        // The name typed into the form is the name the box stores for the new channel.
        assertEquals("Animals", channelsOnBox().getAsJsonObject("2").get("name").getAsString());
    }

    @Test
    public void videoSubscribesToItsYouTubeChannel() throws Exception {
        pair("Parent phone");
        share(VIDEO, "Subscribe as a new channel");

        Phone.until("toast", () -> "Channel subscribed".equals(ShadowToast.getTextOfLatestToast()));
        JsonObject channel = channelsOnBox().getAsJsonObject("2");
        assertEquals("UCanimalFrnd", channel.get("youtube_channel_id").getAsString());
        assertEquals("Animal Friends", channel.get("name").getAsString());
    }

    @Test
    public void playlistGetsTheChosenNumber() throws Exception {
        pair("Parent phone");
        // A playlist link, not a video link, so the Add channel choice leads to a channel-number
        // picker instead of the name form.
        share("https://www.youtube.com/playlist?list=PLsingAlong01", "Add channel");
        assertTrue(phone.untilStarted() instanceof MainActivity);
        phone.untilShown("Choose a channel number");

        phone.tap("4");
        phone.click(R.id.button_ok);

        Phone.until("channel 4", () -> quietly(() -> channelsOnBox().has("4")));
        // The playlist id is the list= value of the shared link.
        assertEquals("PLsingAlong01", channelsOnBox().getAsJsonObject("4").get("youtube_playlist_id").getAsString());
    }
}
