/*
 * Gson fills these fields by name from each item of a YouTube videos answer; with no setters they
 * are read-only, and contentDetails stays null when the answer leaves that part out.
 */
package com.brarovex.familand_android.model.youtubedetial;

/**
 * One video of a YouTube videos answer: its id and, in contentDetails, its ISO 8601 duration.
 */
public class Items {
    private String id;
    private ContentDetails contentDetails;

    public String getId() {
        return id;
    }

    public ContentDetails getContentDetails() {
        return contentDetails;
    }

    public static class ContentDetails {
        private String duration;

        public String getDuration() {
            return duration;
        }
    }
}
