/*
 * Base class for the Robolectric tests. Each test starts from freshly reset backends, with an
 * Events listener registered before any request. It builds its scenario through helpers that call
 * the app's API classes directly and wait for each one's EventBus success message, then launches
 * and drives a Phone. Teardown stops PubNub, releases the database controller, cancels and stops
 * MainSingleton's Volley queue, and clears static fields. Static fields survive from one test to
 * the next in the same JVM, so these must be cleared. Helpers that launch store the Phone in the
 * phone field so teardown can close it.
 */
package com.brarovex.familand_android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import com.android.volley.RequestQueue;
import com.brarovex.familand_android.application.App;
import com.brarovex.familand_android.controller.DBController;
import com.brarovex.familand_android.utility.Config;
import com.brarovex.familand_android.utility.MainSingleton;
import com.brarovex.familand_android.utility.VideoTrayUtility;
import com.brarovex.familand_android.utility.api.AddVideoInCustomChannel;
import com.brarovex.familand_android.utility.api.CreateCustomChannel;
import com.brarovex.familand_android.utility.api.PairWithDevice;
import com.brarovex.familand_android.utility.api.RegisterAnAccount;
import com.brarovex.familand_android.utility.pubnub.PubNubCall;
import com.brarovex.familand_android.view.MainActivity;
import com.brarovex.familand_android.view.WelcomeActivity;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;

/**
 * A test of the app against the stand-ins, which start again from their seed. The app's own
 * process-wide state goes with each test, as it goes with the app's process.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    static final String BOX = "tvbox-7f3a2c";
    static final String PAIRING_CODE = "482913";
    /**
     * Read once when the class loads, so teardown can put back the value Config held before any
     * test swapped in an encoded key.
     */
    private static final String PLACEHOLDER_KEY = Config.YOUTUBE_API_KEY;

    /**
     * Stays null in tests that only call APIs and never launch, which is why teardown checks it.
     */
    protected Phone phone;
    protected Events events;
    protected Application app;

    @Before
    public void freshStart() throws Exception {
        Phone.awaitStandIns();
        Phone.resetStandIns();
        app = RuntimeEnvironment.getApplication();
        // Registered before any request is sent, so success messages posted during setup are
        // captured; only events posted after this call are seen.
        events = Events.listen();
    }

    @After
    public void endProcess() throws Exception {
        if (phone != null) {
            phone.close();
        }
        events.stop();
        // PubNubCall is a process-wide singleton, so its client is stopped here rather than left
        // running into the next test.
        PubNubCall.getInstance().stopPubNub();
        DBController.releaseDBController();
        // The Volley queue is a private field of MainSingleton and is reached by reflection.
        // Pending requests are cancelled and the queue stopped before the singleton is dropped, so
        // a late response from this test cannot post into the next one.
        Field queue = MainSingleton.class.getDeclaredField("mRequestQueue");
        queue.setAccessible(true);
        RequestQueue requests = (RequestQueue) queue.get(MainSingleton.getInstance());
        if (requests != null) {
            requests.cancelAll(request -> true);
            requests.stop();
        }
        // Dropping the singleton also drops everything it caches, such as video lists, sort order
        // and the current device.
        setStatic(MainSingleton.class, "sInstance", null);
        setStatic(VideoTrayUtility.class, "sProgressDialog", null);
        ((List<?>) getStatic(VideoTrayUtility.class, "sTagList")).clear();
        Config.YOUTUBE_API_KEY = PLACEHOLDER_KEY;
    }

    /** Starts with the agreement accepted and storage allowed, on a phone not yet paired. */
    protected Phone welcome() throws Exception {
        // With storage granted and the agreement preset to allowed at version 1, the launch skips
        // both prompts and lands on WelcomeActivity, as asserted below.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        VideoTrayUtility.setAgreementAllowPreference(app, true);
        VideoTrayUtility.setAgreementVersionPreference(app, 1);
        phone = Phone.launch();
        assertTrue(phone.untilStarted() instanceof WelcomeActivity);
        return phone;
    }

    /**
     * The state after a first start: storage allowed, the agreement accepted, the account
     * registered and paired with the box. The app then opens on MainActivity.
     */
    protected Phone pairedPhone() throws Exception {
        pair("Parent phone");
        return launchPaired();
    }

    /** Storage allowed, the agreement accepted, the account registered and paired with the box. */
    protected void pair(String nickname) throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        VideoTrayUtility.setAgreementAllowPreference(app, true);
        VideoTrayUtility.setAgreementVersionPreference(app, 1);
        // Pairing needs a registered account, so registration is awaited first. Each await returns
        // as soon as the named success event is in the log.
        RegisterAnAccount.request(App.getAndroidId(), nickname);
        events.await("MSG_API_REGISTER_ACCOUNT_SUCCESS");
        PairWithDevice.request(App.getAndroidId(), PAIRING_CODE);
        events.await("MSG_API_PAIR_WITH_DEVICE_SUCCESS");
    }

    /** Starts the paired app, which opens on MainActivity once it has the device list. */
    protected Phone launchPaired() throws Exception {
        phone = Phone.launch();
        assertTrue(phone.untilStarted() instanceof MainActivity);
        // Waiting for a seeded channel name confirms the lists were drawn, not merely that the
        // activity started.
        phone.untilShown("Animal Friends");
        return phone;
    }

    /** A custom channel made on the box as the app makes one (type 1, named). */
    void createChannel(int no, String name) throws Exception {
        // Cleared first because an earlier success of the same name, for example from a previous
        // channel, would make await return at once.
        events.clear();
        // Type "1" with an empty description and an empty YouTube URL, unlike subscribe, which
        // passes a null description and a URL.
        CreateCustomChannel.request(App.getAndroidId(), BOX, String.valueOf(no), "1", name, "", "");
        events.await("MSG_API_CREATE_CUSTOM_CHANNEL_SUCCESS");
    }

    /** A channel of YouTube's made on the box (type 2, a channel; type 3, a playlist). */
    void subscribe(int no, String type, String name, String youtubeUrl) throws Exception {
        events.clear();
        CreateCustomChannel.request(App.getAndroidId(), BOX, String.valueOf(no), type, name, null, youtubeUrl);
        events.await("MSG_API_CREATE_CUSTOM_CHANNEL_SUCCESS");
    }

    void addVideo(int no, String youtubeId) throws Exception {
        events.clear();
        // Sends both the watch link and the bare id. Repeated ids are sent again, and
        // heartOnAFullFavoriteListSaysSo adds one id 50 times.
        String link = "https://www.youtube.com/watch?v=" + youtubeId;
        AddVideoInCustomChannel.request(App.getAndroidId(), BOX, no, link, youtubeId);
        events.await("MSG_API_ADD_VIDEO_IN_CUSTOM_CHANNEL_SUCCESS");
    }

    /** Channel 3 "Songs", holding "Song 1" then "Song 2", opened on its detail page. */
    void openSongs() throws Exception {
        // The channel and its videos exist on the box before launch, so the list loads them on
        // first display.
        pair("Parent phone");
        createChannel(3, "Songs");
        addVideo(3, "singSongs00001");
        addVideo(3, "singSongs00002");
        launchPaired();
        phone.tap("Songs");
        // Waits for a video row, which confirms the detail list loaded and not only that the tap
        // was handled.
        phone.untilShown("Song 2");
    }

    /** The box's custom channels on the stand-in. */
    static JsonObject channelsOnBox() throws Exception {
        // Channels are keyed by their number as a string, for example "3" for openSongs' channel.
        return Phone.standInState().getAsJsonObject("boxes").getAsJsonObject(BOX).getAsJsonObject("channels");
    }

    /**
     * Like a Supplier, but its get may throw checked exceptions.
     */
    interface Read<T> {
        T get() throws Exception;
    }

    /** A read of the stand-ins' state inside a wait's condition. */
    static <T> T quietly(Read<T> read) {
        try {
            return read.get();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * getDeclaredField finds only fields declared on owner itself, not inherited ones. The null
     * receiver works only because the field is static.
     */
    static void setStatic(Class<?> owner, String name, Object value) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /**
     * Same lookup as setStatic; returns the current value, which may be null.
     */
    static Object getStatic(Class<?> owner, String name) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }
}
