package com.brarovex.familand_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.brarovex.familand_android.application.App;
import com.brarovex.familand_android.view.InitActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J1: the manifest's launcher opens InitActivity under App, which shows the app's version. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launcherOpensInitActivityWithVersion() throws Exception {
        Activity activity = Screen.launch().get();

        assertTrue(activity instanceof InitActivity);
        assertTrue(activity.getApplication() instanceof App);
        assertTrue(Screen.texts(activity).contains("v1.0"));
    }
}
