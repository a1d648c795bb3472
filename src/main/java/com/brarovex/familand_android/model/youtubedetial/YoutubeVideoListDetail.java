/*
 * Gson target for the answer's items array; items stays null when the answer has no items key.
 */
package com.brarovex.familand_android.model.youtubedetial;

/**
 * Gson model of a YouTube videos?part=contentDetails answer: {"items": [...]}.
 */
public class YoutubeVideoListDetail {
    private Items[] items;

    public Items[] getItems() {
        return items;
    }
}
