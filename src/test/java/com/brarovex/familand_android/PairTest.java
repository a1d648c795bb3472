/*
 * Walks the pairing wizard from the welcome screen to its third page and enters a pairing code. A
 * correct code opens the main screen and records the pairing on the backend; a wrong code keeps
 * the wizard open with an error dialog.
 */
package com.brarovex.familand_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.viewpager.widget.ViewPager;

import com.brarovex.familand_android.application.App;
import com.brarovex.familand_android.view.AddDeviceActivity;
import com.brarovex.familand_android.view.MainActivity;

import org.junit.Test;

/** Pairing a TV box through the three wizard pages. */
public class PairTest extends AppTest {

    private void toPinCodePage() throws Exception {
        welcome();
        // The button starts disabled and enables later, so the click waits for it.
        Phone.until("Add device enabled", () -> phone.view(R.id.button_adddevice).isEnabled());
        phone.click(R.id.button_adddevice);
        // Clearing the task, so that Back does not return to the welcome screen, needs a new task.
        assertTrue((Phone.peekStarted().getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // Starts the activity that the click asked for.
        assertTrue(phone.follow() instanceof AddDeviceActivity);
        ViewPager pager = phone.view(R.id.pager_layout);
        assertEquals(3, pager.getAdapter().getCount());
        // Index 2 is the third and last page, where the code is entered.
        pager.setCurrentItem(2);
        Phone.idle(100);
    }

    @Test
    public void sixCharacterCodePairsAndOpensMainScreen() throws Exception {
        toPinCodePage();

        phone.type(R.id.pin_code, "48291");
        // Five digits leave Next disabled; it enables once the six-digit code is entered.
        assertFalse(phone.view(R.id.wizard_next_button).isEnabled());
        phone.type(R.id.pin_code, PAIRING_CODE);
        phone.click(R.id.wizard_next_button);

        assertTrue(phone.untilStarted() instanceof MainActivity);
        phone.untilShown("Living room TV");
        assertTrue(Phone.standInState().getAsJsonObject("accounts").getAsJsonObject(App.getAndroidId())
                .getAsJsonObject("pairings").has(BOX));
    }

    @Test
    public void wrongCodeShowsTheErrorDialog() throws Exception {
        toPinCodePage();

        phone.type(R.id.pin_code, "111111");
        phone.click(R.id.wizard_next_button);

        phone.untilShown("Wrong pairing code");
        // The failed code keeps the wizard open instead of moving to the main screen.
        assertTrue(phone.activity() instanceof AddDeviceActivity);
    }
}
