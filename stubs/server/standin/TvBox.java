package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Stand-in for the TV box: it subscribes to its own PubNub channel (its uuid) and, for each
 * playVideo packet it receives, prints what it was told to play, as its screen would show it.
 */
final class TvBox {

    private final JsonArray mPlayed = new JsonArray();

    TvBox(PubNub pubNub, String uuid) {
        pubNub.listen(uuid, this::onPacket);
    }

    private synchronized void onPacket(JsonElement packet) {
        if (!packet.isJsonObject() || !"playVideo".equals(text(packet.getAsJsonObject(), "action"))) {
            return;
        }
        JsonObject play = packet.getAsJsonObject();
        JsonArray videos = play.getAsJsonArray("video_list");
        JsonObject video = videos == null || videos.isEmpty() ? new JsonObject() : videos.get(0).getAsJsonObject();
        JsonObject shown = new JsonObject();
        shown.addProperty("channel_no", text(play, "channel_no"));
        shown.addProperty("channel_name", text(play, "channel_name"));
        shown.addProperty("video_id", text(video, "video_id"));
        shown.addProperty("name", text(video, "name"));
        shown.addProperty("seconds_long", text(video, "seconds_long"));
        mPlayed.add(shown);
        System.out.println("[TV box] playing channel " + text(play, "channel_no") + " \"" + text(play, "channel_name")
                + "\": video " + text(video, "video_id") + " \"" + text(video, "name") + "\" ("
                + text(video, "seconds_long") + ")");
    }

    /** What the box was told to play, oldest first. */
    synchronized JsonArray played() {
        return mPlayed.deepCopy();
    }

    synchronized void clear() {
        while (!mPlayed.isEmpty()) {
            mPlayed.remove(0);
        }
    }

    private static String text(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }
}
