package com.brarovex.familand_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TimePicker;

import androidx.drawerlayout.widget.DrawerLayout;

import com.brarovex.familand_android.application.App;
import com.brarovex.familand_android.view.WelcomeActivity;
import com.google.gson.JsonObject;

import org.junit.Test;

/** Hiding an official channel, watch/rest limits, VOD on/off and device info. */
public class SettingsTest extends AppTest {

    private static JsonObject box() throws Exception {
        return Phone.standInState().getAsJsonObject("boxes").getAsJsonObject(BOX);
    }

    private static String setting(String key) {
        // Wrapped in quietly because box throws checked exceptions, and the until conditions are
        // BooleanSupplier lambdas, which cannot throw them.
        return quietly(() -> box().getAsJsonObject("settings").get(key).getAsString());
    }

    private void openFromDrawer(int entry) throws Exception {
        pairedPhone();
        DrawerLayout drawer = phone.view(R.id.drawer_layout);
        // Opened and closed without animation so the entry can be clicked at once. Closing
        // afterwards leaves the opened screen in front.
        drawer.openDrawer(Gravity.START, false);
        phone.click(entry);
        drawer.closeDrawer(Gravity.START, false);
    }

    @Test
    public void longPressHidesThenShowsAnOfficialChannel() throws Exception {
        pairedPhone();
        phone.tap("VOD");
        View status = phone.row("Animal Friends").findViewById(R.id.channel_status);
        assertFalse(status.isShown());

        phone.longPress("Animal Friends");
        phone.untilShown("Hide this channel on the device?");
        Phone.pressDialog(DialogInterface.BUTTON_POSITIVE);
        // The hidden marker appears once the change lands, and the box then stores status "0" for
        // channel 32; showing it again stores "1".
        Phone.until("hidden", () -> phone.row("Animal Friends").findViewById(R.id.channel_status).isShown());
        assertEquals("0", box().getAsJsonObject("statuses").get("32").getAsString());

        phone.longPress("Animal Friends");
        phone.untilShown("Show this hidden channel on the device again?");
        Phone.pressDialog(DialogInterface.BUTTON_POSITIVE);
        Phone.until("shown", () -> !phone.row("Animal Friends").findViewById(R.id.channel_status).isShown());
        assertEquals("1", box().getAsJsonObject("statuses").get("32").getAsString());
    }

    @Test
    public void watchAndRestTimesStayWithinOneMinuteAndTwoHours() throws Exception {
        openFromDrawer(R.id.watch_rest_time_layout);
        phone.untilShown("Watch and rest time");
        phone.click(R.id.watch_rest_time_switch);

        phone.click(R.id.watch_time_layout);
        TimePicker picker = timePicker();
        // Minute 45 is set first, so hour 2 is refused and reads back 0. The watch time therefore
        // stays at 45 min.
        picker.setMinute(45);
        picker.setHour(2);
        assertEquals(0, (int) picker.getHour());
        Phone.pressDialog(DialogInterface.BUTTON_POSITIVE);
        phone.click(R.id.rest_time_layout);
        picker = timePicker();
        // A rest time of 0 minutes reads back as 30, the value the box ends up saving.
        picker.setMinute(0);
        assertEquals(30, (int) picker.getMinute());
        Phone.pressDialog(DialogInterface.BUTTON_POSITIVE);
        assertTrue(phone.shows("45 min"));
        phone.click(R.id.save_view);

        Phone.until("limits saved", () -> setting("limit_screen_time").equals("45"));
        assertEquals("30", setting("rest_time"));
        phone.untilShown("My channels");
    }

    @Test
    public void vodCanBeTurnedOff() throws Exception {
        openFromDrawer(R.id.vod_connect_layout);
        // On must be checked first. Tapping Off then unchecks it, so the rows act as one radio
        // group.
        Phone.until("On chosen", () -> radio("On").isChecked());

        phone.tap("Off");
        assertFalse(radio("On").isChecked());
        phone.click(R.id.save_view);

        Phone.until("VOD off", () -> setting("vod_channel").equals("0"));
        phone.untilShown("My channels");
    }

    @Test
    public void deviceInfoReopensAgreementAndUnpairs() throws Exception {
        openFromDrawer(R.id.device_layout);
        phone.untilShown("1.0.0.1");

        phone.click(R.id.privacy_policy);
        // The agreement dialog is recognised by its Disagree text, and the positive button closes
        // it.
        Phone.until("the agreement dialog", () -> Phone.dialog() != null && phone.shows("Disagree"));
        Phone.pressDialog(DialogInterface.BUTTON_POSITIVE);

        phone.click(R.id.unpair_button);
        phone.untilShown("Unpair this phone from the device?");
        Phone.pressDialog(DialogInterface.BUTTON_POSITIVE);
        // Unpairing leads to the welcome screen and leaves this phone's account with no pairings.
        assertTrue(phone.untilStarted() instanceof WelcomeActivity);
        assertEquals(0, Phone.standInState().getAsJsonObject("accounts").getAsJsonObject(App.getAndroidId())
                .getAsJsonObject("pairings").size());
    }

    private CompoundButton radio(String label) {
        return phone.row(label).findViewById(R.id.radio_button);
    }

    private static TimePicker timePicker() {
        // The first TimePicker inside the dialog on top, which must be showing.
        return Phone.descendant(Phone.dialog().getWindow().getDecorView(), TimePicker.class);
    }
}
