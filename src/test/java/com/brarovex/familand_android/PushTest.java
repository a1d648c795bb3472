package com.brarovex.familand_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.Gravity;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.brarovex.familand_android.application.App;
import com.brarovex.familand_android.utility.MainSingleton;
import com.brarovex.familand_android.view.WelcomeActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Changes made elsewhere, heard through PubNub. */
public class PushTest extends AppTest {

    /**
     * The toast text expected after a channel change made elsewhere has reloaded the list.
     */
    private static final String UPDATED = "The channels were changed on another device. The list has been updated.";

    private void pairBoth() throws Exception {
        pair("Parent phone");
        OtherPhone.pair();
        launchPaired();
        // Waiting for device-setting success means the first load has finished before the other
        // phone changes anything.
        events.await("MSG_API_GET_DEVICE_SETTING_SUCCESS");
    }

    @Test
    public void otherPhonesNewChannelGivesAToastAndARefresh() throws Exception {
        pairBoth();

        OtherPhone.createChannel(9, "Dad's picks");

        phone.untilShown("Dad's picks");
        assertEquals(UPDATED, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void afterTheScreenTurnsANewChannelElsewhereStillShows() throws Exception {
        pairBoth();
        // Cleared first, so the await below sees the reload of the recreated activity and not the
        // load from before the turn.
        events.clear();
        phone.rotate();
        events.await("MSG_API_GET_DEVICE_SETTING_SUCCESS");

        OtherPhone.createChannel(9, "Dad's picks");

        phone.untilShown("Dad's picks");
    }

    @Test
    public void shownChannelRenumberedElsewhereIsFollowed() throws Exception {
        pair("Parent phone");
        OtherPhone.pair();
        createChannel(4, "Cartoons");
        launchPaired();
        phone.tap("Cartoons");
        phone.untilShown("Channel 4");

        // Moves the channel from number 4 to 8 under the same name. The channel screen already
        // open must follow it to the new number.
        OtherPhone.post("editCustomizedChannel", "{\"my_uuid\":\"" + OtherPhone.ID + "\",\"device_uuid\":\"" + BOX
                + "\",\"old_channel_no\":4,\"channel_no\":8,\"name\":\"Cartoons\",\"description\":\"\"}");

        phone.untilShown("Channel 8");
    }

    @Test
    public void settingsChangedElsewhereRefreshTheLabels() throws Exception {
        pairBoth();
        ((DrawerLayout) phone.view(R.id.drawer_layout)).openDrawer(Gravity.START, false);
        assertEquals("Off", phone.<TextView>view(R.id.watch_rest_time).getText().toString());

        // The limits are sent as strings. The label turns On, and the singleton then holds them as
        // ints.
        OtherPhone.post("device/set", "{\"uuid\":\"" + BOX + "\",\"limit_screen_time\":\"60\",\"rest_time\":\"15\"}");

        Phone.until("On", () -> "On".equals(phone.<TextView>view(R.id.watch_rest_time).getText().toString()));
        assertEquals(60, MainSingleton.getInstance().getWatchTime());
        assertEquals(15, MainSingleton.getInstance().getRestTime());
    }

    @Test
    public void channelStatusChangedElsewhereRefreshesTheOfficialList() throws Exception {
        pairBoth();
        phone.tap("VOD");

        // Status "0" for channel 33 hides it, which makes the row's hidden marker show.
        OtherPhone.post("device/channel/status", "{\"uuid\":\"" + BOX + "\",\"settings\":[{\"channel_no\":\"33\",\"status\":\"0\"}]}");

        Phone.until("Sing Along hidden", () -> phone.row("Sing Along").findViewById(R.id.channel_status).isShown());
    }

    @Test
    public void pairingRemovedAtTheBoxLeadsToWelcome() throws Exception {
        pairedPhone();

        // Removes this phone's pairing at the box, keyed by the phone's Android id.
        Phone.removeFromBox(App.getAndroidId());

        phone.untilShown("This phone is no longer paired with the device. Please add the device again.");
        Phone.pressDialog(DialogInterface.BUTTON_POSITIVE);
        assertTrue(phone.untilStarted() instanceof WelcomeActivity);
    }
}
