// Stand-in for the car head unit (a device, not rebuilt): a PXC client on loopback. It opens the
// C2P channel (first frame 0x10000) and the P2C channel (first frame 0x20000) to the phone's TCP
// 10922, frames every command with the 16-byte little-endian header (cmd, length, cmd ^ length,
// 0), answers the phone's heartbeats and probes, keeps every P2C command it receives, sends
// heartbeats on an idle C2P channel, and can switch C2P to TLS after 0x107C0. For discovery it
// announces itself by mDNS (_FennoRa._tcp.local., served JmDNS) with its port 10930 on an address
// of this machine; a phone that answers there with 0x70000010 is accepted with 0x70000011 and then
// linked. It uses the phone's net share: a SOCKS5 tunnel through the phone's 10923 (user "mideto",
// password the MD5 of its uuid when it asks for the login) and DNS queries to the phone's 10924.
package standin.carlink;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceInfo;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

public class HeadUnit {
    public static final int CONN_C2P = 0x10000;
    public static final int CONN_P2C = 0x20000;
    public static final int HEART_BEAT = 0x70000000;
    public static final int UNSUPPORTED = 0x80000010;
    public static final int ENABLE_ENC = 0x107C0;

    /** One frame: its command and body. */
    public static class Frame {
        public final int cmd;
        public final byte[] body;

        public Frame(int cmd, byte[] body) {
            this.cmd = cmd;
            this.body = body;
        }

        public String text() {
            return new String(body, StandardCharsets.UTF_8);
        }

        @Override
        public String toString() {
            return String.format("0x%08X(%d bytes)", cmd, body.length);
        }
    }

    public static final String MDNS_TYPE = "_FennoRa._tcp.local.";
    public static final int MDNS_RESPOND = 0x70000010;

    public final String host;
    public final int port;
    public JmDNS jmdns;
    public ServerSocket announced;
    /** What the phone sent with 0x70000010. */
    public volatile Frame phoneAnswer;
    public Socket c2p;
    public Socket p2c;
    /** P2C commands received from the phone (heartbeats and probes excluded). */
    public final LinkedBlockingQueue<Frame> received = new LinkedBlockingQueue<>();
    public volatile int heartBeatsAnswered;
    public volatile boolean answerHeartBeats = true;
    public volatile long lastC2pSend;
    public volatile boolean closed;

    public HeadUnit(String host, int port) {
        this.host = host;
        this.port = port;
    }

    public static void writeFrame(OutputStream os, int cmd, byte[] body) throws IOException {
        int length = 16 + (body == null ? 0 : body.length);
        ByteBuffer head = ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN);
        head.putInt(cmd).putInt(length).putInt(cmd ^ length).putInt(0);
        ByteArrayOutputStream out = new ByteArrayOutputStream(length);
        out.write(head.array());
        if (body != null) {
            out.write(body);
        }
        os.write(out.toByteArray());
        os.flush();
    }

    public static Frame readFrame(InputStream is) throws IOException {
        DataInputStream in = new DataInputStream(is);
        byte[] head = new byte[16];
        in.readFully(head);
        ByteBuffer bb = ByteBuffer.wrap(head).order(ByteOrder.LITTLE_ENDIAN);
        int cmd = bb.getInt(0);
        int length = bb.getInt(4);
        if ((cmd ^ length) != bb.getInt(8) || length < 16) {
            throw new IOException("bad frame header " + Integer.toHexString(cmd));
        }
        byte[] body = new byte[length - 16];
        in.readFully(body);
        return new Frame(cmd, body);
    }

    /** Commands the phone sends without waiting for an answer. */
    public static boolean expectsNoReply(int cmd) {
        return (cmd & 0xFF000000) == 0x60000000 || cmd == 0x40010 || cmd == 0x30020
                || cmd == 0x30030 || cmd == 0x30040 || cmd == 0x1090020;
    }

    /** Opens both channels; each first frame must be answered with its cmd + 1. */
    public void connect() throws IOException {
        connect(CONN_C2P, CONN_P2C);
    }

    /** Opens the two channels of another pair (MCU, RV, AutoTest...) by their first frames. */
    public void connect(int c2pType, int p2cType) throws IOException {
        c2p = open(c2pType);
        c2p.setSoTimeout(15000);
        p2c = open(p2cType);
        Thread reader = new Thread(this::readP2c, "HeadUnit-P2C");
        reader.setDaemon(true);
        reader.start();
        Thread beat = new Thread(this::beatC2p, "HeadUnit-C2P-beat");
        beat.setDaemon(true);
        beat.start();
    }

    public Socket open(int connType) throws IOException {
        Socket socket = new Socket();
        socket.setTcpNoDelay(true);
        socket.connect(new InetSocketAddress(host, port), 6000);
        socket.setSoTimeout(12000);
        writeFrame(socket.getOutputStream(), connType, null);
        Frame reply = readFrame(socket.getInputStream());
        if (reply.cmd != connType + 1) {
            socket.close();
            throw new IOException("channel refused: " + reply);
        }
        socket.setSoTimeout(0);
        return socket;
    }

    public void readP2c() {
        try {
            while (!closed) {
                Frame frame = readFrame(p2c.getInputStream());
                if (frame.cmd == HEART_BEAT) {
                    if (!answerHeartBeats) {
                        continue;
                    }
                    heartBeatsAnswered++;
                    writeFrame(p2c.getOutputStream(), HEART_BEAT + 1, null);
                } else if (frame.cmd == 0) {
                    writeFrame(p2c.getOutputStream(), UNSUPPORTED, null);
                } else {
                    received.put(frame);
                    if (!expectsNoReply(frame.cmd)) {
                        writeFrame(p2c.getOutputStream(), frame.cmd + 1, null);
                    }
                }
            }
        } catch (IOException | InterruptedException e) {
            closed = true;
        }
    }

    /** Keeps the phone's C2P read from timing out while the car has nothing to send. */
    public void beatC2p() {
        while (!closed) {
            try {
                Thread.sleep(500);
                if (System.currentTimeMillis() - lastC2pSend > 2000 && answerHeartBeats) {
                    send(HEART_BEAT, null);
                }
            } catch (Exception e) {
                closed = true;
            }
        }
    }

    /** Sends one C2P command and returns the phone's answer. */
    public synchronized Frame send(int cmd, byte[] body) throws IOException {
        lastC2pSend = System.currentTimeMillis();
        writeFrame(c2p.getOutputStream(), cmd, body);
        if (expectsNoReply(cmd)) {
            return null;
        }
        return readFrame(c2p.getInputStream());
    }

    public Frame sendJson(int cmd, String json) throws IOException {
        return send(cmd, json.getBytes(StandardCharsets.UTF_8));
    }

    /** After 0x107C0 is answered, the C2P channel continues as TLS (the phone is the server). */
    public synchronized void enableTls() throws Exception {
        Frame reply = send(ENABLE_ENC, null);
        if (reply.cmd != ENABLE_ENC + 1) {
            throw new IOException("encryption refused: " + reply);
        }
        TrustManager[] trustAll = {new X509TrustManager() {
            public void checkClientTrusted(X509Certificate[] chain, String authType) {
            }

            public void checkServerTrusted(X509Certificate[] chain, String authType) {
            }

            public X509Certificate[] getAcceptedIssuers() {
                return new X509Certificate[0];
            }
        }};
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, trustAll, null);
        SSLSocket tls = (SSLSocket) context.getSocketFactory().createSocket(c2p, host, port, true);
        tls.setUseClientMode(true);
        tls.startHandshake();
        c2p = tls;
    }

    /** A custom-data frame (0x10600): 16-byte head (sub command, channel, send seq, response seq) and data. */
    public Frame sendCustomData(int subCmd, int sendSeq, int responseSeq, byte[] data) throws IOException {
        ByteBuffer body = ByteBuffer.allocate(16 + data.length).order(ByteOrder.LITTLE_ENDIAN);
        body.putInt(subCmd).putInt(0).putInt(sendSeq).putInt(responseSeq).put(data);
        return send(0x10600, body.array());
    }

    /** The next P2C command with this cmd, or null after the wait. Other commands are dropped. */
    public Frame await(int cmd, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        for (long left = millis; left > 0; left = end - System.currentTimeMillis()) {
            Frame frame = received.poll(left, TimeUnit.MILLISECONDS);
            if (frame != null && frame.cmd == cmd) {
                return frame;
            }
        }
        return null;
    }

    /**
     * Announces the car by mDNS on an address of this machine with the given identity (huid,
     * channel, flavor...) and waits there on port 10930 for phones: each 0x70000010 is accepted
     * ({"status":"true"}), and after the first the PXC link to the phone is opened.
     */
    public void announce(InetAddress address, String name, Map<String, String> properties) throws IOException {
        announced = new ServerSocket(10930, 1, address);
        Thread accept = new Thread(() -> {
            while (!closed) {
                try (Socket phone = announced.accept()) {
                    phoneAnswer = readFrame(phone.getInputStream());
                    if (phoneAnswer.cmd == MDNS_RESPOND) {
                        writeFrame(phone.getOutputStream(), MDNS_RESPOND + 1, "{\"status\":\"true\"}".getBytes(StandardCharsets.UTF_8));
                        if (c2p == null) {
                            connect();
                        }
                    }
                } catch (IOException e) {
                    if (announced.isClosed()) {
                        return;
                    }
                }
            }
        }, "HeadUnit-10930");
        accept.setDaemon(true);
        accept.start();
        jmdns = JmDNS.create(address, name);
        jmdns.registerService(ServiceInfo.create(MDNS_TYPE, name, 10930, 0, 0, new HashMap<>(properties)));
    }

    /** The net-share login the car derives from its uuid: "mideto" and the lowercase hex MD5 of the uuid. */
    public static String sharePassword(String uuid) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(uuid.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b & 0xFF));
        }
        return hex.toString();
    }

    /**
     * Opens a SOCKS5 tunnel through the phone's net share to host:port, logging in with user and
     * password when given; throws with the phone's answer when it refuses.
     */
    public Socket netShare(int sharePort, String user, String password, String targetHost, int targetPort) throws IOException {
        Socket socket = new Socket(host, sharePort);
        socket.setSoTimeout(10000);
        OutputStream os = socket.getOutputStream();
        DataInputStream in = new DataInputStream(socket.getInputStream());
        os.write(new byte[]{5, 1, (byte) (user == null ? 0 : 2)});
        byte[] answer = new byte[2];
        in.readFully(answer);
        if (answer[1] == 2) {
            ByteArrayOutputStream login = new ByteArrayOutputStream();
            login.write(1);
            login.write(user.length());
            login.write(user.getBytes(StandardCharsets.UTF_8));
            login.write(password.length());
            login.write(password.getBytes(StandardCharsets.UTF_8));
            os.write(login.toByteArray());
            in.readFully(answer);
        }
        if (answer[1] != 0) {
            socket.close();
            throw new IOException("net share refused the login: " + answer[1]);
        }
        ByteArrayOutputStream request = new ByteArrayOutputStream();
        request.write(new byte[]{5, 1, 0, 3, (byte) targetHost.length()});
        request.write(targetHost.getBytes(StandardCharsets.UTF_8));
        request.write(targetPort >> 8);
        request.write(targetPort & 0xFF);
        os.write(request.toByteArray());
        byte[] reply = new byte[10];
        in.readFully(reply);
        if (reply[1] != 0) {
            socket.close();
            throw new IOException("net share refused the connect: " + reply[1]);
        }
        return socket;
    }

    /** Asks the phone's DNS (UDP) for the name's IPv4 addresses; "NXDOMAIN" when it has none. */
    public String resolve(int dnsPort, String name) throws IOException {
        ByteArrayOutputStream query = new ByteArrayOutputStream();
        query.write(new byte[]{0x12, 0x34, 1, 0, 0, 1, 0, 0, 0, 0, 0, 0});
        for (String label : name.split("\\.")) {
            query.write(label.length());
            query.write(label.getBytes(StandardCharsets.UTF_8));
        }
        query.write(new byte[]{0, 0, 1, 0, 1});
        try (java.net.DatagramSocket udp = new java.net.DatagramSocket()) {
            udp.setSoTimeout(5000);
            byte[] q = query.toByteArray();
            udp.send(new java.net.DatagramPacket(q, q.length, InetAddress.getByName(host), dnsPort));
            java.net.DatagramPacket packet = new java.net.DatagramPacket(new byte[512], 512);
            udp.receive(packet);
            ByteBuffer r = ByteBuffer.wrap(packet.getData(), 0, packet.getLength());
            if ((r.get(3) & 0x0F) == 3) {
                return "NXDOMAIN";
            }
            StringBuilder addresses = new StringBuilder();
            for (int i = 0, at = q.length; i < (r.getShort(6) & 0xFFFF); i++, at += 16) {
                addresses.append(addresses.length() == 0 ? "" : ",").append(r.get(at + 12) & 0xFF).append('.')
                        .append(r.get(at + 13) & 0xFF).append('.').append(r.get(at + 14) & 0xFF).append('.').append(r.get(at + 15) & 0xFF);
            }
            return addresses.toString();
        }
    }

    public void close() {
        closed = true;
        try {
            if (jmdns != null) {
                jmdns.close();
            }
            if (announced != null) {
                announced.close();
            }
        } catch (IOException ignored) {
        }
        for (Socket socket : new Socket[]{c2p, p2c}) {
            try {
                if (socket != null) {
                    socket.close();
                }
            } catch (IOException ignored) {
            }
        }
    }

    // Personalized sound effects: the phone's custom data 0x30 ({"action": ...}) answered as 0x31.

    public static final int CUSTOM_DATA_P2C = 0x202F0;
    public static final int SUB_CMD_PERSONALIZED = 0x30;
    /** The car's sound-effect groups as it lists them: index, typeTitle, selectIndex, format, maxSize, content. */
    public final org.json.JSONArray soundEffects = new org.json.JSONArray();
    /** Sound files the phone uploaded, by "parentIndex/index". */
    public final Map<String, byte[]> soundFiles = new java.util.concurrent.ConcurrentHashMap<>();
    /** The sound the car last played for the phone ("parentIndex/index"). */
    public volatile String soundPlayed;
    public volatile Thread personalizedAnswerer;
    private int customSendSeq = 1;

    /** Adds a group of sounds (the first selected, the last the user's own slot, empty); its index. */
    public synchronized int addSoundGroup(String title, String format, long maxSize, String... names) throws org.json.JSONException {
        org.json.JSONArray content = new org.json.JSONArray();
        for (int i = 0; i < names.length; i++) {
            boolean own = i == names.length - 1;
            content.put(new org.json.JSONObject().put("index", i).put("name", names[i]).put("modifiable", own).put("exist", !own));
        }
        int index = soundEffects.length();
        soundEffects.put(new org.json.JSONObject().put("index", index).put("typeTitle", title).put("selectIndex", 0)
                .put("format", format).put("maxSize", maxSize).put("content", content));
        return index;
    }

    /**
     * Answers the phone's custom data 0x30 on a thread of its own until stopAnsweringPersonalized; other P2C
     * commands received meanwhile go back to received then.
     */
    public void answerPersonalized() {
        java.util.List<Frame> others = new java.util.ArrayList<>();
        personalizedAnswerer = new Thread(() -> {
            while (personalizedAnswerer == Thread.currentThread() && !closed) {
                try {
                    Frame frame = received.poll(100, TimeUnit.MILLISECONDS);
                    ByteBuffer head = frame == null ? null : ByteBuffer.wrap(frame.body).order(ByteOrder.LITTLE_ENDIAN);
                    if (frame == null) {
                        continue;
                    } else if (frame.cmd != CUSTOM_DATA_P2C || frame.body.length < 16 || head.getInt(0) != SUB_CMD_PERSONALIZED) {
                        others.add(frame);
                        continue;
                    }
                    String request = new String(frame.body, 16, frame.body.length - 16, StandardCharsets.UTF_8);
                    byte[] answer = personalized(new org.json.JSONObject(request)).getBytes(StandardCharsets.UTF_8);
                    sendCustomData(SUB_CMD_PERSONALIZED + 1, customSendSeq++, head.getInt(8), answer);
                } catch (InterruptedException | IOException | org.json.JSONException e) {
                    break;
                }
            }
            received.addAll(others);
        }, "HeadUnit-personalized");
        personalizedAnswerer.setDaemon(true);
        personalizedAnswerer.start();
    }

    public void stopAnsweringPersonalized() throws InterruptedException {
        Thread answerer = personalizedAnswerer;
        personalizedAnswerer = null;
        if (answerer != null) {
            answerer.join(2000);
        }
    }

    /**
     * One request on the stored sounds: sound_list gives {"list": groups}; sound_use selects a present sound,
     * sound_delete removes the user's own unselected sound, sound_upload stores one (Base64 "data") in a user's slot,
     * sound_listen plays a present one: each answers {"result": 0} or {"result": 1} when refused.
     */
    public synchronized String personalized(org.json.JSONObject request) throws org.json.JSONException {
        String action = request.optString("action");
        if (action.equals("sound_list")) {
            return new org.json.JSONObject().put("list", soundEffects).toString();
        }
        org.json.JSONObject group = null;
        org.json.JSONObject sound = null;
        int parent = request.optInt("parentIndex", -1);
        int index = request.optInt("index", -1);
        for (int i = 0; i < soundEffects.length(); i++) {
            if (soundEffects.getJSONObject(i).getInt("index") == parent) {
                group = soundEffects.getJSONObject(i);
                org.json.JSONArray content = group.getJSONArray("content");
                for (int j = 0; j < content.length(); j++) {
                    if (content.getJSONObject(j).getInt("index") == index) {
                        sound = content.getJSONObject(j);
                    }
                }
            }
        }
        boolean done = false;
        String key = parent + "/" + index;
        if (sound != null && action.equals("sound_use") && sound.getBoolean("exist")) {
            group.put("selectIndex", index);
            done = true;
        } else if (sound != null && action.equals("sound_listen") && sound.getBoolean("exist")) {
            soundPlayed = key;
            done = true;
        } else if (sound != null && action.equals("sound_delete") && sound.getBoolean("modifiable")
                && group.getInt("selectIndex") != index) {
            sound.put("exist", false);
            soundFiles.remove(key);
            done = true;
        } else if (sound != null && action.equals("sound_upload") && sound.getBoolean("modifiable")) {
            byte[] data = java.util.Base64.getMimeDecoder().decode(request.optString("data"));
            done = data.length > 0 && data.length <= group.getLong("maxSize");
            if (done) {
                soundFiles.put(key, data);
                sound.put("exist", true);
            }
        }
        return new org.json.JSONObject().put("result", done ? 0 : 1).toString();
    }
}
