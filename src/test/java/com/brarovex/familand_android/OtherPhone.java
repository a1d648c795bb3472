/*
 * Plays a second parent's phone that talks to the backend over plain HttpURLConnection, outside
 * the app. Each call is a signed JSON POST that returns the parsed JSON answer. pair must run
 * before createChannel, since the channel is created under this phone's id on the shared box.
 */
package com.brarovex.familand_android;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/** Another parent's phone, paired with the same box, calling the backend itself. */
public final class OtherPhone {

    static final String ID = "other-phone_familand";

    private OtherPhone() {
    }

    static void pair() throws Exception {
        // Registers as account type 1, then pairs with the same code as the test phone, so both
        // share the box.
        post("registerAnAccount", "{\"uuid\":\"" + ID + "\",\"nickname\":\"Dad\",\"type\":1}");
        post("pairWithDevice", "{\"my_uuid\":\"" + ID + "\",\"pairing_code\":\"" + AppTest.PAIRING_CODE + "\"}");
    }

    /** Makes a plain custom channel on the box, as the other phone's app does. */
    static void createChannel(int no, String name) throws Exception {
        // The JSON is built by concatenation, so names must not contain quotes or backslashes.
        post("createCustomizedChannel", "{\"my_uuid\":\"" + ID + "\",\"device_uuid\":\"" + AppTest.BOX
                + "\",\"channel_no\":\"" + no + "\",\"channel_type\":\"1\",\"name\":\"" + name + "\",\"description\":\"\"}");
    }

    /** Posts a signed request, as the app does; gives the answer. */
    static JsonObject post(String api, String body) throws Exception {
        HttpURLConnection connection =
                (HttpURLConnection) new URL("https://service.example/api/v1/" + api).openConnection();
        // Seconds since the epoch. The same string is sent as Signature-Time and is what the HMAC
        // signs.
        String time = String.valueOf(System.currentTimeMillis() / 1000);
        Mac mac = Mac.getInstance("HmacSHA1");
        // HMAC-SHA1 keyed with a fixed string, applied to the time string; the result is sent
        // Base64-encoded.
        mac.init(new SecretKeySpec("YOUR_VIDEO_API_SECRET".getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        connection.setRequestProperty("Signature-Time", time);
        connection.setRequestProperty("Signature",
                Base64.getEncoder().encodeToString(mac.doFinal(time.getBytes(StandardCharsets.UTF_8))));
        // Writing the body sends the request; the answer is read afterwards.
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getInputStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            // HttpURLConnection throws on error statuses, so the API name and status code are
            // added to the exception.
            throw new IOException(api + " answered " + connection.getResponseCode(), e);
        }
    }
}
