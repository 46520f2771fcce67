// Stand-in for the group-riding server (not available): HTTP /v1.0 user, room and roomInfo calls
// (AES bodies as the group SDK's interceptor sends them) and socket.io rooms through netty-socketio,
// both on 127.0.0.1. It keeps users, rooms, members and locations and answers from them.
package com.mideto.group.server;

import android.util.Base64;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class GroupServer {

    private static final Pattern PATH = Pattern.compile("/v1\\.0/(\\w+)/(\\w+)(?:/(\\d+))?\\.json");

    private final String aesKey;
    private HttpServer http;
    private SocketIOServer io;
    private int ioPort;

    private final Map<String, User> usersById = new HashMap<>();
    private final Map<String, User> usersByToken = new HashMap<>();
    private final Map<Long, Room> rooms = new LinkedHashMap<>();
    private final Map<java.util.UUID, User> socketUsers = new HashMap<>();
    private long nextUserId = 10001;
    private long nextRoomId = 100001;

    static class User {
        long userId;
        String nickName = "";
        String avatar = "";
        String token;
        long currentRoom;
        boolean sharing = true;
        JSONObject location;
        SocketIOClient socket;
    }

    static class Room {
        long roomId;
        String name;
        String joinType = "ALLIN";
        String joinPasswd = "";
        String dest;
        final Set<User> members = new LinkedHashSet<>();
    }

    public GroupServer(String aesKey) {
        this.aesKey = aesKey;
    }

    public synchronized GroupServer start() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::handle);
        http.start();
        try (ServerSocket s = new ServerSocket(0)) {
            ioPort = s.getLocalPort();
        }
        Configuration config = new Configuration();
        config.setHostname("127.0.0.1");
        config.setPort(ioPort);
        io = new SocketIOServer(config);
        io.addEventListener("join", Map.class, (client, data, ack) -> onJoin(client, new JSONObject(data)));
        io.addEventListener("location", Map.class, (client, data, ack) -> onLocation(client, new JSONObject(data)));
        io.addEventListener("getOnlineMembers", Map.class, (client, data, ack) -> onOnlineMembers(client, new JSONObject(data)));
        io.addDisconnectListener(this::onSocketDisconnect);
        io.start();
        return this;
    }

    public void stop() {
        if (io != null) {
            io.stop();
        }
        if (http != null) {
            http.stop(0);
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    // ---- HTTP ----

    private void handle(HttpExchange exchange) throws IOException {
        String body = read(exchange.getRequestBody());
        boolean encoded = !body.isEmpty() && !body.trim().startsWith("{");
        JSONObject reply;
        try {
            String plain = encoded ? aes(Cipher.DECRYPT_MODE, body) : body;
            JSONObject json = plain.isEmpty() ? new JSONObject() : new JSONObject(plain);
            Object ctx = json.opt("context");
            JSONObject context = ctx instanceof JSONObject ? (JSONObject) ctx : new JSONObject();
            Matcher m = PATH.matcher(exchange.getRequestURI().getPath());
            if (!m.matches()) {
                reply = error(-17, "unknown path");
            } else {
                long id = m.group(3) == null ? 0 : Long.parseLong(m.group(3));
                synchronized (this) {
                    reply = route(m.group(1) + "/" + m.group(2), id, context, exchange.getRequestHeaders().getFirst("X-TOKEN"));
                }
            }
        } catch (Exception e) {
            reply = error(-999, String.valueOf(e));
        }
        String out = reply.toString();
        if (encoded) {
            try {
                out = aes(Cipher.ENCRYPT_MODE, out);
            } catch (Exception e) {
                throw new IOException(e);
            }
        }
        byte[] bytes = out.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(bytes);
        }
    }

    private JSONObject route(String call, long id, JSONObject c, String token) throws JSONException {
        if (call.equals("user/login")) {
            return login(c);
        }
        User user = token == null ? null : usersByToken.get(token);
        if (user == null) {
            return error(1015, "token invalid");
        }
        Room room = rooms.get(id);
        switch (call) {
            case "user/logOut":
                usersByToken.remove(user.token);
                user.token = null;
                return ok(new JSONObject());
            case "user/getUserSetting": {
                // userId 0 (none given) asks for the caller's own settings
                long asked = c.optLong("userId");
                for (User u : usersById.values()) {
                    if (u.userId == asked) {
                        return ok(userJson(u));
                    }
                }
                return asked == 0 ? ok(userJson(user)) : error(-18, "no such user");
            }
            case "user/setUserSetting": {
                user.nickName = c.optString("nickName", user.nickName);
                user.avatar = c.optString("avatar", user.avatar);
                broadcast(rooms.get(c.optLong("roomId")), user, "userSettingChangedBcst", userJson(user));
                return ok(new JSONObject());
            }
            case "user/changeLocationSharing": {
                user.sharing = c.optInt("locationSharing") != 0;
                broadcast(rooms.get(c.optLong("roomId")), user,
                        user.sharing ? "openLocationSharingBcst" : "closeLocationSharingBcst",
                        new JSONObject().put("user", userJson(user)));
                return ok(new JSONObject());
            }
            case "room/list": {
                JSONArray list = new JSONArray();
                for (Room r : rooms.values()) {
                    if (r.members.contains(user)) {
                        list.put(roomJson(r));
                    }
                }
                return ok(new JSONObject().put("roomList", list));
            }
            case "room/create": {
                String type = c.optString("joinType", "ALLIN");
                String passwd = c.optString("joinPasswd");
                if (type.equals("PASSWD") && !validPassword(passwd)) {
                    return error(-107, "bad password format");
                }
                Room r = new Room();
                r.roomId = nextRoomId++;
                r.name = c.optString("name").isEmpty() ? "Group " + r.roomId : c.optString("name");
                r.joinType = type;
                r.joinPasswd = passwd;
                r.members.add(user);
                rooms.put(r.roomId, r);
                user.currentRoom = r.roomId;
                return ok(new JSONObject().put("room", roomJson(r)).put("wsConnParams", wsJson(user)));
            }
            default:
                break;
        }
        if (room == null) {
            return error(-5, "invalid room id");
        }
        switch (call) {
            case "room/join":
            case "room/prepareRoom": {
                if (!room.members.contains(user) && room.joinType.equals("PASSWD")) {
                    String passwd = c.optString("joinPasswd");
                    if (passwd.isEmpty()) {
                        return error(-106, "need room password");
                    }
                    if (!passwd.equals(room.joinPasswd)) {
                        return error(-109, "password is wrong");
                    }
                }
                room.members.add(user);
                user.currentRoom = room.roomId;
                JSONObject res = new JSONObject().put("room", roomJson(room));
                return ok(call.equals("room/join") ? res.put("wsConnParams", wsJson(user)) : res);
            }
            case "room/info":
                return ok(new JSONObject().put("room", roomJson(room)));
            default:
                break;
        }
        if (!room.members.contains(user)) {
            return error(-8, "not in the room");
        }
        switch (call) {
            case "room/leave":
                room.members.remove(user);
                broadcast(room, user, "memberLeftBcst", statusJson(room, user));
                if (user.socket != null) {
                    user.socket.leaveRoom(key(room));
                }
                return ok(new JSONObject());
            case "room/userList": {
                JSONArray list = new JSONArray();
                for (User u : room.members) {
                    list.put(userJson(u));
                }
                return ok(new JSONObject().put("userSettingList", list));
            }
            case "room/invite": {
                // The invitee is named by the id it logs in with; it becomes a member, as a join would make it.
                User invitee = usersById.get(c.optString("userId"));
                if (invitee == null) {
                    return error(-10, "user not found");
                }
                room.members.add(invitee);
                return ok(new JSONObject());
            }
            case "room/prepareRoomWsInfo":
                user.currentRoom = room.roomId;
                return ok(new JSONObject().put("roomId", room.roomId).put("wsConnParams", wsJson(user)));
            case "roomInfo/setName": {
                String name = c.optString("roomName");
                if (name.trim().isEmpty() || name.length() > 20) {
                    return error(-104, "room name error");
                }
                room.name = name;
                broadcast(room, user, "roomNameChangedBcst",
                        new JSONObject().put("roomId", room.roomId).put("userId", user.userId).put("name", name));
                return ok(new JSONObject());
            }
            case "roomInfo/setPassWord": {
                String type = c.optString("joinType", "ALLIN");
                String passwd = type.equals("PASSWD") ? c.optString("joinPasswd") : "";
                if (type.equals("PASSWD") && !validPassword(passwd)) {
                    return error(-107, "bad password format");
                }
                room.joinType = type;
                room.joinPasswd = passwd;
                broadcast(room, user, "roomPasswordChangedBcst",
                        new JSONObject().put("roomId", room.roomId).put("joinType", type).put("joinPasswd", passwd));
                return ok(new JSONObject());
            }
            case "roomInfo/setDestination": {
                String dest = c.optString("dest");
                if (!dest.isEmpty()) {
                    JSONObject d = new JSONObject(dest);
                    if (d.optString("district").isEmpty()) {
                        return error(-65, "destination district missing");
                    }
                    if (d.optJSONObject("location") == null) {
                        return error(-32, "destination location missing");
                    }
                    if (d.optString("name").isEmpty()) {
                        return error(-33, "destination name missing");
                    }
                }
                room.dest = dest.isEmpty() ? null : dest;
                JSONObject b = new JSONObject().put("roomId", room.roomId).put("userId", user.userId)
                        .put("type", dest.isEmpty() ? "DELETE" : "EDIT");
                if (room.dest != null) {
                    b.put("dest", room.dest);
                }
                broadcast(room, user, "roomDestinationChangedBcst", b);
                return ok(new JSONObject());
            }
            default:
                return error(-17, "unknown call " + call);
        }
    }

    private JSONObject login(JSONObject c) throws JSONException {
        JSONObject u = c.optJSONObject("user");
        if (u == null || u.optString("id").isEmpty()) {
            return error(-208, "user id is null");
        }
        User user = usersById.get(u.optString("id"));
        if (user == null) {
            user = new User();
            user.userId = nextUserId++;
            usersById.put(u.optString("id"), user);
        }
        user.nickName = u.optString("nickName", "");
        user.avatar = u.optString("avatar", "");
        if (user.token != null) {
            usersByToken.remove(user.token);
        }
        user.token = UUID.randomUUID().toString();
        usersByToken.put(user.token, user);
        return ok(new JSONObject().put("token", user.token).put("user", userJson(user))
                .put("config", new JSONObject().put("roomJoinedMaxSize", 50)));
    }

    // ---- socket.io ----

    private synchronized void onJoin(SocketIOClient client, JSONObject data) throws JSONException {
        User user = usersByToken.get(data.optString("token"));
        Room room = user == null ? null : rooms.get(user.currentRoom);
        if (user == null) {
            send(client, "joinResp", error(1015, "token invalid"));
            return;
        }
        if (room == null || !room.members.contains(user)) {
            send(client, "joinResp", error(-8, "not in the room"));
            return;
        }
        if (user.socket != null && user.socket != client) {
            // The same user joining from a second socket pushes the first one out.
            SocketIOClient old = user.socket;
            socketUsers.remove(old.getSessionId());
            send(old, "disconnectNtf", new JSONObject().put("userId", user.userId).put("type", "CROWD_OUT"));
            old.leaveRoom(key(room));
        }
        user.socket = client;
        socketUsers.put(client.getSessionId(), user);
        client.joinRoom(key(room));
        JSONObject resp = new JSONObject().put("code", 0);
        if (room.dest != null) {
            resp.put("dest", room.dest);
        }
        send(client, "joinResp", resp);
        broadcast(room, user, "memberJoinedBcst", statusJson(room, user));
    }

    private synchronized void onLocation(SocketIOClient client, JSONObject data) throws JSONException {
        User user = socketUsers.get(client.getSessionId());
        if (user == null) {
            return;
        }
        user.location = data;
        if (user.sharing) {
            JSONObject b = new JSONObject(data.toString()).put("u", user.userId);
            broadcast(rooms.get(user.currentRoom), user, "locationBcst", b);
        }
    }

    private synchronized void onOnlineMembers(SocketIOClient client, JSONObject data) throws JSONException {
        User user = socketUsers.get(client.getSessionId());
        Room room = rooms.get(data.has("roomId") ? data.optLong("roomId") : user == null ? 0 : user.currentRoom);
        if (user == null || room == null) {
            send(client, "getOnlineMembersResp", error(-5, "invalid room id"));
            return;
        }
        JSONArray list = new JSONArray();
        for (User u : room.members) {
            if (u.socket != null) {
                JSONObject j = userJson(u);
                if (u.location != null && u.sharing) {
                    j.put("location", u.location.toString());
                }
                list.put(j);
            }
        }
        // Socket answers carry their fields beside the code, not in a context.
        send(client, "getOnlineMembersResp", new JSONObject().put("code", 0).put("onlineList", list));
    }

    private synchronized void onSocketDisconnect(SocketIOClient client) {
        User user = socketUsers.remove(client.getSessionId());
        if (user != null && user.socket == client) {
            user.socket = null;
            try {
                broadcast(rooms.get(user.currentRoom), user, "memberOfflineBcst", new JSONObject().put("user", userJson(user)));
            } catch (JSONException ignored) {
            }
        }
    }

    // ---- helpers ----

    private void broadcast(Room room, User from, String event, JSONObject data) {
        if (room != null && io != null) {
            if (from.socket == null) {
                io.getRoomOperations(key(room)).sendEvent(event, toMap(data));
            } else {
                io.getRoomOperations(key(room)).sendEvent(event, from.socket, toMap(data));
            }
        }
    }

    private static void send(SocketIOClient client, String event, JSONObject data) {
        client.sendEvent(event, toMap(data));
    }

    private static String key(Room room) {
        return "room-" + room.roomId;
    }

    private static boolean validPassword(String passwd) {
        return passwd != null && passwd.matches("\\d{4,6}");
    }

    private JSONObject wsJson(User user) throws JSONException {
        return new JSONObject().put("wsServers", new JSONArray().put("127.0.0.1:" + ioPort)).put("token", user.token);
    }

    private static JSONObject userJson(User u) throws JSONException {
        return new JSONObject().put("userId", u.userId).put("nickName", u.nickName).put("avatar", u.avatar);
    }

    private static JSONObject roomJson(Room r) throws JSONException {
        return new JSONObject().put("roomId", r.roomId).put("name", r.name);
    }

    private static JSONObject statusJson(Room r, User u) throws JSONException {
        return new JSONObject().put("user", userJson(u)).put("roomInfo", new JSONObject().put("roomId", r.roomId));
    }

    private static JSONObject ok(JSONObject context) {
        try {
            return new JSONObject().put("code", 0).put("message", "ok").put("context", context);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject error(int code, String message) {
        try {
            return new JSONObject().put("code", code).put("message", message);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Jackson on the socket side writes maps and lists; org.json objects are turned into those. */
    private static Object toMap(Object value) {
        if (value instanceof JSONObject) {
            JSONObject json = (JSONObject) value;
            Map<String, Object> map = new LinkedHashMap<>();
            for (Iterator<String> it = json.keys(); it.hasNext(); ) {
                String k = it.next();
                map.put(k, toMap(json.opt(k)));
            }
            return map;
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(toMap(array.opt(i)));
            }
            return list;
        }
        return value;
    }

    private String aes(int mode, String text) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(aesKey.getBytes(StandardCharsets.UTF_8), "AES"));
        if (mode == Cipher.DECRYPT_MODE) {
            return new String(cipher.doFinal(Base64.decode(text, Base64.NO_WRAP)), StandardCharsets.UTF_8);
        }
        return Base64.encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toString("UTF-8");
    }
}
