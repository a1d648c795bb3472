package com.brarovex.familand_android.utility;

/**
 * The YouTube Data API key, Base64 text that the YouTube requests decode on every call. It starts
 * as a placeholder that YouTube refuses; a refused key posts KEYS_QUOTA_NONE, and the screens then
 * put one of the device's keys (GET device/keys) here.
 */
public class Config {

    /** Base64 of "YOUR_YOUTUBE_API_KEY". */
    public static String YOUTUBE_API_KEY = "WU9VUl9ZT1VUVUJFX0FQSV9LRVk=";
}
