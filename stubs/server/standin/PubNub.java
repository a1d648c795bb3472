package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;
import java.util.function.Consumer;

/**
 * Stand-in for PubNub's network on its default origin, ps.pndsn.com: the REST calls that the Java
 * SDK makes for subscribe (a handshake with tt=0, then long polls from a timetoken), publish
 * (the message as URL-encoded JSON in the path) and leave. Every message published on a channel
 * goes to every subscriber of that channel; the TV box stand-in and the backend's notices use
 * the same channels in this process.
 */
final class PubNub {

    private static final long POLL_MILLIS = 30000;
    private static final int KEPT = 1000;

    private static final class Message {
        final long timetoken;
        final String channel;
        final JsonElement payload;
        final String publisher;

        Message(long timetoken, String channel, JsonElement payload, String publisher) {
            this.timetoken = timetoken;
            this.channel = channel;
            this.payload = payload;
            this.publisher = publisher;
        }
    }

    private final Deque<Message> mMessages = new ArrayDeque<>();
    private final List<String[]> mListenerChannels = new ArrayList<>();
    private final List<Consumer<JsonElement>> mListeners = new ArrayList<>();
    /** Timetokens count 100-nanosecond steps, as PubNub's do. */
    private long mTimetoken = System.currentTimeMillis() * 10000;

    synchronized void publish(String channel, JsonElement payload, String publisher) {
        // Each publish takes the previous timetoken plus one, so after start-up timetokens move
        // one step per message, not with the clock as PubNub's do.
        Message message = new Message(++mTimetoken, channel, payload, publisher);
        mMessages.addLast(message);
        if (mMessages.size() > KEPT) {
            mMessages.removeFirst();
        }
        for (int i = 0; i < mListeners.size(); i++) {
            if (Arrays.asList(mListenerChannels.get(i)).contains(channel)) {
                mListeners.get(i).accept(payload);
            }
        }
        notifyAll();
    }

    /** A subscriber in this process. */
    synchronized void listen(String channel, Consumer<JsonElement> listener) {
        mListenerChannels.add(new String[]{channel});
        mListeners.add(listener);
    }

    StandIns.Response handle(StandIns.Request request) throws InterruptedException {
        String[] parts = request.path.split("/");
        // The publish and subscribe keys in the path are never read, so any key is served; PubNub
        // refuses a key it does not know.
        if (request.path.startsWith("/v2/subscribe/") && parts.length >= 6) {
            return subscribe(decode(parts[4]).split(","), request.param("tt"));
        } else if (request.path.startsWith("/publish/") && parts.length >= 8) {
            String channel = decode(parts[5]);
            JsonElement payload = JsonParser.parseString(decode(parts[7]));
            publish(channel, payload, request.param("uuid"));
            JsonArray answer = new JsonArray();
            answer.add(1);
            answer.add("Sent");
            answer.add(String.valueOf(latest()));
            return new StandIns.Response(200, answer);
        } else if (request.path.startsWith("/v2/presence/")) {
            // Every presence path, heartbeat and here_now as well as leave, gets this same bare
            // OK. No occupancy is kept, and a leave sends no presence event, unlike PubNub.
            JsonObject answer = new JsonObject();
            answer.addProperty("status", 200);
            answer.addProperty("message", "OK");
            answer.addProperty("service", "Presence");
            if (request.path.endsWith("/leave")) {
                answer.addProperty("action", "leave");
            }
            return new StandIns.Response(200, answer);
        }
        return new StandIns.Response(404, StandIns.error("no such path " + request.path));
    }

    private synchronized long latest() {
        return mTimetoken;
    }

    /**
     * tt=0 answers at once with the current timetoken. From a timetoken, it answers the channels'
     * later messages as soon as there are some, or none after POLL_MILLIS.
     */
    private synchronized StandIns.Response subscribe(String[] channels, String from) throws InterruptedException {
        long since = from == null || from.equals("0") ? -1 : Long.parseLong(from);
        long end = System.currentTimeMillis() + POLL_MILLIS;
        JsonArray found = new JsonArray();
        while (since >= 0) {
            for (Message message : mMessages) {
                if (message.timetoken > since && Arrays.asList(channels).contains(message.channel)) {
                    found.add(envelope(message));
                }
            }
            long left = end - System.currentTimeMillis();
            if (found.size() > 0 || left <= 0) {
                break;
            }
            wait(left);
        }
        JsonObject timetoken = new JsonObject();
        timetoken.addProperty("t", String.valueOf(mTimetoken));
        timetoken.addProperty("r", 1);
        JsonObject answer = new JsonObject();
        answer.add("t", timetoken);
        answer.add("m", found);
        return new StandIns.Response(200, answer);
    }

    private static JsonObject envelope(Message message) {
        JsonObject published = new JsonObject();
        published.addProperty("t", String.valueOf(message.timetoken));
        published.addProperty("r", 1);
        JsonObject item = new JsonObject();
        item.addProperty("a", "1");
        item.addProperty("f", 0);
        item.addProperty("i", message.publisher);
        item.add("p", published);
        // The k field is always the text sub-key here; PubNub puts the subscription's own key
        // there.
        item.addProperty("k", "sub-key");
        item.addProperty("c", message.channel);
        item.add("d", message.payload);
        return item;
    }

    /** Percent-decoding of a path segment, where "+" is itself. */
    private static String decode(String segment) {
        return URLDecoder.decode(segment.replace("+", "%2B"), StandardCharsets.UTF_8);
    }
}
