/*
 * Covers the channel form (create and edit, including picking a number), deleting channels and
 * their videos, and the sort order. Each test checks what the screen shows against the box's
 * channel JSON on the backend. A second phone, OtherPhone, takes the last free number behind the
 * app's back. The sort test proves the order is stored on the box by clobbering the local value
 * and fetching it again.
 */
package com.brarovex.familand_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.TextView;

import com.brarovex.familand_android.utility.MainSingleton;
import com.brarovex.familand_android.utility.api.GetDeviceSetting;
import com.google.gson.JsonObject;

import org.junit.Test;

import java.util.List;

/** Create, edit and delete a custom channel; delete its videos; sort them. */
public class CustomChannelTest extends AppTest {

    /**
     * Reads the number field of the open form.
     */
    private String number() {
        return ((TextView) phone.view(R.id.edit_number)).getText().toString();
    }

    @Test
    public void createChannelOnAnotherFreeNumber() throws Exception {
        pairedPhone();
        phone.pressMenu(R.id.action_add_channel);
        phone.untilShown("Add channel");
        // Channel 1 already exists on the seeded box, so the form proposes 2, the lowest free
        // number.
        assertEquals("2", number());
        assertFalse(phone.view(R.id.button_create).isEnabled());

        phone.click(R.id.button_editable);
        phone.untilShown("Choose a channel number");
        phone.tap("5");
        // Both checks are needed, since the number picker closes before the form's number field
        // updates.
        Phone.until("number 5", () -> phone.shows("Add channel") && number().equals("5"));
        phone.type(R.id.edit_name, "Bedtime");
        phone.type(R.id.edit_description, "Calm videos");
        phone.click(R.id.button_create);

        phone.untilShown("Channel created");
        JsonObject channel = channelsOnBox().getAsJsonObject("5");
        assertEquals("Bedtime", channel.get("name").getAsString());
        assertEquals("Calm videos", channel.get("description").getAsString());
        // Dismissing the success dialog returns to the list, which then shows the new channel.
        Phone.pressDialog(DialogInterface.BUTTON_POSITIVE);
        phone.untilShown("Bedtime");
    }

    @Test
    public void fullListShowsTheFullDialog() throws Exception {
        pair("Parent phone");
        // Numbers 2 to 30 make 29 channels. With channel 1 seeded, no number up to 30 is free, so
        // the add menu shows the full dialog and never the picker.
        for (int no = 2; no <= 30; no++) {
            createChannel(no, "List " + no);
        }
        launchPaired();

        phone.pressMenu(R.id.action_add_channel);

        phone.untilShown("No free channels");
        assertFalse(phone.shows("Choose a channel number"));
    }

    @Test
    public void lastFreeNumberTakenElsewhereLeavesTheFormOpen() throws Exception {
        pair("Parent phone");
        OtherPhone.pair();
        // Leaves 30 as the only free number, which the form then proposes.
        for (int no = 2; no <= 29; no++) {
            createChannel(no, "List " + no);
        }
        launchPaired();
        // The free-number list comes from the device settings, so the form is opened only after
        // they arrive.
        events.await("MSG_API_GET_DEVICE_SETTING_SUCCESS");
        phone.pressMenu(R.id.action_add_channel);
        phone.untilShown("Add channel");
        assertEquals("30", number());

        // Created by another phone, so the app learns of it only through its own updates, shown by
        // its free list emptying.
        OtherPhone.createChannel(30, "Dad's picks");
        Phone.until("no free number", () -> MainSingleton.getInstance().getAvailableChList().isEmpty());
        phone.type(R.id.edit_name, "Bedtime");
        phone.click(R.id.button_create);
        phone.untilShown("Could not create the channel");
        Phone.pressDialog(DialogInterface.BUTTON_POSITIVE);
        // After the failure the form stays open with 30 still filled in and Create enabled again.
        Phone.until("OK again", () -> phone.view(R.id.button_create).isEnabled());
        assertEquals("30", number());
    }

    @Test
    public void editRenamesAndRenumbers() throws Exception {
        pair("Parent phone");
        createChannel(4, "Cartoons");
        launchPaired();
        phone.tap("Cartoons");
        phone.untilShown("Channel 4");

        phone.pressMenu(R.id.action_edit);
        phone.untilShown("Edit channel");
        phone.type(R.id.edit_name, "Evening cartoons");
        phone.click(R.id.button_editable);
        phone.untilShown("Choose a channel number");
        phone.tap("7");
        Phone.until("number 7", () -> phone.shows("Edit channel") && number().equals("7"));
        phone.click(R.id.button_create);

        phone.untilShown("Channel 7");
        assertEquals("Evening cartoons", channelsOnBox().getAsJsonObject("7").get("name").getAsString());
        // Renumbering moves the channel: key "7" holds it and key "4" is gone.
        assertFalse(channelsOnBox().has("4"));
    }

    @Test
    public void longPressDeletesAfterConfirming() throws Exception {
        pair("Parent phone");
        createChannel(4, "Cartoons");
        launchPaired();

        phone.longPress("Cartoons");
        phone.untilShown("Delete channel");
        Phone.pressDialog(DialogInterface.BUTTON_POSITIVE);

        Phone.until("Cartoons gone", () -> !phone.shows("Cartoons"));
        assertFalse(channelsOnBox().has("4"));
    }

    @Test
    public void deleteOneSelectedVideo() throws Exception {
        openSongs();

        phone.pressMenu(R.id.action_delete);
        phone.untilShown("0 selected");
        phone.tap("Song 1");
        phone.untilShown("1 selected");
        phone.click(R.id.confirm_delete);
        phone.untilShown("Delete the 1 selected videos?");
        Phone.pressDialog(DialogInterface.BUTTON_POSITIVE);

        Phone.until("Song 1 gone", () -> !phone.shows("Song 1"));
        assertTrue(phone.shows("Song 2"));
        assertEquals("[\"singSongs00002\"]", channelsOnBox().getAsJsonObject("3").get("videos").toString());
    }

    @Test
    public void deleteAllSelectedVideos() throws Exception {
        openSongs();

        phone.pressMenu(R.id.action_delete);
        phone.untilShown("0 selected");
        // The header checkbox selects every video, here both.
        phone.click(R.id.checkbox);
        phone.untilShown("2 selected");
        phone.click(R.id.confirm_delete);
        Phone.pressDialog(DialogInterface.BUTTON_POSITIVE);

        phone.untilShown("No videos in this channel yet.");
        assertEquals("[]", channelsOnBox().getAsJsonObject("3").get("videos").toString());
    }

    @Test
    public void sortOldestFirstIsStoredOnTheDeviceAndReloaded() throws Exception {
        openSongs();
        // By default the newer Song 2 is listed above Song 1.
        assertTrue(before("Song 2", "Song 1"));

        phone.pressMenu(R.id.action_sort_old);

        Phone.until("oldest first", () -> before("Song 1", "Song 2"));
        // "1" is the stored sort_by value for oldest first.
        assertEquals("1", Phone.standInState().getAsJsonObject("boxes").getAsJsonObject(BOX)
                .getAsJsonObject("settings").get("sort_by").getAsString());
        // Set locally to 2 so that only a fetched device setting can bring it back to 1.
        MainSingleton.getInstance().setSort(2);
        events.clear();
        GetDeviceSetting.request(BOX);
        events.await("MSG_API_GET_DEVICE_SETTING_SUCCESS");
        assertEquals(1, MainSingleton.getInstance().getSort());
    }

    private boolean before(String first, String second) {
        List<String> texts = phone.texts();
        // False when first is missing. When second is missing, indexOf gives -1, so for example 0
        // < -1 is also false.
        return texts.contains(first) && texts.indexOf(first) < texts.indexOf(second);
    }
}
