package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

/**
 * Stand-in for Firebase Analytics, which no registry here serves: it has the two members the app
 * calls, and logEvent only writes the event to the log.
 */
public final class FirebaseAnalytics {

    private static final String TAG = "FirebaseAnalytics";
    private static FirebaseAnalytics sInstance;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new FirebaseAnalytics();
        }
        return sInstance;
    }

    /**
     * Event names and params are not checked here, unlike Firebase, which drops events with
     * invalid names.
     */
    public void logEvent(String name, Bundle params) {
        Log.i(TAG, name + (params == null ? "" : " " + params));
    }
}
