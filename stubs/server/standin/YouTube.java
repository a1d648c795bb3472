package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Stand-in for the YouTube Data API v3 on www.googleapis.com: playlistItems (a channel "UC…" has
 * its uploads list "UU…"; up to 50 a page, with page tokens and pageInfo.totalResults) and videos
 * (contentDetails with ISO 8601 durations). A key that the device keys do not hold is refused
 * with 403, as YouTube refuses a key over its quota. The backend serves the same data.
 */
final class YouTube {

    static final class Video {
        final String id;
        final String title;
        final String duration;
        final String channelId;

        Video(String id, String title, String duration, String channelId) {
            this.id = id;
            this.title = title;
            this.duration = duration;
            this.channelId = channelId;
        }

        String link() {
            return "https://www.youtube.com/watch?v=" + id;
        }

        String thumbnail(String size) {
            return "https://i.ytimg.com/vi/" + id + "/" + size + ".jpg";
        }
    }

    static final class Playlist {
        final String id;
        final String title;
        final String channelId;
        final List<Video> videos = new ArrayList<>();

        Playlist(String id, String title, String channelId) {
            this.id = id;
            this.title = title;
            this.channelId = channelId;
        }
    }

    /** Channel id to its title and user name. */
    private final Map<String, String[]> mChannels = new LinkedHashMap<>();
    private final Map<String, Playlist> mPlaylists = new LinkedHashMap<>();
    private final Map<String, Video> mVideos = new LinkedHashMap<>();
    private final Set<String> mKeys = new CopyOnWriteArraySet<>();

    YouTube(JsonObject seed) {
        for (JsonElement element : seed.getAsJsonArray("channels")) {
            JsonObject channel = element.getAsJsonObject();
            String id = channel.get("id").getAsString();
            String title = channel.get("title").getAsString();
            mChannels.put(id, new String[]{title, channel.get("user").getAsString()});
            Playlist uploads = new Playlist("UU" + id.substring(2), "Uploads from " + title, id);
            for (JsonElement item : channel.getAsJsonArray("uploads")) {
                JsonArray video = item.getAsJsonArray();
                Video v = new Video(video.get(0).getAsString(), video.get(1).getAsString(),
                        video.get(2).getAsString(), id);
                mVideos.put(v.id, v);
                uploads.videos.add(v);
            }
            mPlaylists.put(uploads.id, uploads);
        }
        for (JsonElement element : seed.getAsJsonArray("playlists")) {
            JsonObject list = element.getAsJsonObject();
            Playlist playlist = new Playlist(list.get("id").getAsString(), list.get("title").getAsString(),
                    list.get("channel").getAsString());
            for (JsonElement id : list.getAsJsonArray("videos")) {
                playlist.videos.add(mVideos.get(id.getAsString()));
            }
            mPlaylists.put(playlist.id, playlist);
        }
    }

    /** The keys that YouTube accepts: the keys that device/keys serves. */
    void acceptKeys(Collection<String> keys) {
        mKeys.addAll(keys);
    }

    Video video(String id) {
        return mVideos.get(id);
    }

    Playlist playlist(String id) {
        return mPlaylists.get(id);
    }

    String channelTitle(String channelId) {
        String[] channel = mChannels.get(channelId);
        return channel == null ? null : channel[0];
    }

    String channelByUser(String user) {
        for (Map.Entry<String, String[]> channel : mChannels.entrySet()) {
            if (channel.getValue()[1].equalsIgnoreCase(user)) {
                return channel.getKey();
            }
        }
        return null;
    }

    /** The uploads list of a channel "UC…", which holds its videos. */
    Playlist uploads(String channelId) {
        return channelId == null || !channelId.startsWith("UC") ? null : mPlaylists.get("UU" + channelId.substring(2));
    }

    StandIns.Response handle(StandIns.Request request) {
        // Any key not handed to acceptKeys, a missing one included, gets this 403 quota answer
        // with no errors list or reason. YouTube answers a key that is not valid with 400, not a
        // quota error.
        if (!mKeys.contains(String.valueOf(request.param("key")))) {
            JsonObject answer = StandIns.error("The request cannot be completed because you have exceeded your quota.");
            answer.getAsJsonObject("error").addProperty("code", 403);
            return new StandIns.Response(403, answer);
        }
        // Neither the part parameter nor the HTTP method is read. Every answer carries snippet and
        // contentDetails whatever part asks for, and a POST here lists items, where YouTube's POST
        // to playlistItems inserts one.
        if (request.path.equals("/youtube/v3/playlistItems")) {
            return playlistItems(request.param("playlistId"), request.param("pageToken"),
                    parse(request.param("maxResults"), 5));
        } else if (request.path.equals("/youtube/v3/videos")) {
            String ids = request.param("id");
            return videos(ids == null || ids.isEmpty() ? new ArrayList<>() : List.of(ids.split(",")));
        }
        return new StandIns.Response(404, StandIns.error("no such path " + request.path));
    }

    /** A page of a playlist; a page token "P<n>" starts at item n. */
    StandIns.Response playlistItems(String playlistId, String pageToken, int maxResults) {
        Playlist playlist = playlistId == null ? null : mPlaylists.get(playlistId);
        if (playlist == null) {
            return new StandIns.Response(404, StandIns.error("playlist not found: " + playlistId));
        }
        // maxResults 0 becomes 1 here, although YouTube accepts 0 and answers it with no items.
        int size = Math.max(1, Math.min(maxResults, 50));
        // A token not of the P<n> form starts at item 0, while YouTube refuses a page token it did
        // not issue.
        int start = pageToken != null && pageToken.startsWith("P") ? parse(pageToken.substring(1), 0) : 0;
        start = Math.max(0, Math.min(start, playlist.videos.size()));
        int end = Math.min(start + size, playlist.videos.size());
        JsonArray items = new JsonArray();
        for (int position = start; position < end; position++) {
            Video video = playlist.videos.get(position);
            JsonObject thumbnails = new JsonObject();
            for (String name : new String[]{"default", "medium", "high"}) {
                JsonObject thumbnail = new JsonObject();
                // Only three thumbnail sizes are given, and none has a width or height. YouTube's
                // snippet gives each size's width and height, and adds sizes such as standard and
                // maxres when the video has them.
                thumbnail.addProperty("url", video.thumbnail(name.equals("default") ? "default" : name.charAt(0) + "qdefault"));
                thumbnails.add(name, thumbnail);
            }
            JsonObject resourceId = new JsonObject();
            resourceId.addProperty("kind", "youtube#video");
            resourceId.addProperty("videoId", video.id);
            JsonObject snippet = new JsonObject();
            snippet.addProperty("channelId", playlist.channelId);
            snippet.addProperty("title", video.title);
            snippet.add("thumbnails", thumbnails);
            snippet.addProperty("channelTitle", channelTitle(playlist.channelId));
            snippet.addProperty("playlistId", playlist.id);
            snippet.addProperty("position", position);
            snippet.add("resourceId", resourceId);
            JsonObject contentDetails = new JsonObject();
            contentDetails.addProperty("videoId", video.id);
            JsonObject item = new JsonObject();
            item.addProperty("kind", "youtube#playlistItem");
            item.addProperty("id", playlist.id + "." + position);
            item.add("snippet", snippet);
            item.add("contentDetails", contentDetails);
            items.add(item);
        }
        JsonObject pageInfo = new JsonObject();
        pageInfo.addProperty("totalResults", playlist.videos.size());
        pageInfo.addProperty("resultsPerPage", size);
        JsonObject answer = new JsonObject();
        answer.addProperty("kind", "youtube#playlistItemListResponse");
        if (end < playlist.videos.size()) {
            answer.addProperty("nextPageToken", "P" + end);
        }
        if (start > 0) {
            answer.addProperty("prevPageToken", "P" + Math.max(0, start - size));
        }
        answer.add("pageInfo", pageInfo);
        answer.add("items", items);
        return new StandIns.Response(200, answer);
    }

    StandIns.Response videos(List<String> ids) {
        JsonArray items = new JsonArray();
        for (String id : ids) {
            Video video = mVideos.get(id);
            if (video != null) {
                JsonObject contentDetails = new JsonObject();
                // contentDetails holds only the duration here; YouTube's also carries fields such
                // as definition and caption.
                contentDetails.addProperty("duration", video.duration);
                JsonObject item = new JsonObject();
                item.addProperty("kind", "youtube#video");
                item.addProperty("id", video.id);
                item.add("contentDetails", contentDetails);
                items.add(item);
            }
        }
        JsonObject pageInfo = new JsonObject();
        pageInfo.addProperty("totalResults", items.size());
        pageInfo.addProperty("resultsPerPage", items.size());
        JsonObject answer = new JsonObject();
        answer.addProperty("kind", "youtube#videoListResponse");
        answer.add("pageInfo", pageInfo);
        answer.add("items", items);
        return new StandIns.Response(200, answer);
    }

    private static int parse(String text, int fallback) {
        try {
            return text == null ? fallback : Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
