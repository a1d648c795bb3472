/*
 * Checks that the welcome screen's account registration ends with Add device enabled in three
 * cases. The first is a new account. The second is an id already registered, where the server's
 * 05006 answer still counts as ready. The third is a failure with code 05008, which shows an error
 * dialog whose positive button tries again.
 */
package com.brarovex.familand_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;

import com.brarovex.familand_android.application.App;
import com.brarovex.familand_android.utility.api.RegisterAnAccount;

import org.junit.Test;

/** Registering the account enables Add device. */
public class WelcomeTest extends AppTest {

    @Test
    public void registeringEnablesAddDevice() throws Exception {
        welcome();

        Phone.until("Add device enabled", () -> phone.view(R.id.button_adddevice).isEnabled());
        // The backend's account, keyed by the Android id, must hold the nickname that the app
        // sent.
        assertEquals("DefaultBluetoothDeviceName", Phone.standInState().getAsJsonObject("accounts")
                .getAsJsonObject(App.getAndroidId()).get("nickname").getAsString());
    }

    @Test
    public void alreadyRegisteredAlsoEnablesAddDevice() throws Exception {
        // Registers the id before the screen opens, so the welcome screen's own attempt is
        // answered with 05006.
        RegisterAnAccount.request(App.getAndroidId(), "Parent phone");
        events.await("MSG_API_REGISTER_ACCOUNT_SUCCESS");
        welcome();

        assertEquals("05006", events.await("MSG_API_REGISTER_ACCOUNT_FAIL").getExtraStringData());
        Phone.until("Add device enabled", () -> phone.view(R.id.button_adddevice).isEnabled());
    }

    @Test
    public void failedRegistrationShowsTheCodeAndRetries() throws Exception {
        String androidId = App.getAndroidId();
        // An empty Android id makes registration fail with 05008. The real id is put back before
        // the retry so that the second attempt succeeds.
        setStatic(App.class, "sAndroidId", "");
        welcome();

        phone.untilShown("Error code: 05008");
        assertTrue(phone.shows("Could not register this phone"));
        assertFalse(phone.view(R.id.button_adddevice).isEnabled());

        setStatic(App.class, "sAndroidId", androidId);
        Phone.pressDialog(DialogInterface.BUTTON_POSITIVE);
        Phone.until("Add device enabled", () -> phone.view(R.id.button_adddevice).isEnabled());
    }
}
