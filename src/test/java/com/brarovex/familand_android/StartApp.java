/*
 * Launches the app once for a person to watch and asserts nothing. Its only output is the screen
 * text printed after the idle period.
 */
package com.brarovex.familand_android;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start: Android's part played by Robolectric, against the stand-ins that the build
 * started. It launches the app through App and the manifest's launcher activity, allows the
 * storage permission when the app asks for it, and prints what the screen shows. Named so that
 * the test run leaves it out; run it with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Phone phone = Phone.launch();
        phone.allowAskedPermissions();
        // The idle time defaults to 5 seconds and can be changed with -Dstart.seconds; for
        // example, 10 gives 10000 ms.
        Phone.idle(Long.getLong("start.seconds", 5) * 1000);
        System.out.println("=== screen ===\n" + phone);
    }
}
