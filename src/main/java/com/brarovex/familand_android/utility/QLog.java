/*
 * Wraps Log.e; the three-argument form concatenates, so e(TAG, "code = ", 404) logs code = 404 and
 * a null value prints null.
 */
package com.brarovex.familand_android.utility;

import android.util.Log;

/**
 * Error logging: a message, or a label followed by the value it describes.
 */
public class QLog {

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Object value) {
        Log.e(tag, msg + value);
    }
}
