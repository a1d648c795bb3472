/*
 * Drives InitActivity through the Phone and AppTest helpers: each test first writes the stored
 * agreement answer and version, then launches the app and lets either the real check or a posted
 * event decide whether the agreement dialog shows and whether WelcomeActivity starts.
 */
package com.brarovex.familand_android;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.brarovex.familand_android.eventbus.MessageEvent;
import com.brarovex.familand_android.utility.VideoTrayUtility;
import com.brarovex.familand_android.view.WelcomeActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;

/** InitActivity's branches on the agreement check's answer. */
public class AgreementTest extends AppTest {

    /**
     * Writes both agreement preferences; tests call it before Phone.launch, so the launched app
     * starts from these values.
     */
    private void agreed(boolean allow, int version) {
        VideoTrayUtility.setAgreementAllowPreference(app, allow);
        VideoTrayUtility.setAgreementVersionPreference(app, version);
    }

    private boolean dialogShown() {
        // Needs both an open dialog and a Disagree label on screen, so some other dialog does not
        // count.
        return Phone.dialog() != null && phone.shows("Disagree");
    }

    @Test
    public void currentVersionNotYetAcceptedShowsTheDialog() throws Exception {
        // Stored version 1, not accepted; the real check runs once permissions are granted, and
        // the test waits for its success event.
        agreed(false, 1);
        phone = Phone.launch();
        phone.allowAskedPermissions();

        events.await("MSG_API_POST_AGREEMENT_SUCCESS");
        Phone.until("the agreement dialog", this::dialogShown);
    }

    /** The answers the check can post, given to an InitActivity waiting on the storage prompt. */
    private void answer(MessageEvent event) throws Exception {
        phone = Phone.launch();
        // Posts straight to the default EventBus in place of the real check's answer, then idles
        // 500 ms so the main thread can handle it.
        EventBus.getDefault().post(event);
        Phone.idle(500);
    }

    private static MessageEvent hasNew(int version) {
        MessageEvent event = new MessageEvent("MSG_API_POST_AGREEMENT_SUCCESS_HAS_NEW");
        event.setExtraIntData(version);
        // The file name follows the version, so 3 gives privacy-policy-v3.html.
        event.setExtraStringData("privacy-policy-v" + version + ".html");
        return event;
    }

    @Test
    public void sameVersionGoesOnWhenAcceptedAndAsksWhenNot() throws Exception {
        agreed(true, 3);
        answer(hasNew(3));
        assertFalse(dialogShown());
        assertTrue(phone.untilStarted() instanceof WelcomeActivity);
        // Closed before the second launch, so the next case starts from a new activity.
        phone.close();

        agreed(false, 3);
        answer(hasNew(3));
        assertTrue(dialogShown());
    }

    @Test
    public void failedCheckGoesOnOnlyWhenAccepted() throws Exception {
        agreed(false, 1);
        answer(new MessageEvent("MSG_API_POST_AGREEMENT_FAIL"));
        assertFalse(dialogShown());
        // Nothing has started: with no stored acceptance, a failed check does not move on.
        assertTrue(Phone.peekStarted() == null);
        phone.close();

        agreed(true, 1);
        answer(new MessageEvent("MSG_API_POST_AGREEMENT_FAIL"));
        assertTrue(phone.untilStarted() instanceof WelcomeActivity);
    }
}
