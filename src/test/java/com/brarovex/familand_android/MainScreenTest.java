/*
 * Opens the drawer of the paired app's main screen and checks that the account nickname, the box
 * and its channels are all listed.
 */
package com.brarovex.familand_android;

import static org.junit.Assert.assertTrue;

import android.view.Gravity;

import androidx.drawerlayout.widget.DrawerLayout;

import org.junit.Test;

import java.util.List;

/** The main screen, its drawer and its two tabs. */
public class MainScreenTest extends AppTest {

    @Test
    public void drawerShowsDeviceNicknameAndSettingsTabsShowChannels() throws Exception {
        pairedPhone();
        DrawerLayout drawer = phone.view(R.id.drawer_layout);
        // Without animation, the drawer is open immediately.
        drawer.openDrawer(Gravity.START, false);

        phone.untilShown("Parent phone");
        // The list of texts is the failure message, showing what was on screen instead.
        assertTrue(phone.texts().toString(), phone.texts().containsAll(
                List.of("Living room TV", "Off", "On", "♥ My Favorite", "Animal Friends", "Sing Along")));
    }
}
