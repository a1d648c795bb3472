package com.brarovex.familand_android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

/**
 * The phone, with Android's part played by Robolectric: the app started from the manifest's
 * launcher, the activities it starts brought up in turn (the one left is stopped, as Android
 * does), the main thread run while answers come in from the stand-ins, and what the screen shows
 * read as text.
 */
public final class Phone {

    /**
     * Upper bound for until. With 20 ms steps that allows at most about 750 passes before the
     * assertion fails, and fewer when the condition or the looper work itself takes time.
     */
    private static final long WAIT_MILLIS = 15000;
    /**
     * Size of one step, both on the paused main looper's clock and in real sleep, so the two
     * clocks advance together.
     */
    private static final long STEP_MILLIS = 20;

    /**
     * Controller of the activity in front. It is null until the first open, and every instance
     * method except open assumes it is set.
     */
    private ActivityController<? extends Activity> mCurrent;
    /**
     * Every controller opened, oldest first, kept so that close can destroy the ones left stopped
     * underneath. rotate reuses a controller, so nothing is added for it.
     */
    private final List<ActivityController<? extends Activity>> mStarted = new ArrayList<>();

    /** Waits for the stand-ins, creates the manifest's content providers, opens the launcher. */
    public static Phone launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        return start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    /** Another app (YouTube) shares the text: Android opens the activity that takes it. */
    public static Phone share(String text) throws Exception {
        // Builds the same implicit intent another app would send, then resolves it against this
        // app's manifest.
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
        List<ResolveInfo> targets = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(send, 0);
        assertTrue("one activity takes a shared text", targets.size() == 1);
        // Making the intent explicit lets open load the activity class from the component name.
        // That is why exactly one match is required above.
        send.setClassName(targets.get(0).activityInfo.packageName, targets.get(0).activityInfo.name);
        return start(send);
    }

    private static Phone start(Intent intent) throws Exception {
        awaitStandIns();
        Application app = RuntimeEnvironment.getApplication();
        // Every provider the manifest declares is set up under its own authority before an
        // activity starts. Each provider name must be a fully qualified class name for
        // Class.forName.
        for (ProviderInfo provider : app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
            Robolectric.setupContentProvider(
                    Class.forName(provider.name).asSubclass(ContentProvider.class), provider.authority);
        }
        Phone phone = new Phone();
        phone.open(intent);
        return phone;
    }

    /**
     * Polls with a plain socket connect on the local HTTPS port: up to 300 tries with 100 ms
     * sleeps, about 30 seconds. It returns at the first connection that succeeds, and
     * try-with-resources closes that socket at once.
     */
    public static void awaitStandIns() throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            try (Socket socket = new Socket("127.0.0.1", 443)) {
                return;
            } catch (IOException e) {
                Thread.sleep(100);
            }
        }
        throw new IllegalStateException("the stand-ins are not listening on 127.0.0.1:443");
    }

    /** Opens an activity for the intent, on top of the current one, which stops. */
    public Activity open(Intent intent) throws ClassNotFoundException {
        // Needs an explicit component naming an Activity subclass, or asSubclass throws.
        Class<? extends Activity> activity =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // The activity underneath is paused and then stopped, in lifecycle order, before the new
        // one is created, so only one activity is resumed at a time.
        if (mCurrent != null) {
            mCurrent.pause().stop();
        }
        mCurrent = Robolectric.buildActivity(activity, intent).setup();
        mStarted.add(mCurrent);
        return mCurrent.get();
    }

    /** Brings up the activity that the app started last; fails when it started none. */
    public Activity follow() throws ClassNotFoundException {
        Intent next = startedActivity();
        assertTrue("no activity was started", next != null);
        Intent newer;
        // After the first intent is consumed and checked, the rest of the queue is drained and
        // only the last intent is kept. Earlier ones are dropped, so a chain of starts ends on the
        // newest screen.
        while ((newer = startedActivity()) != null) {
            next = newer;
        }
        return open(next);
    }

    /** Waits until the app starts one of its activities, and brings it up. */
    public Activity untilStarted() throws Exception {
        // peekStarted only looks, so the intent stays queued for follow to take.
        until("an activity started", () -> peekStarted() != null);
        return follow();
    }

    /** The next activity of the app that was started; other intents (the system's) are passed. */
    private static Intent startedActivity() {
        Intent next;
        // getNextStartedActivity removes each intent as it reads it. Intents without a component
        // are system screens and are thrown away in the loop condition itself, which is why the
        // body is empty. The method returns null once the queue is empty.
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                && next.getComponent() == null) {
            // the system's own screens, such as the permission prompt
        }
        return next;
    }

    static Intent peekStarted() {
        // Discards the system intents ahead of the first app intent but leaves that app intent
        // queued, so a later follow still finds it.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        while (next != null && next.getComponent() == null) {
            shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        }
        return next;
    }

    public Activity activity() {
        return mCurrent.get();
    }

    /**
     * Android's permission prompt, answered Allow: the activity that asked gets the result and
     * resumes.
     */
    public void allowAskedPermissions() {
        Activity activity = mCurrent.get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // With no recorded request there is nothing to answer.
        if (request == null) {
            return;
        }
        // Granting in the shadow application makes later permission checks report granted. The
        // results array has one GRANTED entry per requested permission, so it lines up index by
        // index with the request.
        shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
        // Pause, result, resume mirrors the prompt covering the activity: the result arrives while
        // it is paused, and code on resume sees the granted state.
        mCurrent.pause();
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        mCurrent.resume();
    }

    /**
     * Lets the given time pass on the main thread, its clock going with the real one, so that
     * delayed work runs and answers from other threads land.
     */
    public static void idle(long millis) throws InterruptedException {
        // Rounds up to whole steps. For 50 ms, steps run at 0, 20 and 40, so 60 ms pass; 0 runs no
        // step, only the final idle.
        for (long passed = 0; passed < millis; passed += STEP_MILLIS) {
            step();
        }
        ShadowLooper.idleMainLooper();
    }

    private static void step() throws InterruptedException {
        // Moves the paused looper's clock one step, running the delayed tasks that fall due. It
        // then sleeps as long, so other threads can post their results.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP_MILLIS));
        Thread.sleep(STEP_MILLIS);
    }

    /** Runs the main thread until the condition holds; fails after WAIT_MILLIS. */
    public static void until(String what, BooleanSupplier condition) throws InterruptedException {
        // The deadline is on the real clock, so slow work on other threads counts against it.
        long end = System.currentTimeMillis() + WAIT_MILLIS;
        while (true) {
            // Pending tasks run before each check, so the condition sees the latest state. The
            // condition is always checked at least once, and the assertion fails only after a
            // false check past the deadline.
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("waited for " + what, System.currentTimeMillis() < end);
            step();
        }
    }

    /** Waits until the screen shows the text (in a view or a dialog). */
    public void untilShown(String text) throws InterruptedException {
        until("\"" + text + "\" on " + this, () -> shows(text));
    }

    /**
     * Substring match over the lines from texts. A marked line such as "<Save>" still matches
     * "Save", and part of a line is enough.
     */
    public boolean shows(String text) {
        for (String line : texts()) {
            if (line.contains(text)) {
                return true;
            }
        }
        return false;
    }

    /** The dialog on top, or null. */
    public static Dialog dialog() {
        // The last entry in Robolectric's list of shown dialogs that still shows is taken as the
        // top one. Dismissed dialogs stay in that list but are skipped here.
        Dialog top = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                top = dialog;
            }
        }
        return top;
    }

    /** Presses a button of the dialog on top (DialogInterface.BUTTON_POSITIVE, ...). */
    public static void pressDialog(int which) {
        Dialog dialog = dialog();
        // A dialog must be showing, and it must be either the framework or the AppCompat
        // AlertDialog, whose getButton takes the which constant.
        View button = dialog instanceof AlertDialog ? ((AlertDialog) dialog).getButton(which)
                : ((androidx.appcompat.app.AlertDialog) dialog).getButton(which);
        assertTrue("the dialog has that button", button.isShown() && button.isEnabled());
        button.performClick();
        ShadowLooper.idleMainLooper();
    }

    public <T extends View> T view(int id) {
        T view = mCurrent.get().findViewById(id);
        assertTrue("the screen has view " + id, view != null);
        return view;
    }

    public void click(int id) {
        click(view(id));
    }

    public static void click(View view) {
        // Refuses hidden or disabled views, since a user could not press them. performClick runs
        // the listeners directly, and idling then runs what they posted.
        assertTrue(view + " is shown and enabled", view.isShown() && view.isEnabled());
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The shown text view with exactly that text, on the dialog on top or else the screen. */
    public TextView find(String text) {
        // The dialog on top is searched first, so its text wins over the same text on the activity
        // underneath.
        Dialog dialog = dialog();
        TextView found = dialog == null ? null : find(dialog.getWindow().getDecorView(), text);
        if (found == null) {
            found = find(mCurrent.get().getWindow().getDecorView(), text);
        }
        // Requires equality with the whole text, unlike shows, so a line that only contains the
        // text fails here.
        assertTrue("\"" + text + "\" on " + this, found != null);
        return found;
    }

    /** Taps the text, once shown: the nearest view around it that takes clicks. */
    public void tap(String text) throws InterruptedException {
        // untilShown matches a substring while find needs the exact text, so the text must be the
        // whole content of a shown TextView.
        untilShown(text);
        click(clickable(find(text)));
    }

    /** The list row that shows the text. */
    public View row(String text) {
        View view = find(text);
        // Climbs from the found TextView until its parent is the list itself. The text must
        // therefore sit inside an AdapterView or RecyclerView row.
        while (!(view.getParent() instanceof AdapterView || view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    public void longPress(String text) {
        View view = find(text);
        while (!view.isLongClickable()) {
            view = (View) view.getParent();
        }
        view.performLongClick();
        ShadowLooper.idleMainLooper();
    }

    private static View clickable(View view) {
        // Climbs to the nearest clickable ancestor, starting with the view itself. Reaching the
        // window's root, whose parent is not a View, ends the climb with a failure.
        while (!view.isClickable()) {
            assertTrue(view + " is in something that takes clicks", view.getParent() instanceof View);
            view = (View) view.getParent();
        }
        return view;
    }

    private static TextView find(View view, String text) {
        // Depth-first, so among several matches the first in child order wins. Hidden views never
        // match.
        return (TextView) descendant(view, found -> found.isShown() && found instanceof TextView
                && ((TextView) found).getText().toString().equals(text));
    }

    public void type(int id, String text) {
        TextView view = view(id);
        // Sets the text directly without key events, so only text-change listeners see it.
        view.setText(text);
    }

    /** Chooses the item of the toolbar's menu; fails when the menu does not offer it. */
    public void pressMenu(int id) {
        // Uses the first Toolbar in the activity's tree. The item must be visible and enabled
        // there before the shadow delivers the click to the activity.
        Toolbar toolbar = descendant(mCurrent.get().getWindow().getDecorView(), Toolbar.class);
        MenuItem item = toolbar == null ? null : toolbar.getMenu().findItem(id);
        assertTrue("menu item " + id + " on " + this, item != null && item.isVisible() && item.isEnabled());
        shadowOf(mCurrent.get()).clickMenuItem(id);
        ShadowLooper.idleMainLooper();
    }

    /** The first view of that class in the tree, or null. */
    public static <T> T descendant(View view, Class<T> type) {
        return type.cast(descendant(view, type::isInstance));
    }

    /**
     * Pre-order walk: the view itself, then each child subtree in order. It returns the first
     * match, or null when nothing matches.
     */
    private static View descendant(View view, Predicate<View> wanted) {
        if (wanted.test(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = descendant(((ViewGroup) view).getChildAt(i), wanted);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The screen turns: the activity is made again from its saved state. */
    public void rotate() {
        // The controller stays the same, so mStarted needs no change. activity() and the finders
        // then see the new instance.
        mCurrent.recreate();
        ShadowLooper.idleMainLooper();
    }

    public void back() {
        // An activity started from here is only queued and still needs follow.
        mCurrent.get().onBackPressed();
        ShadowLooper.idleMainLooper();
    }

    /** Destroys every activity the phone opened, as the system does when the app goes away. */
    public void close() {
        // Every activity except the front one was paused and stopped when the next one opened, so
        // only the front one is paused here before stop and destroy. Destroyed activities are
        // skipped, so a second close does nothing.
        for (ActivityController<? extends Activity> controller : mStarted) {
            Activity activity = controller.get();
            if (!activity.isDestroyed()) {
                if (activity == mCurrent.get()) {
                    controller.pause();
                }
                controller.stop().destroy();
            }
        }
    }

    /** The texts on screen, a line each: views, then each dialog shown, after "[dialog]". */
    public List<String> texts() {
        List<String> lines = new ArrayList<>();
        collect(mCurrent.get().getWindow().getDecorView(), lines);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                lines.add("[dialog]");
                collect(dialog.getWindow().getDecorView(), lines);
            }
        }
        return lines;
    }

    @Override
    public String toString() {
        return mCurrent.get().getClass().getSimpleName() + "\n  " + String.join("\n  ", texts());
    }

    private static void collect(View view, List<String> lines) {
        // A view that is GONE or INVISIBLE is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are left out. A checked CompoundButton "Sound" gives "[x] Sound", an enabled
        // clickable "Save" gives "<Save>", and any other text is kept as it is.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            String text = ((TextView) view).getText().toString();
            if (view instanceof CompoundButton) {
                text = (((CompoundButton) view).isChecked() ? "[x] " : "[ ] ") + text;
            } else if (view.isClickable() && view.isEnabled()) {
                text = "<" + text + ">";
            }
            lines.add(text);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), lines);
            }
        }
    }

    /** Starts the stand-ins' state again from their seed. */
    public static void resetStandIns() throws IOException {
        standIn("reset", "POST");
    }

    /** While on, the backend answers 503, as a gateway does when the server is down. */
    public static void outage(boolean on) throws IOException {
        standIn("outage?on=" + on, "POST");
    }

    /** The TV box's own menu removing a phone's pairing. */
    public static void removeFromBox(String phone) throws IOException {
        // The phone id goes into the query unescaped, so it must need no URL encoding.
        standIn("tv/unpair?phone=" + phone, "POST");
    }

    /** What the TV box was told to play, oldest first. */
    public static JsonArray playedOnTv() throws IOException {
        return JsonParser.parseString(standIn("tv", "GET")).getAsJsonArray();
    }

    /** The stand-ins' whole state: accounts and boxes. */
    public static JsonObject standInState() throws IOException {
        return JsonParser.parseString(standIn("state", "GET")).getAsJsonObject();
    }

    private static String standIn(String what, String method) throws IOException {
        HttpURLConnection connection =
                (HttpURLConnection) new URL("https://service.example/stand-in/" + what).openConnection();
        connection.setRequestMethod(method);
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
