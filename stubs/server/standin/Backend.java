package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the app's backend, https://service.example/api/v1/: accounts (a phone's Android id),
 * their pairings with TV boxes, each box's custom channels and videos, official channel statuses,
 * settings and YouTube keys, all in memory from seed.json. POSTs take the JSON bodies that the
 * app's utility/api classes build and answer a result_code; the GETs answer without one. Each
 * change to what a box holds is published as a notice on the box's PubNub channel, named by the
 * request and carrying the phone that made it (my_uuid) and what changed (see PubNubCall).
 */
final class Backend {

    static final String SUCCESS = "00000";
    static final String HAS_NEW_VERSION = "00001";
    static final String IS_LATEST_CHANNEL_LIST = "00002";
    static final String NO_ACCOUNT = "05001";
    static final String WRONG_PAIRING_CODE = "05002";
    static final String NOT_PAIRED = "05003";
    static final String NO_CHANNEL = "05004";
    static final String CHANNEL_NUMBER_TAKEN = "05005";
    static final String ALREADY_REGISTERED = "05006";
    static final String NOT_ON_YOUTUBE = "05007";
    static final String MISSING_FIELD = "05008";
    static final String OVER_THE_LIMIT = "05009";

    private static final String SECRET = "YOUR_VIDEO_API_SECRET";
    private static final int FAVORITE = 1;
    private static final int MAX_CUSTOM_CHANNEL = 30;
    private static final int MAX_VIDEOS = 50;

    private static final class Account {
        String nickname = "";
        String bigHeadPhoto;
        /** Paired box uuid to the name this phone gives it. */
        final Map<String, String> pairings = new LinkedHashMap<>();
    }

    private static final class Video {
        final String id;
        final String link;
        final String youtubeId;
        final String name;
        final String thumbnail;
        final String duration;

        Video(String id, String link, String youtubeId, String name, String thumbnail, String duration) {
            this.id = id;
            this.link = link;
            this.youtubeId = youtubeId;
            this.name = name;
            this.thumbnail = thumbnail;
            this.duration = duration;
        }
    }

    private static final class Channel {
        int type = 1;
        String name;
        String description = "";
        String youtubeChannelId = "";
        String youtubePlaylistId = "";
        final List<Video> videos = new ArrayList<>();
    }

    private static final class Box {
        final String uuid;
        final String name;
        final int type;
        final String pairingCode;
        String countryCode;
        final List<String> youtubeKeys = new ArrayList<>();
        final Map<String, String> settings = new LinkedHashMap<>();
        final Map<String, String> statuses = new HashMap<>();
        final TreeMap<Integer, Channel> channels = new TreeMap<>();

        Box(JsonObject seed) {
            uuid = seed.get("uuid").getAsString();
            name = seed.get("name").getAsString();
            type = seed.get("type").getAsInt();
            pairingCode = seed.get("pairing_code").getAsString();
            countryCode = seed.get("country_code").getAsString();
            for (JsonElement key : seed.getAsJsonArray("youtube_keys")) {
                youtubeKeys.add(key.getAsString());
            }
            settings.put("vod_channel", "1");
            settings.put("limit_screen_time", "0");
            settings.put("rest_time", "0");
            settings.put("sort_by", "2");
            settings.put("auto_play", "1");
            settings.put("blue_light_mode", "0");
            Channel favorite = new Channel();
            favorite.name = "My Favorite";
            channels.put(FAVORITE, favorite);
        }
    }

    private final YouTube mYouTube;
    private final PubNub mPubNub;
    private final Map<String, Account> mAccounts = new HashMap<>();
    private final Map<String, Box> mBoxes = new LinkedHashMap<>();
    private final JsonObject mOfficial;
    private int mNextVideoId = 1;

    Backend(JsonObject seed, YouTube youTube, PubNub pubNub) {
        mYouTube = youTube;
        mPubNub = pubNub;
        mOfficial = seed.getAsJsonObject("official");
        Box box = new Box(seed.getAsJsonObject("box"));
        mBoxes.put(box.uuid, box);
        youTube.acceptKeys(box.youtubeKeys);
    }

    synchronized StandIns.Response handle(StandIns.Request request) {
        if (!request.signedWith(SECRET)) {
            return new StandIns.Response(401, StandIns.error("bad signature"));
        }
        String path = request.path.startsWith("/api/v1/") ? request.path.substring(8) : request.path;
        if (request.method.equals("GET")) {
            switch (path) {
                case "device/setting":
                    return deviceSetting(request.param("uuid"));
                case "device/keys":
                    return deviceKeys(request.param("uuid"));
                case "youtube/v3/playlistItems":
                    return mYouTube.playlistItems(request.param("playlistId"), request.param("pageToken"), 50);
                case "youtube/v3/videos":
                    return mYouTube.videos(request.query.getOrDefault("ids[]", Collections.emptyList()));
                default:
                    return new StandIns.Response(404, StandIns.error("no such path " + path));
            }
        }
        JsonObject answer = new JsonObject();
        String code = post(path, request, answer);
        if (code == null) {
            return new StandIns.Response(404, StandIns.error("no such path " + path));
        } else if (code.equals(SUCCESS)) {
            notice(path, request);
        }
        JsonObject body = new JsonObject();
        body.addProperty("result_code", code);
        for (Map.Entry<String, JsonElement> field : answer.entrySet()) {
            body.add(field.getKey(), field.getValue());
        }
        return new StandIns.Response(200, body);
    }

    /** Everything the backend holds, for the tests to read back. */
    synchronized JsonObject state() {
        JsonObject accounts = new JsonObject();
        mAccounts.forEach((id, account) -> {
            JsonObject item = new JsonObject();
            item.addProperty("nickname", account.nickname);
            item.addProperty("big_head_photo", account.bigHeadPhoto);
            item.add("pairings", StandIns.GSON.toJsonTree(account.pairings));
            accounts.add(id, item);
        });
        JsonObject boxes = new JsonObject();
        mBoxes.forEach((uuid, box) -> {
            JsonObject channels = new JsonObject();
            box.channels.forEach((no, channel) -> {
                JsonObject item = new JsonObject();
                item.addProperty("type", channel.type);
                item.addProperty("name", channel.name);
                item.addProperty("description", channel.description);
                item.addProperty("youtube_channel_id", channel.youtubeChannelId);
                item.addProperty("youtube_playlist_id", channel.youtubePlaylistId);
                JsonArray videos = new JsonArray();
                channel.videos.forEach(video -> videos.add(video.youtubeId));
                item.add("videos", videos);
                channels.add(String.valueOf(no), item);
            });
            JsonObject item = new JsonObject();
            item.addProperty("country_code", box.countryCode);
            item.add("settings", StandIns.GSON.toJsonTree(box.settings));
            item.add("statuses", StandIns.GSON.toJsonTree(box.statuses));
            item.add("channels", channels);
            boxes.add(uuid, item);
        });
        JsonObject state = new JsonObject();
        state.add("accounts", accounts);
        state.add("boxes", boxes);
        return state;
    }

    /** Runs one POST; gives its result code (null for an unknown path) and fills the answer. */
    private String post(String path, StandIns.Request r, JsonObject answer) {
        switch (path) {
            case "registerAnAccount":
                return register(r.bodyString("uuid"), r.bodyString("nickname"));
            case "getDeviceList":
                return deviceList(r.bodyString("uuid"), answer);
            case "pairWithDevice":
                return pair(r.bodyString("my_uuid"), r.bodyString("pairing_code"));
            case "unpairWithDevice":
                return unpair(r.bodyString("my_uuid"), r.bodyString("unlink_uuid"));
            case "modifyNickname":
                return modifyNickname(r.bodyString("my_uuid"), r.bodyString("my_nickname"),
                        r.bodyString("device_uuid"), r.bodyString("device_nickname"));
            case "setBigHeadPhoto": {
                Account account = mAccounts.get(r.bodyString("my_uuid"));
                if (account == null) {
                    return NO_ACCOUNT;
                }
                account.bigHeadPhoto = r.bodyString("big_head_photo");
                return SUCCESS;
            }
            case "getOfficialChannelList":
                return officialChannels(r.bodyString("uuid"), r.bodyString("country_code"),
                        r.bodyString("max_updated_at"), answer);
            case "device/channel/status":
                return channelStatus(r.bodyString("uuid"), r.body.getAsJsonArray("settings"));
            case "device/set":
                return setDevice(r);
            case "getCustomizedChannelList":
                return customChannels(r.bodyString("uuid"), answer);
            case "getVideoListByCustomizedChannel":
                return videoList(r.bodyString("uuid"), r.bodyInt("channel_no", -1),
                        r.bodyInt("sort_order", 2), answer);
            case "createCustomizedChannel":
                return createChannel(r);
            case "editCustomizedChannel":
                return editChannel(r);
            case "delCustomizedChannel": {
                Box box = pairedBox(r.bodyString("my_uuid"), r.bodyString("device_uuid"));
                int no = r.bodyInt("channel_no", -1);
                if (box == null) {
                    return NOT_PAIRED;
                } else if (no == FAVORITE || box.channels.remove(no) == null) {
                    return NO_CHANNEL;
                }
                return SUCCESS;
            }
            case "addVideoInCustomizedChannel":
                return addVideo(r, answer);
            case "delVideoInCustomizedChannel":
                return deleteVideos(r);
            default:
                return null;
        }
    }

    /** The notice of a change that a box's paired phones hear of on its channel. */
    private void notice(String path, StandIns.Request r) {
        JsonObject notice = new JsonObject();
        notice.addProperty("action", path);
        notice.addProperty("my_uuid", r.bodyString("my_uuid"));
        Box box = mBoxes.get(r.bodyString("device_uuid"));
        switch (path) {
            case "editCustomizedChannel":
                notice.addProperty("old_channel_no", r.bodyInt("old_channel_no", -1));
                notice.addProperty("channel_no", r.bodyInt("channel_no", r.bodyInt("old_channel_no", -1)));
                break;
            case "createCustomizedChannel":
            case "delCustomizedChannel":
            case "addVideoInCustomizedChannel":
            case "delVideoInCustomizedChannel":
                notice.addProperty("channel_no", r.bodyInt("channel_no", FAVORITE));
                break;
            case "device/set":
            case "device/channel/status":
                box = mBoxes.get(r.bodyString("uuid"));
                JsonObject settings = new JsonObject();
                box.settings.forEach(settings::addProperty);
                notice.add("settings", settings);
                notice.addProperty("country_code", box.countryCode);
                break;
            case "unpairWithDevice":
                box = mBoxes.get(r.bodyString("unlink_uuid"));
                notice.addProperty("unpaired_uuid", r.bodyString("my_uuid"));
                break;
            default:
                return;
        }
        mPubNub.publish(box.uuid, notice, "backend");
    }

    /** The box's own menu removing a phone's pairing; the phone hears of it on the channel. */
    synchronized void removePhone(String phone) {
        for (Box box : mBoxes.values()) {
            Account account = mAccounts.get(phone);
            if (account != null && account.pairings.remove(box.uuid) != null) {
                JsonObject notice = new JsonObject();
                notice.addProperty("action", "unpairWithDevice");
                notice.addProperty("unpaired_uuid", phone);
                mPubNub.publish(box.uuid, notice, box.uuid);
            }
        }
    }

    private String register(String uuid, String nickname) {
        if (isEmpty(uuid)) {
            return MISSING_FIELD;
        } else if (mAccounts.containsKey(uuid)) {
            return ALREADY_REGISTERED;
        }
        Account account = new Account();
        account.nickname = nickname == null ? "" : nickname;
        mAccounts.put(uuid, account);
        return SUCCESS;
    }

    private String deviceList(String uuid, JsonObject answer) {
        Account account = mAccounts.get(uuid);
        if (account == null) {
            return NO_ACCOUNT;
        }
        JsonArray devices = new JsonArray();
        for (Map.Entry<String, String> pairing : account.pairings.entrySet()) {
            Box box = mBoxes.get(pairing.getKey());
            JsonObject device = new JsonObject();
            device.addProperty("device_uuid", box.uuid);
            device.addProperty("device_name", pairing.getValue());
            device.addProperty("device_type", box.type);
            device.addProperty("device_country_code", box.countryCode);
            devices.add(device);
        }
        answer.addProperty("my_nickname", account.nickname);
        answer.addProperty("big_head_photo", account.bigHeadPhoto);
        answer.add("device_list", devices);
        return SUCCESS;
    }

    private String pair(String phone, String code) {
        Account account = mAccounts.get(phone);
        if (account == null) {
            return NO_ACCOUNT;
        }
        for (Box box : mBoxes.values()) {
            if (box.pairingCode.equalsIgnoreCase(String.valueOf(code))) {
                account.pairings.putIfAbsent(box.uuid, box.name);
                return SUCCESS;
            }
        }
        return WRONG_PAIRING_CODE;
    }

    private String unpair(String phone, String boxUuid) {
        Account account = mAccounts.get(phone);
        if (account == null || account.pairings.remove(boxUuid) == null) {
            return NOT_PAIRED;
        }
        return SUCCESS;
    }

    private String modifyNickname(String phone, String nickname, String boxUuid, String boxNickname) {
        Account account = mAccounts.get(phone);
        if (account == null) {
            return NO_ACCOUNT;
        } else if (boxUuid != null && !account.pairings.containsKey(boxUuid)) {
            return NOT_PAIRED;
        }
        if (nickname != null) {
            account.nickname = nickname;
        }
        if (boxUuid != null && boxNickname != null) {
            account.pairings.put(boxUuid, boxNickname);
        }
        return SUCCESS;
    }

    /** The box's official channels of a country; "is latest" with statuses only when up to date. */
    private String officialChannels(String boxUuid, String countryCode, String updatedAt, JsonObject answer) {
        Box box = mBoxes.get(boxUuid);
        if (box == null) {
            return NOT_PAIRED;
        }
        String current = mOfficial.get("updated_at").getAsString();
        boolean latest = current.equals(updatedAt);
        JsonArray list = new JsonArray();
        for (JsonElement element : mOfficial.getAsJsonArray("channels")) {
            JsonObject seed = element.getAsJsonObject();
            if (!seed.get("country_code").getAsString().equalsIgnoreCase(String.valueOf(countryCode))) {
                continue;
            }
            String no = seed.get("channel_no").getAsString();
            JsonObject channel = latest ? new JsonObject() : seed.deepCopy();
            channel.remove("country_code");
            channel.addProperty("channel_no", no);
            channel.addProperty("channel_status", box.statuses.getOrDefault(no, "1"));
            channel.addProperty("channel_thumbnail", officialThumbnail(seed));
            channel.addProperty("description", seed.get("description").getAsString());
            list.add(channel);
        }
        if (!latest) {
            answer.addProperty("max_updated_at", current);
        }
        answer.add("channel_list", list);
        return latest ? IS_LATEST_CHANNEL_LIST : SUCCESS;
    }

    private String officialThumbnail(JsonObject seed) {
        JsonArray playlists = seed.getAsJsonArray("youtube_playlist");
        YouTube.Playlist playlist = playlists.size() > 0 ? mYouTube.playlist(playlists.get(0).getAsString())
                : mYouTube.uploads(seed.get("youtube_channel_id").getAsString());
        return playlist == null || playlist.videos.isEmpty() ? "" : playlist.videos.get(0).thumbnail("hqdefault");
    }

    private String channelStatus(String boxUuid, JsonArray settings) {
        Box box = mBoxes.get(boxUuid);
        if (box == null) {
            return NOT_PAIRED;
        } else if (settings == null) {
            return MISSING_FIELD;
        }
        for (JsonElement element : settings) {
            JsonObject setting = element.getAsJsonObject();
            if (setting.has("channel_no")) {
                box.statuses.put(setting.get("channel_no").getAsString(), "1".equals(value(setting, "status")) ? "1" : "0");
            }
        }
        return SUCCESS;
    }

    /** device/set: only the fields sent change. */
    private String setDevice(StandIns.Request r) {
        Box box = mBoxes.get(r.bodyString("uuid"));
        if (box == null) {
            return NOT_PAIRED;
        }
        for (String key : box.settings.keySet()) {
            String value = r.bodyString(key);
            if (value != null) {
                box.settings.put(key, value);
            }
        }
        if (r.bodyString("country_code") != null) {
            box.countryCode = r.bodyString("country_code");
        }
        return SUCCESS;
    }

    private StandIns.Response deviceSetting(String boxUuid) {
        Box box = mBoxes.get(boxUuid);
        if (box == null) {
            return new StandIns.Response(404, StandIns.error("no such device " + boxUuid));
        }
        JsonObject settings = new JsonObject();
        box.settings.forEach(settings::addProperty);
        JsonObject answer = new JsonObject();
        answer.add("settings", settings);
        return new StandIns.Response(200, answer);
    }

    /** The YouTube keys of the box that the phone is paired with. */
    private StandIns.Response deviceKeys(String phone) {
        JsonArray keys = new JsonArray();
        Account account = mAccounts.get(phone);
        if (account != null) {
            for (String boxUuid : account.pairings.keySet()) {
                mBoxes.get(boxUuid).youtubeKeys.forEach(keys::add);
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("keys", keys);
        return new StandIns.Response(200, answer);
    }

    private String customChannels(String boxUuid, JsonObject answer) {
        Box box = mBoxes.get(boxUuid);
        if (box == null) {
            return NOT_PAIRED;
        }
        JsonArray list = new JsonArray();
        for (Map.Entry<Integer, Channel> entry : box.channels.entrySet()) {
            Channel channel = entry.getValue();
            JsonObject item = new JsonObject();
            item.addProperty("channel_no", entry.getKey());
            item.addProperty("channel_type", channel.type);
            item.addProperty("channel_name", channel.name);
            item.addProperty("channel_thumbnail", thumbnail(channel));
            item.addProperty("description", channel.description);
            item.addProperty("default", entry.getKey() == FAVORITE ? "Y" : "N");
            item.addProperty("youtube_channel_id", channel.youtubeChannelId);
            item.addProperty("youtube_playlist_id", channel.youtubePlaylistId);
            item.addProperty("total_video_count", channel.videos.size());
            JsonArray links = new JsonArray();
            channel.videos.forEach(video -> links.add(video.link));
            item.add("video_list", links);
            list.add(item);
        }
        answer.add("customize_channel_list", list);
        return SUCCESS;
    }

    private String thumbnail(Channel channel) {
        if (!channel.videos.isEmpty()) {
            return channel.videos.get(0).thumbnail;
        }
        YouTube.Playlist playlist = channel.type == 3 ? mYouTube.playlist(channel.youtubePlaylistId)
                : mYouTube.uploads(channel.youtubeChannelId);
        return playlist == null || playlist.videos.isEmpty() ? "" : playlist.videos.get(0).thumbnail("hqdefault");
    }

    /** sort_order 1: oldest first; otherwise newest first. */
    private String videoList(String boxUuid, int no, int sortOrder, JsonObject answer) {
        Box box = mBoxes.get(boxUuid);
        Channel channel = box == null ? null : box.channels.get(no);
        if (channel == null) {
            return box == null ? NOT_PAIRED : NO_CHANNEL;
        }
        List<Video> videos = new ArrayList<>(channel.videos);
        if (sortOrder != 1) {
            Collections.reverse(videos);
        }
        JsonArray list = new JsonArray();
        for (Video video : videos) {
            JsonObject item = new JsonObject();
            item.addProperty("id", video.id);
            item.addProperty("download_url", video.link);
            item.addProperty("name", video.name);
            item.addProperty("thumbnail", video.thumbnail);
            item.addProperty("seconds_long", video.duration);
            list.add(item);
        }
        answer.add("video_list", list);
        return SUCCESS;
    }

    /**
     * Type 1 is a plain list named by the phone; type 2 follows a YouTube channel (its link, or
     * the link of one of its videos) and type 3 a playlist, each named from YouTube's data.
     */
    private String createChannel(StandIns.Request r) {
        Box box = pairedBox(r.bodyString("my_uuid"), r.bodyString("device_uuid"));
        if (box == null) {
            return NOT_PAIRED;
        }
        int no = r.bodyInt("channel_no", -1);
        if (no <= FAVORITE || no > MAX_CUSTOM_CHANNEL || box.channels.containsKey(no)) {
            return CHANNEL_NUMBER_TAKEN;
        }
        Channel channel = new Channel();
        channel.type = r.bodyInt("channel_type", 1);
        channel.name = r.bodyString("name");
        channel.description = r.bodyString("description") == null ? "" : r.bodyString("description");
        String url = String.valueOf(r.bodyString("youtube_url"));
        if (channel.type == 2) {
            channel.youtubeChannelId = youTubeChannel(url);
            if (channel.youtubeChannelId == null) {
                return NOT_ON_YOUTUBE;
            }
            if (isEmpty(channel.name)) {
                channel.name = mYouTube.channelTitle(channel.youtubeChannelId);
            }
        } else if (channel.type == 3) {
            YouTube.Playlist playlist = mYouTube.playlist(match("[?&]list=([\\w-]+)", url));
            if (playlist == null) {
                return NOT_ON_YOUTUBE;
            }
            channel.youtubePlaylistId = playlist.id;
            if (isEmpty(channel.name)) {
                channel.name = playlist.title;
            }
        } else if (isEmpty(channel.name)) {
            return MISSING_FIELD;
        }
        box.channels.put(no, channel);
        return SUCCESS;
    }

    private String youTubeChannel(String url) {
        String id = match("/channel/(UC[\\w-]+)", url);
        if (id == null && match("/user/([\\w-]+)", url) != null) {
            id = mYouTube.channelByUser(match("/user/([\\w-]+)", url));
        } else if (id == null) {
            YouTube.Video video = mYouTube.video(match("[?&]v=([\\w-]+)", url));
            id = video == null ? null : video.channelId;
        }
        return id == null || mYouTube.uploads(id) == null ? null : id;
    }

    private String editChannel(StandIns.Request r) {
        Box box = pairedBox(r.bodyString("my_uuid"), r.bodyString("device_uuid"));
        if (box == null) {
            return NOT_PAIRED;
        }
        int oldNo = r.bodyInt("old_channel_no", -1);
        int no = r.bodyInt("channel_no", oldNo);
        Channel channel = box.channels.get(oldNo);
        if (channel == null) {
            return NO_CHANNEL;
        } else if (no != oldNo && (oldNo == FAVORITE || no <= FAVORITE || no > MAX_CUSTOM_CHANNEL
                || box.channels.containsKey(no))) {
            return CHANNEL_NUMBER_TAKEN;
        }
        if (!isEmpty(r.bodyString("name")) && oldNo != FAVORITE) {
            channel.name = r.bodyString("name");
        }
        if (r.bodyString("description") != null) {
            channel.description = r.bodyString("description");
        }
        box.channels.remove(oldNo);
        box.channels.put(no, channel);
        return SUCCESS;
    }

    /** Without a channel_no the video goes to My Favorite. A list holds at most 50 videos. */
    private String addVideo(StandIns.Request r, JsonObject answer) {
        Box box = pairedBox(r.bodyString("my_uuid"), r.bodyString("device_uuid"));
        if (box == null) {
            return NOT_PAIRED;
        }
        Channel channel = box.channels.get(r.bodyInt("channel_no", FAVORITE));
        if (channel == null || channel.type != 1) {
            return NO_CHANNEL;
        } else if (channel.videos.size() >= MAX_VIDEOS) {
            return OVER_THE_LIMIT;
        }
        String link = r.bodyString("video_link");
        String youtubeId = r.bodyString("youtube_video_id");
        if (isEmpty(youtubeId)) {
            youtubeId = match("[?&]v=([\\w-]+)", String.valueOf(link));
        }
        YouTube.Video found = mYouTube.video(youtubeId);
        if (found == null) {
            return NOT_ON_YOUTUBE;
        }
        Video video = new Video("v" + mNextVideoId++, found.link(), found.id, found.title,
                found.thumbnail("hqdefault"), found.duration);
        channel.videos.add(video);
        answer.addProperty("video_id", video.id);
        return SUCCESS;
    }

    private String deleteVideos(StandIns.Request r) {
        Box box = pairedBox(r.bodyString("my_uuid"), r.bodyString("device_uuid"));
        if (box == null) {
            return NOT_PAIRED;
        }
        Channel channel = box.channels.get(r.bodyInt("channel_no", -1));
        JsonArray list = r.body.getAsJsonArray("video_list");
        if (channel == null) {
            return NO_CHANNEL;
        } else if (list == null) {
            return MISSING_FIELD;
        }
        List<String> ids = new ArrayList<>();
        list.forEach(item -> ids.add(value(item.getAsJsonObject(), "video_id")));
        channel.videos.removeIf(video -> ids.contains(video.id));
        return SUCCESS;
    }

    private Box pairedBox(String phone, String boxUuid) {
        Account account = mAccounts.get(phone);
        return account != null && account.pairings.containsKey(boxUuid) ? mBoxes.get(boxUuid) : null;
    }

    private static String value(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static String match(String regex, String text) {
        Matcher matcher = Pattern.compile(regex).matcher(text);
        return matcher.find() ? matcher.group(1) : null;
    }

    private static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }
}
