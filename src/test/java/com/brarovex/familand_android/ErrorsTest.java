/*
 * Checks how the app recovers from errors. A refused YouTube key is replaced by one of the device
 * keys. An offline start keeps offering Retry until the network returns. An unanswering server
 * shows a fresh error dialog on every attempt.
 */
package com.brarovex.familand_android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;

import com.brarovex.familand_android.utility.Config;

import org.junit.Test;

import java.util.List;

/** YouTube key rotation, and the network error dialogs. */
public class ErrorsTest extends AppTest {

    @Test
    public void refusedKeyIsReplacedByADeviceKeyAndTheNextCallWorks() throws Exception {
        pair("Parent phone");
        subscribe(6, "2", "Zoo", "https://www.youtube.com/channel/UCanimalFrnd");
        launchPaired();
        // The device keys must arrive before the channel is opened, so there is a key to rotate
        // to.
        events.await("MSG_API_GET_DEVICE_KEYS_SUCCESS");

        phone.tap("Zoo");
        events.await("KEYS_QUOTA_NONE");
        // Either device key is accepted; the test does not fix which one replaces the refused key.
        String key = new String(Base64.decode(Config.YOUTUBE_API_KEY, Base64.DEFAULT));
        assertTrue(key, List.of("stand-in-key-1", "stand-in-key-2").contains(key));

        phone.back();
        // Reopening the channel now loads with the replacement key.
        phone.tap("Zoo");
        phone.untilShown("Animal Friends episode 1");
    }

    @Test
    public void offlineStartOffersRetryUntilOnline() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the same network can be restored later in the test.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        phone = Phone.launch();
        // Allowing the start-up permission requests lets the start reach the network check.
        phone.allowAskedPermissions();
        phone.untilShown("No network connection. Please check your connection and try again.");

        // Retrying while still offline shows the same message again.
        Phone.pressDialog(DialogInterface.BUTTON_POSITIVE);
        phone.untilShown("No network connection. Please check your connection and try again.");
        shadowOf(connectivity).setActiveNetworkInfo(network);
        Phone.pressDialog(DialogInterface.BUTTON_POSITIVE);

        // "Disagree" belongs to the agreement screen, so the start has passed the network check.
        phone.untilShown("Disagree");
    }

    @Test
    public void serverThatDoesNotAnswerShowsItsDialogEachTime() throws Exception {
        pairedPhone();
        Phone.outage(true);

        phone.tap("♥ My Favorite");
        phone.untilShown("The server is not responding. Please try again later.");
        // Kept to compare identity, proving the second tap builds a new dialog rather than
        // reshowing this one.
        Dialog first = Phone.dialog();
        Phone.pressDialog(DialogInterface.BUTTON_POSITIVE);
        phone.back();
        phone.tap("♥ My Favorite");

        Phone.until("a new dialog", () -> Phone.dialog() != null && Phone.dialog() != first);
        phone.untilShown("The server is not responding. Please try again later.");
        Phone.outage(false);
        // At least two, one per tap; more than two is allowed.
        assertTrue(events.count("NETWORK_ERROR") >= 2);
    }
}
