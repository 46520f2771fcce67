// Stand-in for the app's HTTP server (not available), on 127.0.0.1: the signed JSON API
// (POST /<version>/<api>.json with X-SIGN checked against X-TOKEN, the IMEI in X-DEVICE, the path
// and the second; sign-in, user-info, the twin space's white-app-list and the car link's project-connect-config), the SDK dispatcher (POST /sdk/distribution/get) and the SDK config files
// (GET /sdk-config/<name>.json). It keeps users' sign-in state, registered SDK keys and config
// files, and answers from those and from what was sent. As the key server it refuses: every SDK key
// it knows is answered as expired.
package net.fennora.server;

import android.util.Base64;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppServer {
    public static final int CODE_SIGN_ERROR = 9001;
    public static final int CODE_UNKNOWN_API = 9404;
    private static final Pattern API_PATH = Pattern.compile("/v[0-9.]+/(.+)\\.json");
    private static final Pattern CONFIG_PATH = Pattern.compile("/sdk-config/(.+)\\.json");

    private final HttpServer server;
    private final Map<String, JSONObject> users = new HashMap<>();
    private final Map<String, JSONObject> sdkKeys = new HashMap<>();
    private final Map<String, String> configs = new HashMap<>();
    private final Map<String, Integer> connectConfigs = new HashMap<>();
    public volatile String lastSign;
    private JSONObject appLists;

    public AppServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * Registers an SDK key with the dispatcher answer it gets (flavors, channels, parameters...); the
     * answer always says the key expired (isExpired 1).
     */
    public synchronized void putSdkKey(String key, JSONObject dispatch) {
        sdkKeys.put(key, dispatch);
    }

    /** Publishes the twin space's app lists (app_config_open, appList, blackAppList) that white-app-list answers. */
    public synchronized void putAppLists(JSONObject lists) {
        appLists = lists;
    }

    /**
     * Sets what project-connect-config answers for a channel: 0 allows it, 3043 refuses it; a channel
     * with nothing set gets 3042 (the app's defaults decide).
     */
    public synchronized void putConnectConfig(String channel, int code) {
        connectConfigs.put(channel, code);
    }

    /** Publishes a config file under /sdk-config/<name>.json. */
    public synchronized void putConfig(String name, String json) {
        configs.put(name, json);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = read(exchange.getRequestBody());
        int status = 200;
        String out;
        try {
            synchronized (this) {
                Matcher config = CONFIG_PATH.matcher(path);
                if ("GET".equals(exchange.getRequestMethod()) && config.matches()) {
                    out = configs.get(config.group(1));
                    if (out == null) {
                        status = 404;
                        out = "";
                    }
                } else if ("/sdk/distribution/get".equals(path)) {
                    out = dispatch(new JSONObject(body)).toString();
                } else {
                    out = api(exchange, path, body).toString();
                }
            }
        } catch (Exception e) {
            out = error(-999, String.valueOf(e)).toString();
        }
        byte[] bytes = out.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(bytes);
        }
    }

    private JSONObject dispatch(JSONObject request) throws JSONException {
        JSONObject context = request.optJSONObject("context");
        String key = context == null ? "" : context.optString("key");
        JSONObject answer = sdkKeys.get(key);
        if (answer == null) {
            return error(-1, "unknown key");
        }
        if (!answer.has("parameters")) {
            answer.put("parameters", new JSONArray());
        }
        return ok(new JSONObject(answer.toString()).put("isExpired", 1));
    }

    private JSONObject api(HttpExchange exchange, String path, String body) throws Exception {
        Matcher m = API_PATH.matcher(path);
        if (!m.matches()) {
            return error(CODE_UNKNOWN_API, "unknown path " + path);
        }
        String token = header(exchange, "X-TOKEN");
        String sign = header(exchange, "X-SIGN");
        lastSign = sign;
        JSONObject device = new JSONObject(decode(header(exchange, "X-DEVICE")));
        int comma = sign.lastIndexOf(',');
        String sec = comma < 0 ? "" : sign.substring(comma + 1);
        String expected = md5(token + device.optString("imei") + "abc123" + path + sec) + "," + sec;
        if (!expected.equals(sign)) {
            return error(CODE_SIGN_ERROR, "sign error");
        }
        String text = body.trim().startsWith("{") ? body : decode(body);
        JSONObject context = new JSONObject(text.isEmpty() ? "{}" : text).optJSONObject("context");
        if (context == null) {
            context = new JSONObject();
        }
        String userId = header(exchange, "X-USERID");
        JSONObject user = users.get(userId);
        if (user == null) {
            user = new JSONObject().put("user_id", userId).put("sign_in", "0").put("credits", 0)
                    .put("experience", 0).put("level", 1).put("total_distance", "0");
            users.put(userId, user);
        }
        switch (m.group(1)) {
            case "sign-in":
                if (!"signIn".equals(context.optString("actions"))) {
                    return error(-18, "bad actions");
                }
                if (!"1".equals(user.optString("sign_in"))) {
                    user.put("sign_in", "1").put("credits", user.optInt("credits") + 5)
                            .put("experience", user.optInt("experience") + 10);
                }
                return ok(userAnswer(user));
            case "user-info":
                return ok(userAnswer(user));
            case "project-connect-config": {
                Integer code = connectConfigs.get(context.optString("channel_code"));
                if (code == null) {
                    return error(3042, "no config for the channel");
                }
                return code == 0 ? ok(context) : error(code, "refused for the channel");
            }
            case "white-app-list":
                return appLists == null ? error(-1, "no app lists") : ok(appLists);
            default:
                return error(CODE_UNKNOWN_API, "unknown api " + m.group(1));
        }
    }

    private static JSONObject userAnswer(JSONObject user) throws JSONException {
        JSONObject after = new JSONObject().put("credits", user.optInt("credits"))
                .put("experience", user.optInt("experience")).put("level", user.optInt("level"));
        return new JSONObject().put("sign_in", user.optString("sign_in"))
                .put("user_info", new JSONObject().put("user_id", user.optString("user_id"))
                        .put("total_distance", user.optString("total_distance")))
                .put("user_reward_info", new JSONObject().put("after", after));
    }

    private static JSONObject ok(JSONObject context) throws JSONException {
        return new JSONObject().put("code", 0).put("message", "OK").put("context", context);
    }

    private static JSONObject error(int code, String message) {
        try {
            return new JSONObject().put("code", code).put("message", message);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String header(HttpExchange exchange, String name) {
        String value = exchange.getRequestHeaders().getFirst(name);
        return value == null ? "" : value;
    }

    private static String decode(String base64) {
        return base64.isEmpty() ? "" : new String(Base64.decode(base64, Base64.NO_WRAP), StandardCharsets.UTF_8);
    }

    private static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        StringBuilder sb = new StringBuilder();
        for (byte b : digest) {
            sb.append(String.format(Locale.US, "%02X", b));
        }
        return sb.toString();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }
}
