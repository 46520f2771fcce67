// Stand-in for the Ximalaya open HTTP API (not served): a loopback HTTP server that checks the
// signature the app computes with the key and secret it is registered with, hands out and checks
// tokens, and serves the albums, tracks (free or paid, as stored), favourites, play history and
// radio stations (network, or by province code) that it stores, and each stored track's or
// station's audio (a tone of its duration as 8 kHz mono PCM WAV) at its play URL. A wrong
// signature answers 400 error_no 104, an unknown token 400 error_no 206.
package com.ximalaya.ting.android.opensdk.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class XmlyApiServer {
    private final String appKey;
    private final String appSecret;
    private HttpServer server;
    private final Set<String> accessTokens = ConcurrentHashMap.newKeySet();
    private final Set<String> refreshTokens = ConcurrentHashMap.newKeySet();
    private final Map<String, List<JsonObject>> albums = new LinkedHashMap<>();
    /** Radio stations by province code; network radios under "". */
    private final Map<String, List<JsonObject>> radios = new LinkedHashMap<>();
    private final Set<String> favourites = ConcurrentHashMap.newKeySet();
    private final List<JsonObject> playRecords = new ArrayList<>();
    public final List<String> paths = new ArrayList<>();

    public XmlyApiServer(String appKey, String appSecret) {
        this.appKey = appKey;
        this.appSecret = appSecret;
    }

    /**
     * Starts on 127.0.0.1 at a free port; returns "127.0.0.1:port" for the app's host setting.
     */
    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        return "127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
        }
    }

    /**
     * Signs a user in: returns the access token that the app stores, with refreshToken as its
     * refresh token.
     */
    public String login(String refreshToken) {
        String token = UUID.randomUUID().toString();
        accessTokens.add(token);
        refreshTokens.add(refreshToken);
        return token;
    }

    /** Stores a track of the album; a paid one (free false) is served as paid and not free, as stored. */
    public synchronized void addTrack(String albumId, long trackId, String title, int durationSecs, boolean free) {
        JsonObject track = new JsonObject();
        track.addProperty("id", trackId);
        track.addProperty("title", title);
        track.addProperty("duration", durationSecs);
        track.addProperty("album_id", Integer.parseInt(albumId));
        track.addProperty("is_free", free);
        track.addProperty("is_paid", !free);
        JsonObject playInfo = new JsonObject();
        playInfo.addProperty("play_64_url", "http://" + server.getAddress().getHostString() + ":"
                + server.getAddress().getPort() + "/audio/" + trackId + ".mp3");
        track.add("play_info", playInfo);
        List<JsonObject> tracks = albums.computeIfAbsent(albumId, k -> new ArrayList<>());
        track.addProperty("order_num", tracks.size());
        tracks.add(track);
    }

    /** Stores a station of the province areaCode ("" for a network radio) whose stream is a tone of seconds. */
    public synchronized void addRadio(String areaCode, long id, String name, int seconds) {
        JsonObject radio = new JsonObject();
        radio.addProperty("id", id);
        radio.addProperty("name", name);
        radio.addProperty("playing_program_name", name);
        radio.addProperty("large_cover_url", "");
        radio.addProperty("fm", "");
        radio.addProperty("play_count", 0);
        radio.addProperty("duration", seconds);
        JsonObject playUrl = new JsonObject();
        playUrl.addProperty("aac64", "http://" + server.getAddress().getHostString() + ":"
                + server.getAddress().getPort() + "/audio/" + id + ".mp3");
        radio.add("play_url", playUrl);
        radios.computeIfAbsent(areaCode, k -> new ArrayList<>()).add(radio);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String raw = "POST".equals(ex.getRequestMethod()) ? read(ex.getRequestBody()) : ex.getRequestURI().getRawQuery();
        Map<String, String> params = parse(raw);
        synchronized (this) {
            paths.add(path);
        }
        try {
            if (path.startsWith("/audio/")) {
                sendAudio(ex, path.substring("/audio/".length(), path.lastIndexOf('.')));
                return;
            }
            if (path.equals("/oauth2/refresh_token")) {
                if (!appKey.equals(params.get("client_id")) || !appSecret.equals(params.get("client_secret"))
                        || !refreshTokens.contains(params.get("refresh_token"))) {
                    error(ex, 206);
                    return;
                }
                JsonObject o = new JsonObject();
                o.addProperty("access_token", login(params.get("refresh_token")));
                o.addProperty("refresh_token", params.get("refresh_token"));
                o.addProperty("expires_in", 7200);
                send(ex, 200, o.toString());
                return;
            }
            if (!checkSig(params)) {
                error(ex, 104);
                return;
            }
            if (path.equals("/oauth2/secure_access_token")) {
                JsonObject o = new JsonObject();
                String token = UUID.randomUUID().toString();
                accessTokens.add(token);
                o.addProperty("access_token", token);
                o.addProperty("expires_in", 7200);
                send(ex, 200, o.toString());
                return;
            }
            if (!accessTokens.contains(params.get("access_token"))) {
                error(ex, 206);
                return;
            }
            switch (path) {
                case "/albums/browse": {
                    List<JsonObject> tracks;
                    synchronized (this) {
                        tracks = new ArrayList<>(albums.getOrDefault(params.get("id"), new ArrayList<>()));
                    }
                    int offset = Integer.parseInt(params.getOrDefault("offset", "0"));
                    int limit = Integer.parseInt(params.getOrDefault("limit", "20"));
                    JsonArray items = new JsonArray();
                    for (int i = offset; i < tracks.size() && i < offset + limit; i++) {
                        items.add(tracks.get(i));
                    }
                    JsonObject o = new JsonObject();
                    o.addProperty("total", tracks.size());
                    o.add("items", items);
                    send(ex, 200, o.toString());
                    return;
                }
                case "/browse/local-radios":
                case "/browse/network-radios": {
                    JsonArray items = new JsonArray();
                    synchronized (this) {
                        radios.getOrDefault(path.contains("local") ? params.get("area_code") : "", new ArrayList<>()).forEach(items::add);
                    }
                    JsonObject o = new JsonObject();
                    o.addProperty("total", items.size());
                    o.add("items", items);
                    send(ex, 200, o.toString());
                    return;
                }
                case "/favourite/add":
                    favourites.add(params.get("id"));
                    send(ex, 200, "{\"code\":200}");
                    return;
                case "/favourite/cancel":
                    favourites.remove(params.get("id"));
                    send(ex, 200, "{\"code\":200}");
                    return;
                case "/play-history":
                    synchronized (this) {
                        for (com.google.gson.JsonElement e : JsonParser.parseString(params.get("play_records")).getAsJsonArray()) {
                            playRecords.add(e.getAsJsonObject());
                        }
                    }
                    send(ex, 200, "{\"code\":200}");
                    return;
                default:
                    send(ex, 404, "{\"error_no\":404}");
            }
        } catch (RuntimeException e) {
            send(ex, 500, "{\"error_no\":500}");
        }
    }

    /**
     * The app's rule: the sorted parameters but sig as k=v joined by &, Base64, HMAC-SHA1 keyed
     * with the secret, MD5 in hex.
     */
    private boolean checkSig(Map<String, String> params) {
        String sig = params.get("sig");
        if (sig == null) {
            return false;
        }
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(params).entrySet()) {
            if (!e.getKey().equals("sig")) {
                sb.append('&').append(e.getKey()).append('=').append(e.getValue());
            }
        }
        try {
            byte[] base64 = Base64.getEncoder().encode(sb.substring(1).getBytes(StandardCharsets.UTF_8));
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(appSecret.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            byte[] md5 = MessageDigest.getInstance("MD5").digest(mac.doFinal(base64));
            StringBuilder hex = new StringBuilder();
            for (byte b : md5) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString().equalsIgnoreCase(sig);
        } catch (Exception e) {
            return false;
        }
    }

    private static Map<String, String> parse(String raw) {
        Map<String, String> map = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return map;
        }
        for (String pair : raw.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            map.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return map;
    }

    private static String read(InputStream in) throws IOException {
        return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }

    private static void error(HttpExchange ex, int errorNo) throws IOException {
        send(ex, 400, "{\"error_no\":" + errorNo + "}");
    }

    /**
     * The audio of a stored track or station: a tone as long as the track, as 8 kHz 16-bit mono WAV.
     */
    private void sendAudio(HttpExchange ex, String trackId) throws IOException {
        int seconds = -1;
        synchronized (this) {
            List<List<JsonObject>> all = new ArrayList<>(albums.values());
            all.addAll(radios.values());
            for (List<JsonObject> tracks : all) {
                for (JsonObject t : tracks) {
                    if (t.get("id").getAsString().equals(trackId)) {
                        seconds = t.get("duration").getAsInt();
                    }
                }
            }
        }
        if (seconds < 0) {
            send(ex, 404, "{\"error_no\":404}");
            return;
        }
        int rate = 8000;
        int samples = rate * seconds;
        java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(44 + samples * 2).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + samples * 2).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII))
                .putInt(16).putShort((short) 1).putShort((short) 1).putInt(rate).putInt(rate * 2).putShort((short) 2)
                .putShort((short) 16).put("data".getBytes(StandardCharsets.US_ASCII)).putInt(samples * 2);
        for (int i = 0; i < samples; i++) {
            b.putShort((short) (Math.sin(i / 10.0) * 8000));
        }
        ex.getResponseHeaders().add("Content-Type", "audio/wav");
        ex.sendResponseHeaders(200, b.capacity());
        try (java.io.OutputStream out = ex.getResponseBody()) {
            out.write(b.array());
        }
    }

    private static void send(HttpExchange ex, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().add("Content-Type", "application/json");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
