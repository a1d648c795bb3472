package standin;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the servers the app talks to, in one process: one HTTPS server on 127.0.0.1:443
 * (the app's own URLs stay; a hosts file maps their names here) that serves, by Host:
 * service.example (the app's backend, Backend), terms.example (the privacy agreement),
 * www.googleapis.com (the YouTube Data API, YouTube), ps.pndsn.com (PubNub's network, PubNub),
 * with the TV box (TvBox) listening on its channel. State is kept in memory, starting from
 * seed.json. Arguments: the seed file and the PKCS12 key store that stubs/start.sh made.
 * For the tests, https://service.example/stand-in/state answers the whole state,
 * /stand-in/reset starts it again from the seed, /stand-in/outage?on=true|false has the
 * backend answer 503, as a gateway does while the server behind it is down, /stand-in/tv
 * answers what the TV box was told to play and /stand-in/tv/unpair?phone=… removes a phone's
 * pairing from the box's side.
 */
public final class StandIns {

    static final Gson GSON = new Gson();
    private static final String AGREEMENT_SECRET = "YOUR_AGREEMENT_API_SECRET";

    private final JsonObject mSeed;
    private final JsonObject mAgreement;
    private volatile YouTube mYouTube;
    private volatile Backend mBackend;
    private volatile boolean mOutage;
    private final PubNub mPubNub = new PubNub();
    private final TvBox mTvBox;

    StandIns(JsonObject seed) {
        mSeed = seed;
        mAgreement = seed.getAsJsonObject("agreement");
        mTvBox = new TvBox(mPubNub, seed.getAsJsonObject("box").get("uuid").getAsString());
        reset();
    }

    private synchronized void reset() {
        mOutage = false;
        mYouTube = new YouTube(mSeed.getAsJsonObject("youtube"));
        mBackend = new Backend(mSeed, mYouTube, mPubNub);
        mTvBox.clear();
    }

    public static void main(String[] args) throws Exception {
        JsonObject seed = JsonParser.parseReader(new FileReader(args[0])).getAsJsonObject();
        StandIns standIns = new StandIns(seed);

        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(args[1])) {
            keyStore.load(in, "stand-in".toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, "stand-in".toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(
                new InetSocketAddress("127.0.0.1", Integer.getInteger("standin.port", 443)), 100);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", standIns::handle);
        server.start();
        JsonObject box = seed.getAsJsonObject("box");
        System.out.println("[stand-ins] listening on 127.0.0.1:" + server.getAddress().getPort());
        System.out.println("[TV box] " + box.get("name").getAsString() + ": pairing code "
                + box.get("pairing_code").getAsString());
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            Request request = new Request(exchange);
            String host = request.host;
            Response response;
            if (host.equals("service.example") && request.path.equals("/stand-in/reset")) {
                reset();
                response = new Response(200, new JsonObject());
            } else if (host.equals("service.example") && request.path.equals("/stand-in/state")) {
                response = new Response(200, mBackend.state());
            } else if (host.equals("service.example") && request.path.equals("/stand-in/outage")) {
                mOutage = Boolean.parseBoolean(request.param("on"));
                response = new Response(200, new JsonObject());
            } else if (host.equals("service.example") && request.path.equals("/stand-in/tv")) {
                response = new Response(200, mTvBox.played());
            } else if (host.equals("service.example") && request.path.equals("/stand-in/tv/unpair")) {
                mBackend.removePhone(request.param("phone"));
                response = new Response(200, new JsonObject());
            } else if (host.equals("service.example") && mOutage) {
                response = new Response(503, error("service unavailable"));
            } else if (host.equals("service.example")) {
                response = mBackend.handle(request);
            } else if (host.equals("terms.example")) {
                response = agreement(request);
            } else if (host.equals("www.googleapis.com")) {
                response = mYouTube.handle(request);
            } else if (host.equals("ps.pndsn.com")) {
                response = mPubNub.handle(request);
            } else {
                response = new Response(404, error("no such host " + host));
            }
            send(exchange, response);
        } catch (RuntimeException | InterruptedException e) {
            e.printStackTrace();
            send(exchange, new Response(500, error(e.toString())));
        } finally {
            exchange.close();
        }
    }

    /**
     * POST agreement/version {project_no, version, language}: a version older than the latest
     * answers "has new version" with the latest one and its page.
     */
    private Response agreement(Request request) {
        if (!request.signedWith(AGREEMENT_SECRET)) {
            return new Response(401, error("bad signature"));
        }
        if (!request.path.equals("/api/v1/agreement/version")) {
            return new Response(404, error("no such path " + request.path));
        }
        int latest = mAgreement.get("latest_version").getAsInt();
        JsonObject answer = new JsonObject();
        if (request.bodyInt("version", 0) < latest) {
            answer.addProperty("result_code", Backend.HAS_NEW_VERSION);
            answer.addProperty("latest_version", String.valueOf(latest));
            answer.addProperty("agreement_url", mAgreement.get("agreement_url").getAsString());
        } else {
            answer.addProperty("result_code", Backend.SUCCESS);
        }
        return new Response(200, answer);
    }

    static JsonObject error(String message) {
        JsonObject error = new JsonObject();
        error.addProperty("message", message);
        JsonObject answer = new JsonObject();
        answer.add("error", error);
        return answer;
    }

    private static void send(HttpExchange exchange, Response response) throws IOException {
        byte[] bytes = GSON.toJson(response.body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(response.status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** One HTTP request: host, path, query (repeated keys kept in order), JSON body. */
    static final class Request {
        final String host;
        final String method;
        final String path;
        final Map<String, List<String>> query = new LinkedHashMap<>();
        final JsonObject body;
        private final HttpExchange mExchange;

        Request(HttpExchange exchange) throws IOException {
            mExchange = exchange;
            host = String.valueOf(exchange.getRequestHeaders().getFirst("Host")).replaceAll(":\\d+$", "");
            method = exchange.getRequestMethod();
            path = exchange.getRequestURI().getRawPath();
            String rawQuery = exchange.getRequestURI().getRawQuery();
            if (rawQuery != null) {
                for (String pair : rawQuery.split("&")) {
                    int eq = pair.indexOf('=');
                    String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
                    String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
                    query.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
                }
            }
            String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JsonElement parsed = text.isBlank() ? null : JsonParser.parseString(text);
            body = parsed != null && parsed.isJsonObject() ? parsed.getAsJsonObject() : new JsonObject();
        }

        String param(String key) {
            List<String> values = query.get(key);
            return values == null || values.isEmpty() ? null : values.get(0);
        }

        /** A body field as text; null when absent or JSON null. */
        String bodyString(String key) {
            JsonElement value = body.get(key);
            return value == null || value.isJsonNull() ? null : value.getAsString();
        }

        int bodyInt(String key, int fallback) {
            String value = bodyString(key);
            try {
                return value == null ? fallback : Integer.parseInt(value.trim());
            } catch (NumberFormatException e) {
                return fallback;
            }
        }

        /** Signature is Base64 of the HMAC-SHA1 of the Signature-Time text, keyed by the secret. */
        boolean signedWith(String secret) {
            String time = mExchange.getRequestHeaders().getFirst("Signature-Time");
            String signature = mExchange.getRequestHeaders().getFirst("Signature");
            if (time == null || signature == null) {
                return false;
            }
            try {
                Mac mac = Mac.getInstance("HmacSHA1");
                mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
                String expected = Base64.getEncoder().encodeToString(
                        mac.doFinal(time.getBytes(StandardCharsets.UTF_8)));
                return expected.equals(signature.trim());
            } catch (Exception e) {
                return false;
            }
        }
    }

    static final class Response {
        final int status;
        final JsonElement body;

        Response(int status, JsonElement body) {
            this.status = status;
            this.body = body;
        }
    }
}
