/*
 * Checks the launcher start in its two cases. A fresh start opens InitActivity, asks for storage,
 * then shows the privacy dialog. Agreeing stores the allow flag and agreement version 1 and opens
 * WelcomeActivity, while disagreeing finishes the activity and leaves the flag false. A paired
 * phone goes straight to MainActivity and no privacy dialog appears.
 */
package com.brarovex.familand_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;

import com.brarovex.familand_android.application.App;
import com.brarovex.familand_android.utility.VideoTrayUtility;
import com.brarovex.familand_android.view.InitActivity;
import com.brarovex.familand_android.view.MainActivity;
import com.brarovex.familand_android.view.WelcomeActivity;

import org.junit.Test;

/** Start-up from the manifest's launcher, and the privacy agreement. */
public class StartUpTest extends AppTest {

    @Test
    public void firstStartAsksStorageThenAgreementThenWelcomes() throws Exception {
        phone = Phone.launch();
        assertTrue(phone.activity() instanceof InitActivity);
        assertTrue(phone.activity().getApplication() instanceof App);
        // The version text is already on screen before the permission request is answered.
        assertTrue(phone.shows("v1.0"));
        phone.allowAskedPermissions();
        phone.untilShown("Privacy policy");

        Phone.pressDialog(DialogInterface.BUTTON_POSITIVE);

        assertTrue(phone.untilStarted() instanceof WelcomeActivity);
        assertTrue(VideoTrayUtility.getAgreementAllowPreference(app));
        // Version 1 is recorded together with the allow flag when the positive button is pressed.
        assertEquals(1, VideoTrayUtility.getAgreementVersionPreference(app));
    }

    @Test
    public void pairedPhoneStartsOnMainScreenWithoutAgreementDialog() throws Exception {
        pairedPhone();

        assertTrue(phone.activity() instanceof MainActivity);
        // On failure, the message joins the screen text and the recorded events to show what
        // appeared instead.
        assertFalse(phone.toString() + events, phone.shows("Privacy policy"));
    }

    @Test
    public void disagreeingClosesTheApp() throws Exception {
        phone = Phone.launch();
        phone.allowAskedPermissions();
        phone.untilShown("Privacy policy");

        Phone.pressDialog(DialogInterface.BUTTON_NEGATIVE);

        // Pressing the negative button must leave the activity finishing, not just close the
        // dialog.
        assertTrue(phone.toString() + events, phone.activity().isFinishing());
        assertFalse(VideoTrayUtility.getAgreementAllowPreference(app));
    }
}
