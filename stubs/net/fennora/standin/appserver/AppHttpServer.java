// Stand-in for the app's HTTP server (not reachable from here): a small HTTP/1.1 server on
// 127.0.0.1 that answers the app's signed api calls ("/<version>/<api>.json", body {"context": {...}},
// optionally Base64) with {"code": 0 | error, "context": ...}, from what it stores and what it is
// sent (apis it does not know go on to fallbackUrl, e.g. the sign-in server), and serves stored files (OTA packages, updates) under "/files/<name>" with Range support.
// Pay answers unpaid and untried, a trial apply is refused, and every activation is refused.
package net.fennora.standin.appserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AppHttpServer {
    /** The error code of a refused activation or trial. */
    public static final int REFUSED = 4003;

    /** One api: the request's context and headers in, the answer's context out (or an ApiError). */
    public interface Api {
        Object answer(JSONObject context, Map<String, String> headers) throws Exception;
    }

    public static class ApiError extends Exception {
        public final int code;

        public ApiError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private final Map<String, Api> apis = new ConcurrentHashMap<>();
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    /** Everything the app sent, per api, in order. */
    public final Map<String, List<JSONObject>> received = new ConcurrentHashMap<>();
    /** phone -> SMS code sent to it. */
    public final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    /** token -> user (phone, nick_name, avatar, ...). */
    public final Map<String, JSONObject> users = new ConcurrentHashMap<>();
    public final List<JSONObject> otaPackages = new ArrayList<>();
    public final List<JSONObject> news = new ArrayList<>();
    /** The voice packs offered (name, download_url, audition_url). */
    public final List<JSONObject> voicePackets = new java.util.concurrent.CopyOnWriteArrayList<>();
    /** The user's trips, as the foot marks list them (navi_code, start_name, end_name, mileage, points...). */
    public final List<JSONObject> footMarks = new java.util.concurrent.CopyOnWriteArrayList<>();
    /** The app's newest version ({version_code, version_name, file_url, file_sum...}); null when none. */
    public volatile JSONObject clientVersion;
    /** The channel's customisation (switches, components, background_pic...); null when it has none. */
    public volatile JSONObject customMade;
    private ServerSocket server;
    private int counter;
    /** Base URL of a server that answers the apis this one does not know (e.g. the sign-in one). */
    public volatile String fallbackUrl;

    public AppHttpServer() {
        registerDefaults();
    }

    public int start() throws IOException {
        server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        Thread thread = new Thread(this::serve, "AppHttpServer");
        thread.setDaemon(true);
        thread.start();
        return server.getLocalPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getLocalPort();
    }

    public void stop() throws IOException {
        if (server != null) {
            server.close();
        }
    }

    public void register(String apiName, Api api) {
        apis.put(apiName, api);
    }

    /** Stores a file for download; returns its URL. */
    public String putFile(String name, byte[] data) {
        files.put(name, data);
        return baseUrl() + "/files/" + name;
    }

    public static String md5(byte[] data) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    private void serve() {
        while (!server.isClosed()) {
            try {
                Socket socket = server.accept();
                new Thread(() -> handle(socket), "AppHttpServer-conn").start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) >= 0 && c != '\n') {
            if (c != '\r') {
                line.write(c);
            }
        }
        return c < 0 && line.size() == 0 ? null : line.toString("UTF-8");
    }

    private void handle(Socket socket) {
        try (Socket s = socket; InputStream in = s.getInputStream(); OutputStream out = s.getOutputStream()) {
            String requestLine = readLine(in);
            if (requestLine == null) {
                return;
            }
            String[] parts = requestLine.split(" ");
            Map<String, String> headers = new HashMap<>();
            String line;
            while ((line = readLine(in)) != null && !line.isEmpty()) {
                int i = line.indexOf(':');
                if (i > 0) {
                    headers.put(line.substring(0, i).trim().toLowerCase(Locale.ROOT), line.substring(i + 1).trim());
                }
            }
            int length = Integer.parseInt(headers.getOrDefault("content-length", "0"));
            byte[] body = new byte[length];
            int read = 0;
            while (read < length) {
                int n = in.read(body, read, length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            String path = parts.length > 1 ? parts[1] : "/";
            String api = apiName(path);
            if (fallbackUrl != null && api != null && !apis.containsKey(api)) {
                forward(parts[0], path, headers, body, out);
            } else if (path.startsWith("/files/")) {
                serveFile(parts[0], path.substring(7), headers, out);
            } else {
                String json = answer(path, new String(body, StandardCharsets.UTF_8), headers).toString();
                respond(out, 200, "OK", "application/json", json.getBytes(StandardCharsets.UTF_8), null);
            }
        } catch (Exception ignored) {
            // a broken connection ends only that request
        }
    }

    /** Passes the request on to fallbackUrl as it came and its answer back as it goes. */
    private void forward(String method, String path, Map<String, String> headers, byte[] body, OutputStream out) throws IOException {
        java.net.HttpURLConnection conn = (java.net.HttpURLConnection) new java.net.URL(fallbackUrl + path).openConnection();
        conn.setRequestMethod(method);
        for (Map.Entry<String, String> header : headers.entrySet()) {
            if (!header.getKey().equals("content-length") && !header.getKey().equals("host")) {
                conn.setRequestProperty(header.getKey(), header.getValue());
            }
        }
        if (body.length > 0) {
            conn.setDoOutput(true);
            conn.getOutputStream().write(body);
        }
        int code = conn.getResponseCode();
        InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
        ByteArrayOutputStream answer = new ByteArrayOutputStream();
        if (in != null) {
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                answer.write(buf, 0, n);
            }
        }
        respond(out, code, "Forwarded", "application/json", answer.toByteArray(), null);
    }

    private void serveFile(String method, String name, Map<String, String> headers, OutputStream out) throws IOException {
        byte[] data = files.get(name);
        if (data == null) {
            respond(out, 404, "Not Found", "text/plain", new byte[0], null);
            return;
        }
        int from = 0;
        String range = headers.get("range");
        if (range != null && range.startsWith("bytes=")) {
            from = Integer.parseInt(range.substring(6, range.indexOf('-')));
        }
        byte[] part = java.util.Arrays.copyOfRange(data, Math.min(from, data.length), data.length);
        String contentRange = from > 0 ? "bytes " + from + "-" + (data.length - 1) + "/" + data.length : null;
        respond(out, from > 0 ? 206 : 200, from > 0 ? "Partial Content" : "OK", "application/octet-stream",
                "HEAD".equals(method) ? new byte[0] : part, contentRange, part.length);
    }

    private static void respond(OutputStream out, int code, String reason, String type, byte[] body, String contentRange) throws IOException {
        respond(out, code, reason, type, body, contentRange, body.length);
    }

    private static void respond(OutputStream out, int code, String reason, String type, byte[] body, String contentRange, int length) throws IOException {
        StringBuilder head = new StringBuilder("HTTP/1.1 " + code + " " + reason + "\r\n")
                .append("Content-Type: ").append(type).append("\r\n")
                .append("Content-Length: ").append(length).append("\r\n")
                .append("Connection: close\r\n");
        if (contentRange != null) {
            head.append("Content-Range: ").append(contentRange).append("\r\n");
        }
        out.write(head.append("\r\n").toString().getBytes(StandardCharsets.UTF_8));
        out.write(body);
        out.flush();
    }

    /** The body is the JSON {"context": {...}}, or that JSON in Base64. */
    static JSONObject parseContext(String body) {
        String text = body.trim();
        if (!text.startsWith("{")) {
            try {
                text = new String(Base64.getDecoder().decode(text), StandardCharsets.UTF_8);
            } catch (IllegalArgumentException e) {
                return new JSONObject();
            }
        }
        try {
            JSONObject json = new JSONObject(text);
            JSONObject context = json.optJSONObject("context");
            return context != null ? context : json;
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    /** "/v3.3.3/cms/list.json" names the api "cms/list"; null for other paths. */
    static String apiName(String path) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("^/v[0-9.]+/(.+)\\.json$").matcher(path);
        return m.matches() ? m.group(1) : null;
    }

    JSONObject answer(String path, String body, Map<String, String> headers) {
        String apiName = String.valueOf(apiName(path));
        JSONObject context = parseContext(body);
        received.computeIfAbsent(apiName, k -> new ArrayList<>()).add(context);
        JSONObject result = new JSONObject();
        try {
            Api api = apis.get(apiName);
            if (api == null) {
                throw new ApiError(404, "no api " + apiName);
            }
            Object answer = api.answer(context, headers);
            result.put("code", 0);
            result.put("message", "ok");
            result.put("context", answer == null ? new JSONObject() : answer);
        } catch (ApiError e) {
            put(result, "code", e.code);
            put(result, "message", e.getMessage());
        } catch (Exception e) {
            put(result, "code", 500);
            put(result, "message", String.valueOf(e.getMessage()));
        }
        return result;
    }

    private static void put(JSONObject json, String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException ignored) {
            // keys are plain strings
        }
    }

    private JSONObject user(Map<String, String> headers) throws ApiError {
        JSONObject user = users.get(headers.getOrDefault("x-token", ""));
        if (user == null) {
            throw new ApiError(401, "not logged in");
        }
        return user;
    }

    private synchronized String newId(String prefix) {
        return prefix + (++counter);
    }

    private void checkCode(String phone, String code) throws ApiError {
        if (code == null || !code.equals(smsCodes.remove(phone))) {
            throw new ApiError(3001, "wrong verification code");
        }
    }

    private void registerDefaults() {
        // SMS code: six digits derived from the phone and a counter, kept until used
        Api sms = (c, h) -> {
            String phone = c.optString("phone", c.optString("mobile"));
            if (phone.isEmpty()) {
                throw new ApiError(3000, "no phone");
            }
            String code = String.format(Locale.US, "%06d", Math.abs((phone + newId("s")).hashCode()) % 1000000);
            smsCodes.put(phone, code);
            return new JSONObject();
        };
        register("send-sms-password", sms);
        Api login = (c, h) -> {
            String phone = c.optString("phone", c.optString("mobile"));
            checkCode(phone, c.optString("code", c.optString("verify_code")));
            String token = newId("token-");
            JSONObject user = null;
            for (JSONObject u : users.values()) {
                if (phone.equals(u.optString("phone"))) {
                    user = u;
                }
            }
            if (user == null) {
                user = new JSONObject().put("user_id", newId("u")).put("phone", phone).put("nick_name", phone);
            }
            users.put(token, user);
            return new JSONObject().put("token", token).put("sign_in", "0").put("user_info", user);
        };
        register("login", login);
        register("logout", (c, h) -> {
            users.remove(h.getOrDefault("x-token", ""));
            return new JSONObject();
        });
        register("edit-user-info", (c, h) -> {
            JSONObject user = user(h);
            for (java.util.Iterator<String> it = c.keys(); it.hasNext(); ) {
                String key = it.next();
                user.put(key, c.get(key));
            }
            return new JSONObject().put("user_info", user);
        });
        register("bind-phone", (c, h) -> {
            JSONObject user = user(h);
            checkCode(c.optString("phone"), c.optString("code"));
            user.put("phone", c.optString("phone"));
            return new JSONObject().put("user_info", user);
        });
        register("log-off", (c, h) -> {
            JSONObject user = user(h);
            users.values().removeIf(u -> u == user);
            return new JSONObject();
        });
        // feedback: "config" lists the choices, "submit" keeps the feedback (in received)
        register("feedback", (c, h) -> "config".equals(c.optString("action_name"))
                ? new JSONObject().put("configs", new JSONObject().put("CATEGORY", new JSONArray().put("app").put("car"))
                .put("MODULE", new JSONArray().put("connection").put("navigation")).put("FREQ", new JSONArray().put("once").put("often")))
                : new JSONObject().put("feedback_id", newId("f")));
        // pro: never paid nor tried here; a trial apply is refused, so no days are left
        register("custom-made-2c-setting", (c, h) -> new JSONObject().put("customer_settings", new JSONObject()
                .put("is_paid", 0).put("is_trial", 0).put("switch_value", "1").put("ext_title", "")));
        register("custom-made-2c-apply", (c, h) -> {
            throw new ApiError(REFUSED, "trial refused: " + c.optString("hardware_id"));
        });
        register("custom-made-2c-trial", (c, h) -> new JSONObject().put("days", -1));
        register("pay-function", (c, h) -> new JSONObject().put("show_vip", 0));
        // activation: like the licence servers, this one refuses every activation, so none is active
        register("fennora-active", (c, h) -> {
            throw new ApiError(REFUSED, "activation refused: " + c.optString("phone"));
        });
        register("fennora-active-status", (c, h) -> {
            throw new ApiError(4004, "not activated: " + c.optString("phone"));
        });
        register("check-update", (c, h) -> clientVersion == null ? new JSONObject() : new JSONObject().put("client_version", clientVersion));
        register("oversea-custom-made-app", (c, h) -> {
            if (customMade == null) {
                throw new ApiError(4004, "no customisation");
            }
            return customMade;
        });
        register("ota-check", (c, h) -> new JSONObject().put("full_list", new JSONArray(otaPackages)).put("patch_list", new JSONArray()));
        // news of the message center, newest first by id; "hasNewCms" names those after the last one seen
        register("cms/list", (c, h) -> new JSONObject().put("list", new JSONArray(news)));
        register("cms/hasNewCms", (c, h) -> {
            JSONArray ids = new JSONArray();
            for (JSONObject item : news) {
                if (item.optLong("newsId") > c.optLong("lastNewsId")) {
                    ids.put(String.valueOf(item.optLong("newsId")));
                }
            }
            return new JSONObject().put("newsIds", ids);
        });
        register("voice-packets", (c, h) -> new JSONObject().put("list", new JSONArray(voicePackets)));
        register("foot-mark-delete", (c, h) -> {
            footMarks.removeIf(trip -> trip.optString("navi_code").equals(c.optString("navi_code")));
            return new JSONObject().put("navi_code", c.optString("navi_code"));
        });
        // foot marks: "show_list" sums the trips, "show_details" gives one trip's points
        register("foot-mark", (c, h) -> {
            if ("show_details".equals(c.optString("actions"))) {
                for (JSONObject trip : footMarks) {
                    if (trip.optString("navi_code").equals(c.optString("navi_code"))) {
                        return new JSONObject().put("navi_all_points", trip.optString("points"));
                    }
                }
                throw new ApiError(404, "no such trip");
            }
            double mileage = 0;
            java.util.Set<String> cities = new java.util.HashSet<>();
            for (JSONObject trip : footMarks) {
                mileage += trip.optDouble("mileage", 0);
                cities.add(trip.optString("end_name"));
            }
            return new JSONObject().put("total_num", footMarks.size()).put("rest_total_num", 0)
                    .put("over_cities", cities.size()).put("mileage", mileage).put("navi_history", new JSONArray(footMarks));
        });
    }

    /** Publishes a new app version for the self-update; forced is 1 when it must be installed. */
    public JSONObject publishUpdate(int versionCode, String versionName, byte[] apk, int forced) throws Exception {
        clientVersion = new JSONObject().put("version_code", versionCode).put("version_name", versionName)
                .put("file_url", putFile("update-" + versionCode + ".apk", apk)).put("file_sum", md5(apk))
                .put("change_log", "version " + versionName).put("forced", forced);
        return clientVersion;
    }

    /** Offers an OTA package for download; its MD5 and size come from the data. */
    public JSONObject addOtaPackage(String sid, int versionCode, byte[] data) throws Exception {
        String name = sid + "." + versionCode + ".bin";
        JSONObject pkg = new JSONObject()
                .put("name", sid)
                .put("downloadPkgName", name)
                .put("pkgPath", putFile(name, data))
                .put("pkgMd5", md5(data))
                .put("pkgSize", data.length)
                .put("icon", putFile(sid + ".icon", ("icon of " + sid).getBytes(StandardCharsets.UTF_8)))
                .put("versionCodeDesc", String.valueOf(versionCode));
        otaPackages.add(pkg);
        return pkg;
    }
}
