package com.galvato.miaokong.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioFormat;
import android.os.Process;
import android.service.notification.StatusBarNotification;

import com.amap.api.navi.NaviSetting;
import com.galvato.miaokong.Start;

import net.fennora.sytaren.ECTinyPlus;
import net.fennora.sytaren.NotificationService;
import net.fennora.sytaren.common.control.CarDevice;
import net.fennora.sytaren.common.control.CarDeviceControlCallback;
import net.fennora.sytaren.common.control.PhoneControlCarManager;
import net.fennora.sytaren.common.control.PhoneControlCarTestKt;
import net.fennora.sytaren.common.control.bean.Property;
import net.fennora.sytaren.common.base.WifiDirectService;
import net.fennora.sytaren.common.control.bean.RespMessage;
import net.fennora.sytaren.common.debug.DebugManager;
import net.fennora.sytaren.ecsocksserver.Socks5Manager;
import net.fennora.sytaren.ecsocksserver.SocksService;
import net.fennora.sytaren.navi.driver.bean.RouteData;
import net.fennora.sytaren.navi.location.LocationProviderProxy;
import net.fennora.sytaren.navi.model.LocationInfo;
import net.fennora.sytaren.navi.presenter.NaviDataManager;
import net.fennora.sytaren.navi.presenter.inter.callback.NavigationTtsCallback;
import net.fennora.sytaren.navi.utils.NaviRingPlayUtil;
import net.fennora.sytaren.sdk.DataService;
import net.fennora.sytaren.sdk.ECSDKService;
import net.fennora.sytaren.sdk.IRemoteService;
import net.fennora.sytaren.sdk_communication.ECP_AUDIO_TYPE;
import net.fennora.sytaren.sdk_communication.EcSdkManager;
import net.fennora.sytaren.sdk_communication.IOnCustomDataResponse;
import net.fennora.sytaren.sdk_communication.IPxcCallback;
import net.fennora.sytaren.sdk_communication.MDNSClient;
import net.fennora.sytaren.sdk_communication.PXCForCar;
import net.fennora.sytaren.sdk_communication.PXCService;
import net.fennora.sytaren.sdk_communication.PxcCustomProtocolHandler;
import net.fennora.sytaren.sdk_communication.C2P.ECP_C2P_AUDIO_PLAY_END;
import net.fennora.sytaren.sdk_communication.C2P.ECP_C2P_CHECK_CAR_UUID;
import net.fennora.sytaren.sdk_communication.C2P.ECP_C2P_CHECK_SN;
import net.fennora.sytaren.sdk_communication.C2P.ECP_C2P_CLIENT_INFO;
import net.fennora.sytaren.sdk_communication.C2P.ECP_C2P_CUSTOM_PROTOCOL;
import net.fennora.sytaren.sdk_communication.C2P.ECP_C2P_ENABLE_DOWNLOAD_PHONE_AUDIO;
import net.fennora.sytaren.sdk_communication.C2P.ECP_C2P_DOWNLOAD_CAR_UUID_LICENSE;
import net.fennora.sytaren.sdk_communication.C2P.ECP_C2P_PHONE_CONTROL_CAR_RESULT;
import net.fennora.sytaren.sdk_communication.C2P.ECP_C2P_QUERY_GPS;
import net.fennora.sytaren.sdk_communication.C2P.ECP_C2P_REGISTER_CAR_UUID;
import net.fennora.sytaren.sdk_communication.C2P.ECP_C2P_REQUEST_PHONE_SYSTEM_MESSAGE_NOTIFICATION;
import net.fennora.sytaren.sdk_communication.C2P.ECP_C2P_REQUEST_STOP_SERVICE;
import net.fennora.sytaren.sdk_communication.C2P.ECP_C2P_SEND_BTN_EVENT_TO_PHONE;
import net.fennora.sytaren.sdk_communication.C2P.ECP_C2P_STOP_NAVIGATION;
import net.fennora.sytaren.sdk_communication.C2P.ECP_C2P_SWITCH_TO_APP_PAGE;
import net.fennora.sytaren.sdk_communication.M2P.MI_M2P_CLIENT_INFO;
import net.fennora.sytaren.sdk_communication.P2C.ECP_P2C_AUDIO_SET_VOLUME;
import net.fennora.sytaren.sdk_communication.P2C.ECP_P2C_AUDIO_START;
import net.fennora.sytaren.sdk_communication.P2C.ECP_P2C_AUDIO_STOP;
import net.fennora.sytaren.sdk_communication.P2C.ECP_P2C_AUDIO_TTS_DATA;
import net.fennora.sytaren.sdk_communication.P2C.ECP_P2C_CHECK_CAR_UUID_RESULT;
import net.fennora.sytaren.sdk_communication.P2C.ECP_P2C_CHECK_SN_RESULT;
import net.fennora.sytaren.sdk_communication.P2C.ECP_P2C_CUSTOM_PROTOCOL;
import net.fennora.sytaren.sdk_communication.P2C.ECP_P2C_DOWNLOAD_CAR_UUID_LICENSE_RESULT;
import net.fennora.sytaren.sdk_communication.P2C.ECP_P2C_MUSIC_INFO;
import net.fennora.sytaren.sdk_communication.P2C.ECP_P2C_MUSIC_STATUS;
import net.fennora.sytaren.sdk_communication.P2C.ECP_P2C_NAVI_STATUS;
import net.fennora.sytaren.sdk_communication.P2C.ECP_P2C_PHONE_CONTROL_CAR;
import net.fennora.sytaren.sdk_communication.P2C.ECP_P2C_PHONE_NOTIFICATION_MESSAGE;
import net.fennora.sytaren.sdk_communication.P2C.ECP_P2C_REGISTER_CAR_UUID_RESULT;
import net.fennora.sytaren.sdk_communication.P2C.ECP_P2C_SWITCH_FENNORA_TO_BACKGROUND;
import net.fennora.sytaren.sdk_communication.P2C.ECP_P2C_SWITCH_FRONT;
import net.fennora.sytaren.sdk_communication.P2C.ECP_P2C_THEME_ACTION;
import net.fennora.sytaren.sdk_communication.P2C.ECP_P2C_VR_STATUS;
import net.fennora.sytaren.sdk_communication.P2C.ECP_P2C_WEATHER_RESULT;
import net.fennora.sytaren.sdk_communication.R2A.ECP_R2A_MIRROR_START;
import net.fennora.sytaren.sdk_communication.R2A.ECP_R2A_RVINFO;
import net.fennora.sytaren.sdk_communication.mcu.P2C.MCU_P2C_OTA_DATA;
import net.fennora.sytaren.utils.ClientVerify;
import net.fennora.sytaren.utils.WechatUtil;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import standin.carlink.HeadUnit;
import standin.carlink.LicenseServer;
import android.media.AudioManager;
import com.mideto.group.GroupManager;
import com.mideto.group.GroupOption;
import com.mideto.group.server.GroupServer;
import net.fennora.sytaren.baidumap.GroupInfoController;
import net.fennora.sytaren.common.base.ImDispatcher;
import net.fennora.sytaren.common.base.mirror.LayerManager;
import net.fennora.sytaren.ec.EcManager;
import net.fennora.sytaren.group.intercom.GroupTrTcCallbackInterface;
import net.fennora.sytaren.http.EcHttpSDK;
import net.fennora.sytaren.music.MusicTestSupport;
import net.fennora.sytaren.music.manager.MusicPlaying;
import net.fennora.sytaren.music.manager.MusicServiceManager;
import net.fennora.sytaren.navi.layer.AMapLayer;
import net.fennora.sytaren.sdk_communication.MultifunctionKey;
import net.fennora.sytaren.speech.presenter.TTSPresenter;
import net.fennora.sytaren.speech.presenter.VoicePresenter;
import net.fennora.sytaren.speech.presenter.VoiceStateProxy;
import net.sytaren.baidumap.utils.GroupInfoManager;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * carlink: the car link's jobs, each driven from the running program with the stand-in head unit on
 * loopback. Each job is one method that returns what the car and the program's callback saw; run()
 * prints it and the part's tests assert on it.
 */
public class CarlinkJobs {

    public static void run(Activity home) throws Exception {
        print("PXC server", () -> server(home));
        print("client info", () -> clientInfo(home));
        print("TLS upgrade", () -> tls(home));
        print("discovery", () -> discovery(home));
        print("car licence relay", () -> licence(home));
        print("phone-to-car messages", () -> phoneMessages(home));
        print("car-to-phone handlers", () -> carCommands(home));
        print("custom data", () -> customData(home));
        print("MCU-Lite channel", () -> mcuLite(home));
        print("MCU channel", () -> mcu(home));
        print("RV channel", () -> rv(home));
        print("AutoTest channel", () -> autoTest(home));
        print("DataService binding", () -> dataService(home));
        print("net share", () -> netShare(home));
        print("third-app TTS", () -> thirdAppSpeech(home));
        print("notification forward", () -> notificationForward(home));
        print("phone controls car", () -> phoneControlsCar(home));
        print("stop navigation", () -> stopNavigation(home));
        print("audio play end", () -> audioPlayEnd(home));
        print("GPS query", () -> queryGps(home));
        print("stop service", () -> stopService(home));
        print("voice key", () -> voiceKey(home));
        print("volume keys", () -> volumeKeys(home));
        print("music keys", () -> musicKeys(home));
        print("navigation and back keys", () -> navigationAndBackKeys(home));
        print("talkie keys", () -> talkieKeys(home));
    }

    /** Runs one job and prints what it saw; a job that breaks is printed as such and the next one runs. */
    static void print(String job, Callable<String> steps) {
        String seen;
        try {
            seen = steps.call();
        } catch (Exception e) {
            seen = "broke: " + e;
        }
        System.out.println("[carlink] " + job + ": " + seen);
    }

    // ================================ helpers shared by the jobs ================================

    public interface Check {
        boolean ok() throws Exception;
    }

    /** Waits (running the main looper) until the check holds; false after the wait. */
    public static boolean waitFor(Check check, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (!check.ok()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        return true;
    }

    static PXCService service(Context context) {
        return PXCService.getInstance(context);
    }

    /** A head unit whose two channels (C2P, P2C) the phone holds, without client info yet. */
    public static HeadUnit connect(Context context) throws Exception {
        HeadUnit car = new HeadUnit("127.0.0.1", 10922);
        car.connect();
        waitFor(() -> service(context).getPXCForCar().isConnecting(), 10000);
        return car;
    }

    /** Closes the car's link and waits until the phone has let it go, so the next job links afresh. */
    public static void leave(Context context, HeadUnit car) throws Exception {
        car.close();
        waitFor(() -> !service(context).getPXCForCar().isConnecting(), 10000);
    }

    public static String clientInfoJson(int flavor, String channel, int supportFunction) throws Exception {
        return new JSONObject().put("flavor", flavor).put("channel", channel).put("HUID", "HU-0001")
                .put("pxcVersion", "1.0").put("supportFunction", supportFunction).toString();
    }

    static String hex(int cmd) {
        return String.format("0x%08X", cmd);
    }

    static String hex(HeadUnit.Frame frame) {
        return frame == null ? "nothing" : hex(frame.cmd);
    }

    /**
     * Records each call that reaches the program's car callback (the one PXCService holds: EcManager
     * in the running program) as "method arg arg...", and passes it on; close() puts the program's
     * callback back.
     */
    public static class Spy implements AutoCloseable {
        final PXCService service;
        final IPxcCallback program;
        public final LinkedBlockingQueue<String> calls = new LinkedBlockingQueue<>();

        public Spy(Context context) {
            service = service(context);
            program = service.mOuterPxcCallback;
            InvocationHandler handler = (proxy, method, args) -> {
                if (method.getDeclaringClass() == Object.class) {
                    return method.invoke(this, args);
                }
                calls.add(method.getName() + (args == null ? "" : " " + Arrays.stream(args)
                        .map(String::valueOf).collect(Collectors.joining(" "))));
                try {
                    if (program != null) {
                        return method.invoke(program, args);
                    }
                    if (method.isDefault()) {
                        return InvocationHandler.invokeDefault(proxy, method, args);
                    }
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
                Class<?> type = method.getReturnType();
                return type == int.class ? (Object) 0 : type == boolean.class ? (Object) false : null;
            };
            service.setPxcCallback((IPxcCallback) Proxy.newProxyInstance(IPxcCallback.class.getClassLoader(),
                    new Class<?>[]{IPxcCallback.class}, handler));
        }

        /** The next recorded call that starts with the prefix (others are dropped), or null after the wait. */
        public String await(String prefix, long millis) throws Exception {
            return await(prefix, millis, 0);
        }

        /**
         * As await, moving the (simulated) clock on by tick ms at each look, for work the program
         * delays on its own threads' handlers.
         */
        public String await(String prefix, long millis, long tick) throws Exception {
            long end = System.currentTimeMillis() + millis;
            while (System.currentTimeMillis() < end) {
                ShadowLooper.idleMainLooper(tick, TimeUnit.MILLISECONDS);
                String call = calls.poll(20, TimeUnit.MILLISECONDS);
                if (call != null && call.startsWith(prefix)) {
                    return call;
                }
            }
            return null;
        }

        @Override
        public void close() {
            service.setPxcCallback(program);
        }
    }

    // ========================================== jobs ==========================================

    /**
     * PXC server: the phone's 10922 accepts the car's two channels (each first frame answered with
     * cmd + 1), answers a command it does not know, sends heartbeats on the idle P2C channel and
     * drops the link once the car stops answering them.
     */
    public static String server(Activity home) throws Exception {
        // a link that an earlier job closed is let go first
        waitFor(() -> !service(home).getPXCForCar().isConnecting(), 10000);
        try (Spy spy = new Spy(home)) {
            HeadUnit car = connect(home);
            try {
                String linked = spy.await("onPxcForCarConnectChanged true", 10000);
                int beat = car.send(HeadUnit.HEART_BEAT, null).cmd;
                int unknown = car.send(0x10FF0, null).cmd;
                waitFor(() -> car.heartBeatsAnswered > 0, 15000);
                int beats = car.heartBeatsAnswered;
                car.answerHeartBeats = false;
                String dropped = spy.await("onPxcForCarConnectChanged false", 30000);
                return "channels 0x10000/0x20000 answered 0x10001/0x20001 (" + linked + "); C2P heartbeat answered "
                        + hex(beat) + "; unknown 0x10FF0 answered " + hex(unknown) + "; " + beats
                        + " phone heartbeat(s) answered; car silent -> " + dropped;
            } finally {
                leave(home, car);
            }
        }
    }

    /**
     * Client info: the car tells who it is; the phone checks flavor and channel and answers with its
     * version, UUID, public key, the encrypted HUID and token. A request that is not JSON gets the
     * error reply.
     */
    public static String clientInfo(Activity home) throws Exception {
        HeadUnit car = connect(home);
        try {
            HeadUnit.Frame reply = car.sendJson(ECP_C2P_CLIENT_INFO.CMD, clientInfoJson(Integer.MIN_VALUE, "12345", 0));
            String body = reply.body.length == 0 ? "{}" : reply.text();
            JSONObject json = new JSONObject(body);
            HeadUnit.Frame bad = car.send(ECP_C2P_CLIENT_INFO.CMD, "{flavor".getBytes(StandardCharsets.UTF_8));
            ECP_C2P_CLIENT_INFO stored = service(home).getPXCForCar().getClientInfo();
            return "reply " + hex(reply) + " pxcVersion=" + json.optString("pxcVersion") + " phoneUUID="
                    + json.has("phoneUUID") + " pubkey=" + json.optString("pubkey").length() + " chars encryptedHUID="
                    + json.optString("encryptedHUID").length() + " chars token=" + json.has("token")
                    + "; stored HUID=" + (stored == null ? null : stored.getHUID()) + "; non-JSON client info -> " + hex(bad);
        } finally {
            leave(home, car);
        }
    }

    /** TLS upgrade: after 0x107C0 the C2P channel continues as TLS with the bundled key store. */
    public static String tls(Activity home) throws Exception {
        HeadUnit car = connect(home);
        try {
            car.enableTls();
            boolean enabled = service(home).isTLSEnable();
            HeadUnit.Frame reply = car.sendJson(ECP_C2P_CLIENT_INFO.CMD, clientInfoJson(Integer.MIN_VALUE, "12345", 0));
            return "0x107C0 answered, handshake done (" + car.c2p.getClass().getSimpleName().replace("Impl", "")
                    + "), phone TLS on: " + enabled + "; client info over TLS answered " + hex(reply);
        } finally {
            leave(home, car);
        }
    }

    /**
     * Discovery: the car announces itself by mDNS (_FennoRa._tcp.local.) on this machine's address
     * that the program discovers on (it skips loopback); the program's discovery resolves it, answers
     * on the car's 10930 with 0x70000010, and the car, accepted, links on 10922.
     */
    public static String discovery(Activity home) throws Exception {
        Map<String, InetAddress> interfaces = MDNSClient.findValidInterface(false);
        if (interfaces.isEmpty()) {
            return "no network interface but loopback, which the program does not discover on";
        }
        Map.Entry<String, InetAddress> nic = interfaces.entrySet().iterator().next();
        HeadUnit car = new HeadUnit("127.0.0.1", 10922);
        try (Spy spy = new Spy(home)) {
            Map<String, String> identity = new HashMap<>();
            identity.put("huid", "HU-0002");
            identity.put("ec_name", "FennoRa-car");
            identity.put("packagename", "net.fennora.sytaren.neutral");
            car.announce(nic.getValue(), "FennoRa", identity);
            MDNSClient.getInstance().executeDiscoverDelay();
            // the program's discovery runs on its own handler thread, on delays of the (simulated) clock
            String found = spy.await("onMdnsFindEntry", 40000, 100);
            waitFor(() -> service(home).getPXCForCar().isConnecting(), 10000);
            return "car announced on " + nic.getKey() + "; phone answered on 10930 with " + hex(car.phoneAnswer)
                    + (car.phoneAnswer == null ? "" : " " + car.phoneAnswer.text()) + " -> " + found
                    + "; car linked on 10922: " + service(home).getPXCForCar().isConnecting();
        } finally {
            leave(home, car);
        }
    }

    /**
     * Car licence relay: check, register, download and check-SN each reach the licence server
     * stand-in, which refuses; the car gets each refusal and the program's callback the result code.
     */
    public static String licence(Activity home) throws Exception {
        LicenseServer server = new LicenseServer();
        System.setProperty("pxc.sae.website", server.url());
        HeadUnit car = Start.linkCar(home);
        try (Spy spy = new Spy(home)) {
            JSONObject ask = new JSONObject().put("channel", "12345").put("uuid", "U-1").put("password", "secret")
                    .put("client_set", "cs").put("version_name", "1.0").put("sn", "SN-1");
            int[][] pairs = {
                    {ECP_C2P_CHECK_CAR_UUID.CMD, ECP_P2C_CHECK_CAR_UUID_RESULT.CMD},
                    {ECP_C2P_REGISTER_CAR_UUID.CMD, ECP_P2C_REGISTER_CAR_UUID_RESULT.CMD},
                    {ECP_C2P_DOWNLOAD_CAR_UUID_LICENSE.CMD, ECP_P2C_DOWNLOAD_CAR_UUID_LICENSE_RESULT.CMD},
                    {ECP_C2P_CHECK_SN.CMD, ECP_P2C_CHECK_SN_RESULT.CMD}};
            List<String> seen = new ArrayList<>();
            for (int[] pair : pairs) {
                car.sendJson(pair[0], ask.toString());
                HeadUnit.Frame result = car.await(pair[1], 20000);
                JSONObject json = result == null ? new JSONObject() : new JSONObject(result.text());
                seen.add(hex(pair[1]) + " isOk=" + json.opt("isOk") + " errCode=" + json.opt("errCode"));
            }
            return "server asked " + server.commands + "; car got " + seen + "; user told: "
                    + spy.await("onActivateResultCode", 5000);
        } finally {
            System.clearProperty("pxc.sae.website");
            server.stop();
            leave(home, car);
        }
    }

    /**
     * Phone-to-car messages: what the program queues with addSendCmdIfConnected (audio start, volume
     * and stop, the app going to the background and the front, navigation, VR and music status, the
     * song, weather, theme) reaches the head unit, which parses each frame.
     */
    public static String phoneMessages(Activity home) throws Exception {
        HeadUnit car = Start.linkCar(home);
        try {
            PXCForCar pxc = service(home).getPXCForCar();
            ECP_P2C_AUDIO_START start = new ECP_P2C_AUDIO_START(home);
            start.setAudioType(ECP_AUDIO_TYPE.ECP_AUDIO_TYPE_MUSIC);
            start.setSampleRateInHz(44100);
            start.setChannelCnt(AudioFormat.CHANNEL_OUT_STEREO);
            start.setAudioFormat(AudioFormat.ENCODING_PCM_16BIT);
            pxc.addSendCmdIfConnected(start);
            ECP_P2C_AUDIO_SET_VOLUME.sendCurrentVolume(home);
            ECP_P2C_AUDIO_STOP stop = new ECP_P2C_AUDIO_STOP(home);
            stop.setAudioType(ECP_AUDIO_TYPE.ECP_AUDIO_TYPE_MUSIC);
            pxc.addSendCmdIfConnected(stop);
            pxc.switchEc2Background("carlink job");
            pxc.switchEc2Front("carlink job");
            ECP_P2C_NAVI_STATUS navi = new ECP_P2C_NAVI_STATUS(home);
            navi.setNaviStatus(true);
            pxc.addSendCmdIfConnected(navi);
            ECP_P2C_VR_STATUS vr = new ECP_P2C_VR_STATUS(home);
            vr.setSource(ECP_P2C_VR_STATUS.VR_STATUS_SOURCE.VR);
            vr.setStatus(true);
            pxc.addSendCmdIfConnected(vr);
            ECP_P2C_MUSIC_STATUS music = new ECP_P2C_MUSIC_STATUS(home);
            music.setPlayStats(ECP_P2C_MUSIC_STATUS.ECP_MUSIC_STATUS_PLAYING);
            pxc.addSendCmdIfConnected(music);
            ECP_P2C_MUSIC_INFO song = new ECP_P2C_MUSIC_INFO(home);
            song.title = "Road";
            song.artist = "Band";
            pxc.addSendCmdIfConnected(song);
            pxc.addSendCmdIfConnected(new ECP_P2C_WEATHER_RESULT(home, "{\"city\":\"Wuhan\",\"temp\":21}"));
            ECP_P2C_THEME_ACTION theme = new ECP_P2C_THEME_ACTION(home);
            theme.setAction(ECP_P2C_THEME_ACTION.THEME_ACTION_SELECT);
            theme.setIndex(2);
            pxc.addSendCmdIfConnected(theme);

            int[] expected = {ECP_P2C_AUDIO_START.CMD, ECP_P2C_AUDIO_SET_VOLUME.CMD, ECP_P2C_AUDIO_SET_VOLUME.CMD,
                    ECP_P2C_AUDIO_STOP.CMD, ECP_P2C_SWITCH_FENNORA_TO_BACKGROUND.CMD, ECP_P2C_SWITCH_FRONT.CMD,
                    ECP_P2C_NAVI_STATUS.CMD, ECP_P2C_VR_STATUS.CMD, ECP_P2C_MUSIC_STATUS.CMD, ECP_P2C_MUSIC_INFO.CMD,
                    ECP_P2C_WEATHER_RESULT.CMD, theme.getCMD()};
            List<String> seen = new ArrayList<>();
            for (int cmd : expected) {
                HeadUnit.Frame frame = car.await(cmd, 10000);
                seen.add(frame == null ? hex(cmd) + " missing" : hex(cmd) + (frame.body.length == 0 ? "" : " " + frame.text()));
            }
            return seen.size() + " frames: " + String.join(", ", seen);
        } finally {
            leave(home, car);
        }
    }

    /** Car-to-phone handlers: a page command and a key from the car reach the program's callback. */
    public static String carCommands(Activity home) throws Exception {
        HeadUnit car = Start.linkCar(home);
        try (Spy spy = new Spy(home)) {
            HeadUnit.Frame page = car.sendJson(ECP_C2P_SWITCH_TO_APP_PAGE.CMD, "{\"appId\":2,\"pageId\":7}");
            HeadUnit.Frame key = car.sendJson(ECP_C2P_SEND_BTN_EVENT_TO_PHONE.CMD, "{\"keyCode\":21,\"eventType\":1}");
            return "page command answered " + hex(page) + " -> " + spy.await("onReceiveSwitchToAppPage", 10000)
                    + "; key answered " + hex(key) + " -> " + spy.await("onReceiveSendBtnEventToPhone", 10000);
        } finally {
            leave(home, car);
        }
    }

    /**
     * Custom data: the phone's request and the car's answer are matched by sequence number; a
     * request the car answers too late times out, and its late answer is dropped.
     */
    public static String customData(Activity home) throws Exception {
        HeadUnit car = Start.linkCar(home);
        try {
            LinkedBlockingQueue<String> answers = new LinkedBlockingQueue<>();
            IOnCustomDataResponse callback = new IOnCustomDataResponse() {
                public void onReceive(ECP_C2P_CUSTOM_PROTOCOL response) {
                    answers.add("answer sub " + response.getSubCmd() + " (car seq " + response.getRequestSeq() + ")");
                }

                public void onTimeOut() {
                    answers.add("timeout");
                }

                public void onError(Throwable throwable) {
                }

                public void unsupported() {
                }

                public void onRemove() {
                }
            };
            PxcCustomProtocolHandler handler = service(home).getPXCForCar().getCustomProtocolHandler();
            ECP_P2C_CUSTOM_PROTOCOL request = new ECP_P2C_CUSTOM_PROTOCOL(home, "{\"q\":1}".getBytes(StandardCharsets.UTF_8));
            request.setSubCmd(4);
            handler.sendCustomData(request, 5000, callback);
            int seq = ByteBuffer.wrap(car.await(request.getCMD(), 10000).body).order(ByteOrder.LITTLE_ENDIAN).getInt(8);
            car.sendCustomData(5, 1, seq, "{\"a\":1}".getBytes(StandardCharsets.UTF_8));
            String answer = answers.poll(10, TimeUnit.SECONDS);

            ECP_P2C_CUSTOM_PROTOCOL late = new ECP_P2C_CUSTOM_PROTOCOL(home, new byte[1]);
            late.setSubCmd(4);
            handler.sendCustomData(late, 1500, callback);
            int lateSeq = ByteBuffer.wrap(car.await(late.getCMD(), 10000).body).order(ByteOrder.LITTLE_ENDIAN).getInt(8);
            // the checker runs once a second of the (simulated) clock
            String timeout = null;
            for (int i = 0; i < 20 && timeout == null; i++) {
                ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
                timeout = answers.poll(200, TimeUnit.MILLISECONDS);
            }
            car.sendCustomData(5, 2, lateSeq, new byte[1]);
            String afterTimeout = answers.poll(1, TimeUnit.SECONDS);
            return "request seq " + seq + " -> " + answer + "; request seq " + lateSeq + " unanswered -> " + timeout
                    + "; its late answer -> " + (afterTimeout == null ? "dropped" : afterTimeout);
        } finally {
            leave(home, car);
        }
    }

    /** MCU-Lite: client info and OTA in ECTinyPlus protobuf on the 0x01080000/0x01090000 pair. */
    public static String mcuLite(Activity home) throws Exception {
        PXCService service = service(home);
        HeadUnit unit = new HeadUnit("127.0.0.1", 10922);
        try (Spy spy = new Spy(home)) {
            unit.connect(0x01080000, 0x01090000);
            ECTinyPlus.ClientInfo info = ECTinyPlus.ClientInfo.newBuilder().setChannel(12345)
                    .setFlavor(Integer.MIN_VALUE).setHuid("MCU-1").setProtoVersion("2").setSupportFunction(0x5).build();
            HeadUnit.Frame reply = unit.send(17301520, info.toByteArray());
            ECTinyPlus.ClientInfoRly rly = ECTinyPlus.ClientInfoRly.parseFrom(reply.body);
            boolean liteType = service.isMCULiteType();

            ECTinyPlus.OTAStart start = ECTinyPlus.OTAStart.newBuilder().setSplitSize(512).setFrequency(20)
                    .addResList(ECTinyPlus.OTAStart.Resource.newBuilder().setSid("fw").setVc(3)).build();
            HeadUnit.Frame otaReply = unit.send(17301568, start.toByteArray());
            String ota = spy.await("onMCUStartOTA", 10000);
            MCU_P2C_OTA_DATA data = new MCU_P2C_OTA_DATA(home);
            data.setData("fw", new byte[]{1, 2, 3, 4}, true);
            service.getPXCForMCULite().addSendCmdIfConnected(data);
            HeadUnit.Frame sent = unit.await(17367072, 10000);
            ECTinyPlus.OTAData otaData = sent == null ? ECTinyPlus.OTAData.getDefaultInstance() : ECTinyPlus.OTAData.parseFrom(sent.body);
            return "client info answered " + hex(reply) + " protoVersion=" + rly.getProtoVersion() + " phoneType="
                    + rly.getPhoneType() + ", MCU-Lite type: " + liteType + "; OTA start answered " + hex(otaReply) + " -> "
                    + ota + "; OTA data to the unit: sid=" + otaData.getSid() + " " + otaData.getData().size() + " bytes last="
                    + otaData.getTag();
        } finally {
            unit.close();
            waitFor(() -> !service.getPXCForMCULite().isConnecting(), 10000);
            service.setPXCType(PXCService.PXC_TYPE_DEFAULT);
        }
    }

    /** MCU: the 0x01060000/0x01070000 pair; its client info reaches the callback, a bad one is refused. */
    public static String mcu(Activity home) throws Exception {
        PXCService service = service(home);
        HeadUnit unit = new HeadUnit("127.0.0.1", 10922);
        try (Spy spy = new Spy(home)) {
            unit.connect(0x01060000, 0x01070000);
            String linked = spy.await("onPxcForMCUConnectChanged", 10000);
            HeadUnit.Frame reply = unit.sendJson(MI_M2P_CLIENT_INFO.CMD, "{\"projectType\":0,\"huid\":\"M-1\",\"version\":\"3\"}");
            String info = spy.await("onReceiveMCUClientInfo", 10000);
            HeadUnit.Frame bad = unit.sendJson(MI_M2P_CLIENT_INFO.CMD, "{\"projectType\":9}");
            return linked + "; client info answered " + hex(reply) + " -> " + (info == null ? null : "onReceiveMCUClientInfo")
                    + "; unknown project type -> " + hex(bad);
        } finally {
            unit.close();
            waitFor(() -> !service.getPXCForMCU().isConnecting(), 10000);
        }
    }

    /** RV: the 0x30000/0x40000 pair reports the rear-view unit's info and starts its mirror. */
    public static String rv(Activity home) throws Exception {
        PXCService service = service(home);
        HeadUnit unit = new HeadUnit("127.0.0.1", 10922);
        try (Spy spy = new Spy(home)) {
            unit.connect(0x30000, 0x40000);
            byte[] info = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putInt(5001).putInt(2).array();
            HeadUnit.Frame infoReply = unit.send(ECP_R2A_RVINFO.CMD, info);
            byte[] size = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putInt(800).putInt(480).array();
            unit.send(ECP_R2A_MIRROR_START.CMD, size);
            String mirror = spy.await("onRVSetMirrorStateOn", 10000);
            return "RV info answered " + hex(infoReply) + " version=" + service.getPXCForRV().getVersion() + " control="
                    + service.getPXCForRV().getControlType() + "; mirror start -> " + mirror + ", mirroring: "
                    + service.getPXCForRV().isMirroring();
        } finally {
            unit.close();
            waitFor(() -> !service.getPXCForRV().isConnecting(), 10000);
        }
    }

    /** AutoTest: the 0x33000/0x34000 pair links and takes the licence commands it registers. */
    public static String autoTest(Activity home) throws Exception {
        PXCService service = service(home);
        HeadUnit unit = new HeadUnit("127.0.0.1", 10922);
        try {
            unit.connect(0x33000, 0x34000);
            waitFor(() -> service.getPXCForAutoTest().isConnecting(), 10000);
            boolean linked = service.getPXCForAutoTest().isConnecting();
            HeadUnit.Frame reply = unit.sendJson(ECP_C2P_CHECK_SN.CMD, "{}");
            HeadUnit.Frame unknown = unit.send(ECP_C2P_SWITCH_TO_APP_PAGE.CMD, null);
            return "linked: " + linked + "; check SN answered " + hex(reply) + "; a car-only command -> " + hex(unknown);
        } finally {
            unit.close();
            waitFor(() -> !service.getPXCForAutoTest().isConnecting(), 10000);
        }
    }

    /**
     * DataService: onBind, which runs outside any call of the client (the manifest's permission guards
     * the binding), hands out the binder; each call needs the permission; a bound app tells the program
     * which app is in front.
     */
    public static String dataService(Activity home) throws Exception {
        Application app = home.getApplication();
        DataService data = Robolectric.setupService(DataService.class);
        IRemoteService remote = IRemoteService.Stub.asInterface(data.onBind(new Intent()));
        String refused;
        try {
            remote.setAppStatus("com.example.nav", true);
            refused = "taken";
        } catch (SecurityException e) {
            refused = "refused (" + e.getClass().getSimpleName() + ")";
        }
        shadowOf(app).grantPermissions("fennora.sdk.permission.DATA_SERVICE");
        try {
            String before = ECSDKService.getInstance().getCurrentPackageName();
            remote.setAppStatus("com.example.nav", true);
            String front = ECSDKService.getInstance().getCurrentPackageName();
            remote.setAppStatus("com.example.nav", false);
            return "bound: " + (remote != null) + "; a call without the permission " + refused
                    + "; with it, setAppStatus -> front app " + front
                    + " (was " + before + ")";
        } finally {
            shadowOf(app).denyPermissions("fennora.sdk.permission.DATA_SERVICE");
        }
    }

    /**
     * Net share: with the car's client info asking for a login, the program's Socks5Manager (as the
     * connection settings' switch starts it) binds SocksService, whose SOCKS5 server on 10923 lets the
     * car in only with "mideto" and the MD5 of its uuid and tunnels it to a web server; its DNS on
     * 10924 resolves the car's names.
     */
    public static String netShare(Activity home) throws Exception {
        Application app = home.getApplication();
        HeadUnit car = connect(home);
        HttpServer web = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        web.createContext("/", exchange -> {
            byte[] page = ("page for " + exchange.getRequestURI()).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        web.start();
        Socks5Manager manager = Socks5Manager.getInstance();
        try {
            car.sendJson(ECP_C2P_CLIENT_INFO.CMD, new JSONObject(clientInfoJson(Integer.MIN_VALUE, "12345", 0))
                    .put("uuid", "CAR-UUID-7").put("enableSockServerAuth", true).toString());
            // Android binds the service for the program
            SocksService socks = Robolectric.setupService(SocksService.class);
            shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SocksService.class),
                    socks.onBind(new Intent(app, SocksService.class)));
            manager.startSocksServer(service(home).getPXCForCar().getClientInfo());
            waitFor(manager::isServiceStarted, 5000);
            Thread.sleep(300);
            String wrong;
            try {
                car.netShare(10923, "mideto", "guess", "127.0.0.1", web.getAddress().getPort()).close();
                wrong = "let in";
            } catch (IOException e) {
                wrong = e.getMessage();
            }
            String page;
            try (Socket tunnel = car.netShare(10923, "mideto", HeadUnit.sharePassword("CAR-UUID-7"), "localhost",
                    web.getAddress().getPort())) {
                tunnel.getOutputStream().write("GET /news HTTP/1.0\r\nHost: localhost\r\n\r\n".getBytes(StandardCharsets.UTF_8));
                String response = new String(tunnel.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
                page = response.substring(0, response.indexOf("\r\n")) + " \"" + response.substring(response.indexOf("\r\n\r\n") + 4) + "\"";
            }
            return "SocksService bound: " + manager.isServiceStarted() + "; wrong password -> " + wrong
                    + "; car's login -> tunnel to localhost -> " + page + "; DNS localhost -> " + car.resolve(10924, "localhost")
                    + ", no.such.host.invalid -> " + car.resolve(10924, "no.such.host.invalid");
        } finally {
            manager.stopSocksServer();
            web.stop(0);
            leave(home, car);
        }
    }

    /** ThirdAppService: a bound app's TTS audio is played on the car (start, data, stop). */
    public static String thirdAppSpeech(Activity home) throws Exception {
        Application app = home.getApplication();
        HeadUnit car = Start.linkCar(home);
        shadowOf(app).grantPermissions("fennora.sdk.permission.DATA_SERVICE");
        try {
            IRemoteService sdk = IRemoteService.Stub.asInterface(Robolectric.setupService(DataService.class).onBind(new Intent()));
            sdk.startAudio(16000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
            sdk.processAudio(new byte[640], 640);
            sdk.stopAudio();
            HeadUnit.Frame start = car.await(ECP_P2C_AUDIO_START.CMD, 10000);
            HeadUnit.Frame data = car.await(ECP_P2C_AUDIO_TTS_DATA.CMD, 10000);
            HeadUnit.Frame stop = car.await(ECP_P2C_AUDIO_STOP.CMD, 10000);
            return "car got audio start " + (start == null ? null : start.text()) + ", TTS data "
                    + (data == null ? null : data.body.length + " bytes") + ", audio stop " + (stop == null ? null : stop.text());
        } finally {
            shadowOf(app).denyPermissions("fennora.sdk.permission.DATA_SERVICE");
            leave(home, car);
        }
    }

    /**
     * NotificationService: once the car asks for the phone's messages, a WeChat notification goes to it
     * only while WeChat forwarding is on: the custom config's WeChat switch (which this SDK build never
     * fetches: CustomMadeManager returns on its channel), or a car of the NI product type, as the car's
     * client info tells it.
     */
    public static String notificationForward(Activity home) throws Exception {
        HeadUnit ni = connect(home);
        ni.sendJson(ECP_C2P_CLIENT_INFO.CMD, new JSONObject(clientInfoJson(Integer.MIN_VALUE, "12345", PXCForCar.getDefaultSupportFunction()))
                .put("productType", ECP_C2P_CLIENT_INFO.ECP_PRODUCT_TYPE_NI).toString());
        waitFor(() -> service(home).getPXCForCar().isNiProduct(), 5000);
        String niSeen = "NI car (NI product: " + service(home).getPXCForCar().isNiProduct() + ") " + forwardWeChat(home, ni);
        HeadUnit standard = Start.linkCar(home);
        waitFor(() -> !service(home).getPXCForCar().isNiProduct(), 5000);
        return niSeen + "; standard car (NI product: " + service(home).getPXCForCar().isNiProduct() + ", the custom config's WeChat switch: "
                + WechatUtil.isWechatEnable() + ") " + forwardWeChat(home, standard);
    }

    /** The car asks for the phone's messages; WeChat posts a notification; what the car got. Leaves the link. */
    static String forwardWeChat(Activity home, HeadUnit car) throws Exception {
        try {
            HeadUnit.Frame asked = car.sendJson(ECP_C2P_REQUEST_PHONE_SYSTEM_MESSAGE_NOTIFICATION.CMD, "{\"enable\":true}");
            Notification chat = new Notification.Builder(home, "chat").setSmallIcon(android.R.drawable.ic_dialog_email)
                    .setContentTitle("Li").setContentText("on my way").setTicker("Li: on my way").build();
            NotificationService listener = Robolectric.setupService(NotificationService.class);
            listener.onNotificationPosted(new StatusBarNotification("com.tencent.mm", "com.tencent.mm", 1, null, 0, 0,
                    chat, Process.myUserHandle(), null, System.currentTimeMillis()));
            HeadUnit.Frame message = car.await(new ECP_P2C_PHONE_NOTIFICATION_MESSAGE(home).getCMD(), 3000);
            String text = message == null ? "nothing"
                    : "type " + message.body[0] + " " + new String(message.body, 1, message.body.length - 1, StandardCharsets.UTF_8);
            return "request answered " + hex(asked) + "; WeChat notification -> car got " + text;
        } finally {
            leave(home, car);
        }
    }

    /**
     * Phone controls car devices: a car that supports it gets GetDevices, answers with its devices,
     * and a setting the phone makes (InvokeAction) is answered back to the program's listener.
     */
    public static String phoneControlsCar(Activity home) throws Exception {
        HeadUnit car = connect(home);
        PhoneControlCarManager manager = EcSdkManager.getPhoneControlCarManager();
        LinkedBlockingQueue<String> answers = new LinkedBlockingQueue<>();
        CarDeviceControlCallback listener = new CarDeviceControlCallback() {
            @Override
            public void onInvokeActionResp(CarDevice device, Property property, RespMessage resp) {
                answers.add(device.getName() + " siid " + property.getSiid() + " status " + resp.getStatus() + " " + resp.getDescription());
            }

            @Override
            public void onInvokeActionNotify(CarDevice device, Property property, List<Object> values) {
            }
        };
        manager.registerCarDeviceControlCallback(listener);
        try {
            car.sendJson(ECP_C2P_CLIENT_INFO.CMD, clientInfoJson(Integer.MIN_VALUE, "11",
                    ECP_C2P_CLIENT_INFO.ECP_SUPPORT_FUNCTION_PHONE_CONTROL_CAR));
            LinkedBlockingQueue<Map<String, CarDevice>> lists = new LinkedBlockingQueue<>();
            if (!manager.requestDevices(lists::add)) {
                return "the program does not take the car as one that supports phone control";
            }
            JSONObject request = new JSONObject(car.await(ECP_P2C_PHONE_CONTROL_CAR.CMD, 10000).text());
            car.sendJson(ECP_C2P_PHONE_CONTROL_CAR_RESULT.CMD,
                    new JSONObject(PhoneControlCarTestKt.DEVICES).put("requestId", request.getString("requestId")).toString());
            waitFor(() -> !lists.isEmpty(), 10000);
            Map<String, CarDevice> devices = lists.poll();
            CarDevice air = devices == null ? null : devices.get("device_air_conditioner");
            if (air == null) {
                return "asked " + request.getString("intent") + ", no device list came back";
            }
            Property fan = air.getProperty(257);
            air.invokeActionBySetValue(fan, 3);
            JSONObject invoke = new JSONObject(car.await(ECP_P2C_PHONE_CONTROL_CAR.CMD, 10000).text());
            JSONObject action = invoke.getJSONObject("action");
            JSONObject result = new JSONObject().put("did", action.getString("did")).put("siid", action.getInt("siid"))
                    .put("aiid", action.getInt("aiid")).put("status", 0).put("description", "ok");
            car.sendJson(ECP_C2P_PHONE_CONTROL_CAR_RESULT.CMD, new JSONObject().put("requestId", invoke.getString("requestId"))
                    .put("intent", "invoke-action").put("result", result).toString());
            String answer = null;
            for (int i = 0; i < 500 && answer == null; i++) {
                ShadowLooper.idleMainLooper();
                answer = answers.poll(20, TimeUnit.MILLISECONDS);
            }
            return "asked " + request.getString("intent") + " -> " + devices.size() + " device(s), " + air.getName()
                    + "; set " + fan.getName() + " to 3 -> car got " + invoke.getString("intent") + " " + action.opt("in")
                    + " -> listener: " + answer;
        } finally {
            manager.unRegisterCarDeviceControlCallback(listener);
            leave(home, car);
        }
    }

    // ============================ the car's commands the program acts on ============================

    /**
     * Stop navigation: during an emulated navigation (as the debug page's setting asks) on the navi SDK's planned
     * route, the car's ECP_C2P_STOP_NAVIGATION stops it as the car's stop: the car gets the navigation status, and
     * the navigation's voice is given no end words.
     */
    public static String stopNavigation(Activity home) throws Exception {
        // the host's AMap privacy consent (the Flutter side's map plugin gives it once the user agrees)
        NaviSetting.updatePrivacyShow(home, true, true);
        NaviSetting.updatePrivacyAgree(home, true);
        NaviDataManager manager = NaviDataManager.get();
        manager.init(home, 0);
        HeadUnit car = Start.linkCar(home);
        NavigationTtsCallback voice = NaviDataManager.navigationTtsCallback;
        List<String> words = new ArrayList<>();
        manager.setNavigationTtsCallback(new NavigationTtsCallback() {
            public void onPlayTts(int type, String text) {
                words.add(text);
            }

            public void onBroadcastMute() {
            }

            public void onNavigationStop() {
            }

            public void onPlayRing(NaviRingPlayUtil.RingData ringData) {
            }
        });
        try {
            RouteData route = NaviJobs.planRoute(home, manager);
            DebugManager.get().setEmulateNavigation(true);
            manager.startNavigation(route.getRouteId(), NaviJobs.END, null, true);
            waitFor(NaviDataManager::isOnNavigation, 5000);
            boolean navigating = NaviDataManager.isOnNavigation();
            words.clear();
            car.received.clear();
            HeadUnit.Frame reply = car.send(ECP_C2P_STOP_NAVIGATION.CMD, null);
            waitFor(() -> !NaviDataManager.isOnNavigation()
                    && car.received.stream().anyMatch(f -> f.cmd == ECP_P2C_NAVI_STATUS.CMD), 5000);
            HeadUnit.Frame status = car.await(ECP_P2C_NAVI_STATUS.CMD, 100);
            return "navigating " + navigating + "; the car's stop answered " + hex(reply) + " -> navigating "
                    + NaviDataManager.isOnNavigation() + ", car got status " + (status == null ? null : status.text())
                    + ", end words " + words;
        } finally {
            DebugManager.get().setEmulateNavigation(false);
            manager.setNavigationTtsCallback(voice);
            leave(home, car);
        }
    }

    /**
     * Audio play end: the car linked naming the TXZ engine and playing the phone's speech, the voice helper started
     * as the app coming to the front starts it, a navigation prompt is spoken through the program (TTSPresenter,
     * the engine's TXZ player); once the car has played it, the car's ECP_C2P_AUDIO_PLAY_END with the type the
     * phone tagged the stream with ends the player's wait at once, one with a type the phone does not know is
     * dropped and the wait runs to its 3 s timeout.
     */
    public static String audioPlayEnd(Activity home) throws Exception {
        SpeechJobs.listen();
        HeadUnit car = SpeechJobs.linkCar(home, ECP_C2P_CLIENT_INFO.ECP_SUPPORT_FUNCTION_VR_TEXT, ECP_C2P_CLIENT_INFO.ECP_SPEECH_ENGINE_TXZ);
        try {
            SpeechJobs.voiceHelper(home);
            car.sendJson(ECP_C2P_ENABLE_DOWNLOAD_PHONE_AUDIO.CMD, "{\"tts\":true}");
            return speakUntilPlayEnd(home, car, 9) + "; " + speakUntilPlayEnd(home, car, null);
        } finally {
            SpeechJobs.stopListening();
            leave(home, car);
        }
    }

    /** Four characters (0.8 s) spoken to the car; the car ends them, after playing them, with the type given or the stream's own. */
    static String speakUntilPlayEnd(Context app, HeadUnit car, Integer type) throws Exception {
        TTSPresenter tts = TTSPresenter.getPresenter(app);
        car.received.clear();
        List<HeadUnit.Frame> toCar = new ArrayList<>();
        tts.naviSpeak("前方右转");
        SpeechJobs.waitFor(() -> SpeechJobs.carGot(car, toCar, ECP_P2C_AUDIO_START.CMD, null));
        HeadUnit.Frame start = toCar.stream().filter(f -> f.cmd == ECP_P2C_AUDIO_START.CMD).findFirst().get();
        int stream = new JSONObject(start.text()).getInt("type");
        Thread.sleep(800);
        int tag = type != null ? type : stream;
        long end = System.currentTimeMillis();
        car.sendJson(ECP_C2P_AUDIO_PLAY_END.CMD, "{\"type\":" + tag + "}");
        waitFor(() -> !tts.isSpeaking(), 10000);
        long ms = System.currentTimeMillis() - end;
        return "stream type " + stream + ", the car's end type " + tag
                + " -> the speech ended " + (ms < 1000 ? "at once" : "at the timeout") + " (" + ms + " ms later)";
    }

    /** GPS query: the car's ECP_C2P_QUERY_GPS is answered with the program's current location (the location job's fix). */
    public static String queryGps(Activity home) throws Exception {
        NaviJobs.ensureFix(home);
        LocationInfo fix = LocationProviderProxy.get().getCurrentLocation();
        HeadUnit car = Start.linkCar(home);
        try {
            HeadUnit.Frame reply = car.send(ECP_C2P_QUERY_GPS.CMD, null);
            return "fix " + (fix == null ? null : fix.latitude + "," + fix.longitude) + "; the car's query answered "
                    + hex(reply) + " " + reply.text();
        } finally {
            leave(home, car);
        }
    }

    /** Stop service: a car on Wi-Fi asks the phone to stop the link service (ECP_C2P_REQUEST_STOP_SERVICE); the phone ends the link. */
    public static String stopService(Activity home) throws Exception {
        HeadUnit car = connect(home);
        try (Spy spy = new Spy(home)) {
            car.sendJson(ECP_C2P_CLIENT_INFO.CMD, new JSONObject(clientInfoJson(Integer.MIN_VALUE, "12345", 0))
                    .put("HUID", "HU-0027").put("transportType", ECP_C2P_CLIENT_INFO.ECP_TRANSPORT_ANDROID_WIFI).toString());
            HeadUnit.Frame reply = car.send(ECP_C2P_REQUEST_STOP_SERVICE.CMD, null);
            // the phone closes the link 100 ms on, on its pool's delay handler
            String ended = spy.await("onPxcForCarConnectChanged false", 10000, 50);
            waitFor(() -> car.closed, 5000);
            return "request answered " + hex(reply) + " -> " + ended + "; car's channels closed by the phone: " + car.closed;
        } finally {
            // the stop refuses this car and its address from then on: cleared as clearing the pairs does, for later links
            ClientVerify.removeRefuseList("HU-0027");
            MDNSClient.getInstance().clearRefuseList();
            WifiDirectService.mAutoConnect = true;
            leave(home, car);
        }
    }

    // ================================ the car's wheel keys ================================

    /** The stand-in head unit sends a click of one of the car's keys (MultifunctionKey codes). */
    static void wheelKey(HeadUnit car, int keyCode) throws Exception {
        car.sendJson(ECP_C2P_SEND_BTN_EVENT_TO_PHONE.CMD, "{\"keyCode\":" + keyCode + ",\"eventType\":"
                + MultifunctionKey.ECP_BTN_TYPE_CLICK + "}");
    }

    /** The voice key opens a voice session of the program, as the car screen's voice key does. */
    public static String voiceKey(Activity home) throws Exception {
        HeadUnit car = Start.linkCar(home);
        VoicePresenter voice = VoicePresenter.getPresenter();
        try {
            wheelKey(car, MultifunctionKey.ECP_BTN_KEY_VOICE_ASSISTANT);
            return "voice key -> voice session open " + waitFor(voice::isAlive, 10000);
        } finally {
            VoiceStateProxy.get().destroyVoice();
            waitFor(() -> !voice.isAlive(), 10000);
            leave(home, car);
        }
    }

    /** The volume keys step the music stream. */
    public static String volumeKeys(Activity home) throws Exception {
        HeadUnit car = Start.linkCar(home);
        AudioManager am = (AudioManager) home.getSystemService(Context.AUDIO_SERVICE);
        try {
            am.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
            wheelKey(car, MultifunctionKey.ECP_BTN_KEY_VOLUME_UP);
            waitFor(() -> am.getStreamVolume(AudioManager.STREAM_MUSIC) != 5, 10000);
            int up = am.getStreamVolume(AudioManager.STREAM_MUSIC);
            wheelKey(car, MultifunctionKey.ECP_BTN_KEY_VOLUME_DOWN);
            waitFor(() -> am.getStreamVolume(AudioManager.STREAM_MUSIC) != up, 10000);
            return "music volume 5; volume up -> " + up + "; volume down -> " + am.getStreamVolume(AudioManager.STREAM_MUSIC);
        } finally {
            leave(home, car);
        }
    }

    /** While local music plays (tracks the run makes), the next key skips to the next track and play/pause pauses it. */
    public static String musicKeys(Activity home) throws Exception {
        HeadUnit car = Start.linkCar(home);
        MusicServiceManager music = MusicServiceManager.get();
        try {
            MusicPlaying playing = MusicTestSupport.playLocal(60, "a", "b");
            MusicTestSupport.await(music::isPlaying);
            String first = playing.getPlayingAudioInfo().getTitle();
            wheelKey(car, MultifunctionKey.ECP_BTN_KEY_MEDIA_NEXT);
            MusicTestSupport.await(() -> !first.equals(playing.getPlayingAudioInfo().getTitle()) && music.isPlaying());
            String next = playing.getPlayingAudioInfo().getTitle();
            wheelKey(car, MultifunctionKey.ECP_BTN_KEY_MEDIA_PLAY_PAUSE);
            MusicTestSupport.await(() -> !music.isPlaying());
            return first + " plays; next key -> " + next + " plays; play/pause key -> playing " + music.isPlaying();
        } finally {
            leave(home, car);
        }
    }

    /**
     * With the car screen up, the navigation key opens the car's map page; over it the car opens a page
     * (page 111, the playing page), and the back key goes back to the map.
     */
    public static String navigationAndBackKeys(Activity home) throws Exception {
        HeadUnit car = Start.linkCar(home);
        LayerManager layers = LayerManager.get();
        try {
            ProjectionJobs.carScreen(home);
            wheelKey(car, MultifunctionKey.ECP_BTN_KEY_NAVIGATION);
            waitFor(() -> layers.getTop() instanceof AMapLayer, 10000);
            String opened = String.valueOf(layers.getTop());
            car.sendJson(ECP_C2P_SWITCH_TO_APP_PAGE.CMD, "{\"appId\":0,\"pageId\":111}");
            waitFor(() -> !(layers.getTop() instanceof AMapLayer), 10000);
            String over = String.valueOf(layers.getTop());
            wheelKey(car, MultifunctionKey.ECP_BTN_KEY_BACK);
            waitFor(() -> layers.getTop() instanceof AMapLayer, 10000);
            return "navigation key -> " + opened + "; page 111 over it -> " + over + "; back key -> " + layers.getTop();
        } finally {
            ProjectionJobs.carLeaves();
            leave(home, car);
        }
    }

    /**
     * In a riding group's room (the group server stand-in), the talkie key asks to talk and the group's
     * microphone opens; the switch key mutes the room's microphone, and again unmutes it.
     */
    public static String talkieKeys(Activity home) throws Exception {
        HeadUnit car = Start.linkCar(home);
        GroupServer server = new GroupServer("").start();
        List<String> audio = new CopyOnWriteArrayList<>();
        try {
            EcHttpSDK.INSTANCE.setGroupInterceptor(null);
            EcManager.getEcGroups().init(new GroupOption(home.getApplication(), server.baseUrl(), "", "test", 0));
            GroupManager.INSTANCE.initIntercom(home.getApplication(), 1400000001, "secret");
            TalkieJobs.enterRoom();
            GroupManager.INSTANCE.addGroupTrTcCallbackInterface(new GroupTrTcCallbackInterface() {
                @Override public void setVolume(int volume) { }
                @Override public void isMute(boolean isMute) { audio.add("mute " + isMute); }
                @Override public void isOpenMic(boolean isOpenMic) { audio.add("mic " + isOpenMic); }
                @Override public void isEnterRoom(boolean isEnterRoom) { }
            });
            wheelKey(car, MultifunctionKey.ECP_BTN_KEY_TALKIE);
            boolean talking = waitFor(() -> ImDispatcher.get().mSpeaking, 10000);
            ImDispatcher.get().stopSpeak(0, true);
            wheelKey(car, MultifunctionKey.ECP_BTN_KEY_TALKIE_GROUP_SWITCH_MUTE);
            waitFor(() -> GroupInfoManager.get().isMute(), 10000);
            wheelKey(car, MultifunctionKey.ECP_BTN_KEY_TALKIE_GROUP_SWITCH_MUTE);
            waitFor(() -> audio.size() == 4, 10000);
            return "in room: talkie key -> talking " + talking + "; talk stopped; switch key twice; the group's audio: " + audio;
        } finally {
            GroupManager.INSTANCE.clearGroupTrTcCallbackInterface();
            GroupInfoController.get().onExitRoom();
            GroupManager.INSTANCE.release();
            server.stop();
            leave(home, car);
        }
    }
}
