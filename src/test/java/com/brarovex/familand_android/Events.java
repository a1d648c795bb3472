/*
 * Collects every MessageEvent posted on the default EventBus between listen and stop. Tests use it
 * to wait for a named message, count how often it came, or clear the log between steps. Posts can
 * arrive on threads other than the test's, so the log is a CopyOnWriteArrayList: loops read a
 * snapshot and never meet a concurrent change.
 */
package com.brarovex.familand_android;

import com.brarovex.familand_android.eventbus.MessageEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Listens on the app's EventBus, as its screens do, and keeps what was posted. */
public final class Events {

    private final List<MessageEvent> mEvents = new CopyOnWriteArrayList<>();

    public static Events listen() {
        Events events = new Events();
        // Every listen needs a matching stop; AppTest's teardown calls it.
        EventBus.getDefault().register(events);
        return events;
    }

    @Subscribe
    public void onEvent(MessageEvent event) {
        mEvents.add(event);
    }

    /** Waits until an event of that name is posted; gives the first one. */
    public MessageEvent await(String name) throws InterruptedException {
        // The wait's label carries the names seen so far.
        Phone.until(name + " in " + names(), () -> find(name) != null);
        // Returns the earliest match in posting order, so an old event of the same name wins
        // unless the log is cleared first.
        return find(name);
    }

    public MessageEvent find(String name) {
        for (MessageEvent event : mEvents) {
            if (event.getMessageEvent().equals(name)) {
                return event;
            }
        }
        return null;
    }

    /**
     * Counts exact name matches; zero when none were posted.
     */
    public int count(String name) {
        int count = 0;
        for (MessageEvent event : mEvents) {
            if (event.getMessageEvent().equals(name)) {
                count++;
            }
        }
        return count;
    }

    public void clear() {
        mEvents.clear();
    }

    public void stop() {
        EventBus.getDefault().unregister(this);
    }

    @Override
    public String toString() {
        return "events: " + names();
    }

    private String names() {
        StringBuilder names = new StringBuilder();
        for (MessageEvent event : mEvents) {
            names.append(event.getMessageEvent()).append(' ');
        }
        return names.toString();
    }
}
