/*
 * Calls the photo, nickname and device-list APIs without any screen and checks the results. The
 * values are read both from the backend's account JSON and from MainSingleton after the device
 * list is fetched again. It also sends the locale-changed broadcast and reads the app's locale
 * string back.
 */
package com.brarovex.familand_android;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.Bitmap;

import com.brarovex.familand_android.application.App;
import com.brarovex.familand_android.utility.MainSingleton;
import com.brarovex.familand_android.utility.VideoTrayUtility;
import com.brarovex.familand_android.utility.api.GetDeviceList;
import com.brarovex.familand_android.utility.api.ModifyNickname;
import com.brarovex.familand_android.utility.api.SetBigHeadPhoto;
import com.google.gson.JsonObject;

import org.junit.Test;

import java.util.Locale;

/** The API calls with no screen of their own, and the locale broadcast. */
public class NoScreenTest extends AppTest {

    @Test
    public void photoAndNicknamesAreKeptAndListedBack() throws Exception {
        pair("Parent phone");
        String photo = VideoTrayUtility.encodeToBase64(
                Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888), Bitmap.CompressFormat.PNG, 100);

        SetBigHeadPhoto.request(App.getAndroidId(), photo);
        events.await("MSG_API_SET_BIGHEAD_SUCCESS");
        ModifyNickname.request(App.getAndroidId(), "Mum", BOX, "Kids room TV");
        // The nickname change is confirmed by a PubNub message rather than an API success.
        events.await("MSG_PUBNUB_MODIFY_NICKNAME");
        // Fetched again so MainSingleton holds what the backend now has for the account and the
        // box.
        GetDeviceList.request(App.getAndroidId());
        events.await("MSG_API_GET_DEVICE_LIST_SUCCESS");

        JsonObject account = Phone.standInState().getAsJsonObject("accounts").getAsJsonObject(App.getAndroidId());
        assertEquals(photo, account.get("big_head_photo").getAsString());
        assertEquals("Mum", MainSingleton.getInstance().getNickname());
        assertEquals("Kids room TV", MainSingleton.getInstance().getDevice().getName());
    }

    @Test
    public void localeBroadcastUpdatesTheFallbackLocale() throws Exception {
        // The default locale is JVM-wide, so it is restored in finally even when the assertion
        // fails.
        Locale before = Locale.getDefault();
        try {
            Locale.setDefault(Locale.TAIWAN);
            app.sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
            // Gives the broadcast time to reach the app's receiver before the locale is read.
            Phone.idle(50);

            // Locale.TAIWAN (zh_TW) becomes lowercase "zh_tw".
            assertEquals("zh_tw", App.getAndroidLocale());
        } finally {
            Locale.setDefault(before);
        }
    }
}
