package com.brarovex.familand_android;

import static org.junit.Assert.assertTrue;

import com.brarovex.familand_android.application.App;
import com.brarovex.familand_android.view.InitActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The manifest's launcher opens InitActivity under App, which shows the app's version. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launcherOpensInitActivityWithVersion() throws Exception {
        Phone phone = Phone.launch();

        assertTrue(phone.activity() instanceof InitActivity);
        assertTrue(phone.activity().getApplication() instanceof App);
        assertTrue(phone.shows("v1.0"));
    }
}
