package com.galvato.miaokong.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Looper;
import android.app.Notification;
import android.content.Intent;
import android.media.projection.IMediaProjection;
import android.os.Binder;
import android.os.IInterface;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.provider.Settings;
import android.view.View;

import net.fennora.server.AppServer;
import net.fennora.sytaren.TrueMirrorService;
import net.fennora.sytaren.common.base.MediaProjectionKeeper;
import net.fennora.sytaren.common.base.SplitMirrorManager;
import net.fennora.sytaren.common.base.WifiDirectService;
import net.fennora.sytaren.ec.R;
import net.fennora.sytaren.sdk_communication.PXCService;
import net.fennora.sytaren.common.base.OnRequestMediaProjectionCallback;
import net.fennora.sytaren.common.httpapi.AppServerEnv;
import net.fennora.sytaren.mirror.SplitScreenNavigationBar;
import net.fennora.sytaren.mirror.vm.VmWhiteAppListHelper;
import net.fennora.sytaren.bridge.VMBridge;
import net.fennora.sytaren.bridge.VMBridgeImpl;
import net.fennora.sytaren.utils.SpUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.util.Collections;

import com.galvato.miaokong.Start;

import net.fennora.sytaren.bridge.ActivityBridge;
import net.fennora.sytaren.common.base.IBaseActivityImpl;
import net.fennora.sytaren.common.base.MediaProjectService;
import net.fennora.sytaren.common.base.mirror.Layer;
import net.fennora.sytaren.common.base.mirror.LayerManager;
import net.fennora.sytaren.common.base.mirror.VirtualScreenRootManager;
import net.fennora.sytaren.common.base.mirror.VirtualScreenRootView;
import net.fennora.sytaren.bridge.VoiceBridge;
import net.fennora.sytaren.speech.engine.EngineManager;
import net.fennora.sytaren.speech.presenter.VoicePresenter;
import net.fennora.sytaren.sdk_communication.C2P.ECP_C2P_SWITCH_TO_APP_PAGE;
import net.fennora.sytaren.sdk_communication.C2P.ECP_C2P_CLIENT_INFO;
import net.fennora.sytaren.sdk_communication.P2C.ECP_P2C_APPSTATUS_BACKGROUND;
import net.fennora.sytaren.sdk_communication.P2C.ECP_P2C_APPSTATUS_FOREGROUND;
import net.fennora.sytaren.sdk_communication.P2C.ECP_P2C_STOP_SERVICE;
import net.fennora.sytaren.test.TestMediaProjectService;
import net.fennora.sytaren.utils.MirrorCoverImageManager;
import net.fennora.sytaren.utils.Protocol;

import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import standin.carlink.HeadUnit;

/**
 * projection: the car projects on the phone's projection server (ctrl 10921, data 10920) with the project's own fake
 * head unit (TestMediaProjectService) once the stand-in head unit is linked; the car screen comes up, its page
 * commands open their pages, frames go out per credit, the dock opens what it holds, the capture is granted, the twin
 * space boots, Wi-Fi Direct links the car, the split-screen mirror shows the phone beside the car home, and two back
 * presses end the service on the car.
 */
public class ProjectionJobs {

    /** The car that projects now, if any. */
    static TestMediaProjectService projecting;

    public interface Listen {
        boolean start();
    }

    /** Ports are shared with other runs: a listener that just closed frees them later. */
    public static void waitForPort(Listen listen) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!listen.start()) {
            if (System.currentTimeMillis() > end) {
                throw new IllegalStateException("port busy");
            }
            Thread.sleep(100);
        }
    }

    /** The phone's hardware H.264 encoder, as Robolectric plays it: output is the input copied. */
    public static void addPhoneAvcEncoder() {
        MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 1920, 1080);
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("phone.avc.encoder").setIsEncoder(true)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(format).setIsEncoder(true)
                        .setColorFormats(new int[]{MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar}).build()).build());
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC, new ShadowMediaCodec.CodecConfig(1920 * 1080 * 3 / 2,
                1920 * 1080 * 3 / 2, (in, out) -> out.put(in)));
    }

    /**
     * The car configures an 800x480 H.264 projection of display 0 (16) and asks to start data (112); the server
     * listens (a car that left closed it) as the SDK's startProjectionListener opens it.
     */
    public static TestMediaProjectService project(Context context) throws InterruptedException {
        addPhoneAvcEncoder();
        waitForPort(() -> MediaProjectService.getInstance().startListener(true));
        TestMediaProjectService car = new TestMediaProjectService(context);
        projecting = car;
        new Thread(() -> car.startMediaProjectConnection((byte) 0, (byte) 1, (short) 800, (short) 480)).start();
        return car;
    }

    /** The car projects; returns the car screen's root once the car's window shows it. */
    public static VirtualScreenRootView carScreen(Context context) throws InterruptedException {
        project(context);
        long end = System.currentTimeMillis() + 15000;
        VirtualScreenRootView root;
        while ((root = VirtualScreenRootManager.get().getVirtualScreenRootView(0)) == null) {
            if (System.currentTimeMillis() > end) {
                throw new IllegalStateException("no car screen");
            }
            idle();
            Thread.sleep(50);
        }
        return root;
    }

    /** The car stops projecting; true once its window and root are gone. */
    public static boolean carLeaves() throws InterruptedException {
        if (projecting != null) {
            projecting.mQuit.set(true);
            projecting = null;
        }
        MediaProjectService server = MediaProjectService.getInstance();
        // a cover shown over this car's mirror is not sent again to the next car
        MirrorCoverImageManager.getInstance().stopMirrorFail();
        server.releaseSocket();
        long end = System.currentTimeMillis() + 5000;
        // the server closes its ports in the background
        while ((ActivityBridge.getImpl().getPresentation() != null || server.mServerCtrlSocket != null
                || server.mServerDataSocket != null) && System.currentTimeMillis() < end) {
            idle();
            Thread.sleep(50);
        }
        return ActivityBridge.getImpl().getPresentation() == null
                && VirtualScreenRootManager.get().getVirtualScreenRootView(0) == null;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Frames by credits: the data session asks with 114 and each answer adds the frame's length; returns the
     * bytes the car received. Robolectric's virtual display composes nothing, so the frame is the mirror-failure
     * cover (the libjadbd stand-in converts it, Robolectric's codec encodes it).
     */
    public static long frames(TestMediaProjectService car) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (car.mReceiveDataLengthMap.get(0) == null || car.mReceiveDataLengthMap.get(0) == 0L) {
            if (System.currentTimeMillis() > end) {
                return 0;
            }
            // once this car's data session runs (display 0 may still hold the last car's control thread)
            if (MediaProjectService.isDataReceiving() && !MirrorCoverImageManager.getInstance().isShowing()) {
                MirrorCoverImageManager.getInstance().startMirrorFail();
            }
            idle();
            Thread.sleep(50);
        }
        return car.mReceiveDataLengthMap.get(0);
    }

    static String top() {
        Layer top = EngineManager.getTop() != null ? EngineManager.getTop() : LayerManager.get().getTop();
        return top == null ? "home" : top.getClass().getSimpleName();
    }

    /** The layer on top once it is another than before, or after 2 s. */
    static String topAfter(String before) throws InterruptedException {
        for (int i = 0; i < 100 && top().equals(before); i++) {
            idle();
            Thread.sleep(20);
        }
        idle();
        return top();
    }

    /** The car asks for each page (ECP_C2P_SWITCH_TO_APP_PAGE); returns "page -> layer on top" for each. */
    public static List<String> openPages(HeadUnit car, int... pages) throws Exception {
        List<String> opened = new ArrayList<>();
        for (int page : pages) {
            String before = top();
            car.sendJson(ECP_C2P_SWITCH_TO_APP_PAGE.CMD, "{\"appId\":0,\"pageId\":" + page + "}");
            opened.add(page + " -> " + topAfter(before));
        }
        return opened;
    }

    /** The car asks for the voice page (3): returns whether a voice session runs; it is closed again. */
    public static boolean voice(HeadUnit car) throws Exception {
        car.sendJson(ECP_C2P_SWITCH_TO_APP_PAGE.CMD, "{\"appId\":0,\"pageId\":3}");
        for (int i = 0; i < 100 && !VoicePresenter.getPresenter().isAlive(); i++) {
            idle();
            Thread.sleep(20);
        }
        boolean alive = VoicePresenter.getPresenter().isAlive();
        VoiceBridge.getImpl().dismissSpeechDialog();
        idle();
        return alive;
    }

    /**
     * The car's back key twice, sent by the projecting car on its control session (ReverseControlEventInput hands it
     * to the phone's listener): the first press only warns, the second within 2 s ends the service on the car.
     * Returns what the car got after each press.
     */
    public static List<String> backTwice(HeadUnit car) throws Exception {
        List<String> got = new ArrayList<>();
        LayerManager.get().popAll();
        idle();
        // the phone has been up longer than 2 s
        ShadowSystemClock.advanceBy(Duration.ofSeconds(10));
        for (int i = 0; i < 2; i++) {
            if (!projecting.sendKey((byte) 0, Protocol.KEYCODE_BACK)) {
                got.add("no control session");
                continue;
            }
            HeadUnit.Frame stop = null;
            for (int j = 0; j < (i == 0 ? 15 : 250) && stop == null; j++) {
                idle();
                stop = car.await(ECP_P2C_STOP_SERVICE.CMD, 20);
            }
            got.add(stop == null ? "nothing" : "ECP_P2C_STOP_SERVICE");
        }
        return got;
    }

    /** The system's projection token, as the capture prompt hands it back. */
    public static Intent grantedToken() {
        IMediaProjection projection = (IMediaProjection) Proxy.newProxyInstance(IMediaProjection.class.getClassLoader(),
                new Class<?>[]{IMediaProjection.class}, (proxy, method, args) -> {
                    Class<?> type = method.getReturnType();
                    return type == boolean.class ? Boolean.TRUE : type == int.class ? 0 : null;
                });
        Binder token = new Binder() {
            @Override
            public IInterface queryLocalInterface(String descriptor) {
                return projection;
            }
        };
        return new Intent().putExtra("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", token);
    }

    /** The user answers the capture prompt shown on the activity; the result reaches the service the program starts. */
    public static ServiceController<TrueMirrorService> answerCapture(Activity activity, int resultCode, Intent data) {
        ShadowActivity.IntentForResult prompt = shadowOf(activity).getNextStartedActivityForResult();
        if (prompt == null) {
            throw new IllegalStateException("no capture prompt");
        }
        shadowOf(activity).receiveResult(prompt.intent, resultCode, data);
        Intent started;
        do {
            started = shadowOf(activity.getApplication()).getNextStartedService();
        } while (started != null && !"net.fennora.carma.action.MEDIA_PROJECTION_RESULT".equals(started.getAction()));
        if (started == null) {
            throw new IllegalStateException("no capture result for the service");
        }
        return Robolectric.buildService(TrueMirrorService.class, started).create().startCommand(0, 1);
    }

    /**
     * Capture: the phone's listener asks for the screen capture (TrueMirrorService), the user grants it on the
     * top activity; returns what the asker got, whether the projection is kept and the service's notification,
     * what a second ask gets (the kept projection, no prompt), what the mirror-loss check (MirrorImageChecker) does
     * with a capture that yields no image, and whether the reset stops the service.
     */
    public static List<Object> capture(Activity top) {
        List<Object> answers = new ArrayList<>();
        OnRequestMediaProjectionCallback asker = (projection, code) -> {
            answers.add(projection == null ? "no projection" : "projection");
            answers.add(code);
        };
        // what the activity started for a result before
        while (shadowOf(top).getNextStartedActivityForResult() != null) {
            idle();
        }
        IBaseActivityImpl.getInstance(top).requestMediaProjection(asker);
        TrueMirrorService service = answerCapture(top, Activity.RESULT_OK, grantedToken()).get();
        answers.add(MediaProjectionKeeper.get().getMediaProjection() != null ? "kept" : "not kept");
        Notification shown = shadowOf(service).getLastForegroundNotification();
        answers.add(shown == null ? "no notification" : String.valueOf(shown.extras.getCharSequence(Notification.EXTRA_TEXT)));
        IBaseActivityImpl.getInstance(top).requestMediaProjection(asker);
        answers.add(shadowOf(top).getNextStartedActivityForResult() == null ? "no prompt" : "prompt");
        // the mirror-loss check: a capture that yields no image in 5 s is dropped
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        answers.add(MediaProjectionKeeper.get().getMediaProjection() == null ? "dropped without an image" : "kept");
        // the reset ends it: the service stops
        service.onStartCommand(new Intent("net.fennora.carma.action.MEDIA_PROJECTION_RESET"), 0, 2);
        answers.add(shadowOf(service).isStoppedBySelf() ? "stopped" : "running");
        return answers;
    }

    /**
     * Twin space: with the user's twin-space switch on (the connect settings' stored switch), the car screen boots
     * the engine (its stand-in in stubs/) at its mirror area's size with the app lists of the car's channel from the
     * app server stand-in, and the car's page 100 opens it. Returns what the engine then holds, then page 100's layer.
     */
    public static List<String> twinSpace(Context context, HeadUnit car) throws Exception {
        AppServer server = AppServerEnv.get();
        SpUtil.setDefaultLaunchVirtualMachine(context, true);
        // debugging is on (else the car shows the ADB guide first)
        Settings.Global.putInt(context.getContentResolver(), Settings.Global.ADB_ENABLED, 1);
        VmWhiteAppListHelper.instance = null;
        server.putAppLists(new JSONObject().put("app_config_open", "1")
                .put("appList", new JSONArray().put(new JSONObject().put("appName", "Map").put("packageName", "com.map")))
                .put("blackAppList", new JSONArray().put(new JSONObject().put("appName", "Game").put("packageName", "com.game"))));
        try {
            carScreen(context);
            VMBridgeImpl engine = VMBridgeImpl.get();
            for (int i = 0; i < 300 && (engine.getDisplay() == null || engine.getWhiteList().isEmpty()
                    || engine.getBlackList().isEmpty()); i++) {
                idle();
                Thread.sleep(50);
            }
            List<String> seen = new ArrayList<>(List.of("booted " + engine.getDisplay(),
                    "white list " + engine.getWhiteList(), "black list " + engine.getBlackList()));
            seen.addAll(openPages(car, 100));
            return seen;
        } finally {
            server.putAppLists(null);
            carLeaves();
            // the switch goes off again, and the twin space with it
            SpUtil.setDefaultLaunchVirtualMachine(context, false);
            VMBridge.getImpl().shutdownVm("switched off");
        }
    }

    /**
     * The car's dock: taps its navigation icon and its second slot, which holds the last local page opened on the
     * car (local music at first; the phone after the phone page); returns "icon (what it holds) -> layer on top".
     */
    public static List<String> dock(VirtualScreenRootView root) throws InterruptedException {
        List<String> opened = new ArrayList<>();
        // from the car's home
        LayerManager.get().popAll();
        idle();
        int[] icons = {R.id.iv_navi, R.id.iv_music};
        for (int i = 0; i < icons.length; i++) {
            // the icons take one tap in 600 ms
            ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
            String before = top();
            View icon = root.findViewById(icons[i]);
            int held = ((SplitScreenNavigationBar.Item) icon.getTag()).getType();
            String name = held == SplitScreenNavigationBar.TYPE_NAVI_LOCAL ? "navi"
                    : held == SplitScreenNavigationBar.TYPE_OTHER_MUSIC_LOCAL ? "music"
                    : held == SplitScreenNavigationBar.TYPE_OTHER_PHONE ? "music slot (now the phone)" : "music slot (type " + held + ")";
            icon.performClick();
            opened.add(name + " -> " + topAfter(before));
        }
        return opened;
    }

    /**
     * Split-screen mirror: a car just connected tells it offers the mirror overlay (client info 0x8000) and projects on its wide
     * screen; the dock's mirror card asks for the screen capture, the user grants it, and the phone's picture stands
     * beside the car home (SplitMirrorManager, opened by the build's OpenMirrorAppBridgeImpl) while the car is told
     * where it lies (ECP_P2C_APPSTATUS_* mode 3); the card again ends it. Returns what was seen at each step.
     */
    public static List<String> splitMirror(Activity top, HeadUnit car) throws Exception {
        List<String> seen = new ArrayList<>();
        SplitMirrorManager split = (SplitMirrorManager) SplitMirrorManager.getInstance();
        car.sendJson(ECP_C2P_CLIENT_INFO.CMD, new JSONObject().put("flavor", Integer.MIN_VALUE).put("channel", "12345")
                .put("HUID", "HU-0001").put("pxcVersion", "1.0")
                .put("supportFunction", ECP_C2P_CLIENT_INFO.ECP_SUPPORT_FUNCTION_MIRROR_OVERLAY).toString());
        for (int i = 0; i < 250 && !PXCService.getInstance(top).getPXCForCar().isConnecting(); i++) {
            idle();
            Thread.sleep(20);
        }
        try {
            VirtualScreenRootView root = carScreen(top);
            seen.add(split.supportSplitMirror() ? "split mirror offered" : "no split mirror");
            while (shadowOf(top).getNextStartedActivityForResult() != null) {
                idle();
            }
            ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
            root.findViewById(R.id.iv_mirror).performClick();
            answerCapture(top, Activity.RESULT_OK, grantedToken());
            for (int i = 0; i < 100 && !split.onMirroring(); i++) {
                idle();
                Thread.sleep(20);
            }
            View shown = root.findViewById(R.id.split_mirror_display);
            seen.add(shown.getVisibility() == View.VISIBLE ? "phone shown " + shown.getLayoutParams().width + "x"
                    + shown.getLayoutParams().height + " at " + split.getSplitMirrorPosition() : "phone not shown");
            seen.add("car told: " + overlayState(car));
            ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
            root.findViewById(R.id.iv_mirror).performClick();
            idle();
            seen.add(!split.onMirroring() && shown.getVisibility() == View.GONE ? "card again: ended" : "card again: still shown");
            return seen;
        } finally {
            TrueMirrorService.stopMediaProjection(11);
            carLeaves();
            split.setClientSupportOverlay(false, 0, false);
        }
    }

    /** The next mirror state the car gets (ECP_P2C_APPSTATUS_FOREGROUND/BACKGROUND) with an overlay, or "nothing". */
    static String overlayState(HeadUnit car) throws Exception {
        long end = System.currentTimeMillis() + 3000;
        for (HeadUnit.Frame frame; (frame = car.received.poll(Math.max(1, end - System.currentTimeMillis()),
                TimeUnit.MILLISECONDS)) != null; ) {
            if ((frame.cmd == ECP_P2C_APPSTATUS_FOREGROUND.CMD || frame.cmd == ECP_P2C_APPSTATUS_BACKGROUND.CMD)
                    && new JSONObject(frame.text()).optInt("mode") == 3) {
                return frame.text();
            }
        }
        return "nothing";
    }

    /**
     * Wi-Fi Direct: the P2P group with the car as owner forms; the program's receiver answers the owner's 10930
     * (0x70000010) and the car links on 10922. Returns the phone's answer there and the link state.
     */
    public static List<Object> wifiDirect(Context context, PXCService service) throws Exception {
        HeadUnit unit = new HeadUnit("127.0.0.1", 10922);
        unit.announce(InetAddress.getLoopbackAddress(), "FennoRa", Collections.singletonMap("huid", "HU-0002"));
        try {
            WifiP2pInfo info = new WifiP2pInfo();
            info.groupFormed = true;
            info.isGroupOwner = false;
            info.groupOwnerAddress = InetAddress.getLoopbackAddress();
            context.sendBroadcast(new Intent(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION)
                    .putExtra(WifiP2pManager.EXTRA_WIFI_P2P_INFO, info));
            idle();
            for (int i = 0; i < 200 && (unit.phoneAnswer == null || !service.getPXCForCar().isConnecting()); i++) {
                Thread.sleep(50);
            }
            return List.of(WifiDirectService.mWifiDirectConnected ? "wifi direct connected" : "not connected",
                    unit.phoneAnswer == null ? "no answer" : "0x" + Integer.toHexString(unit.phoneAnswer.cmd),
                    service.getPXCForCar().isConnecting() ? "linked" : "not linked");
        } finally {
            unit.close();
        }
    }

    public static void run(Activity home) throws Exception {
        HeadUnit car = Start.linkCar(home);
        if (!PXCService.getInstance(home).getPXCForCar().isConnecting()) {
            car.close();
            throw new IllegalStateException("the car did not link with this run (10922 is another run's?)");
        }
        try {
            VirtualScreenRootView root = carScreen(home);
            System.out.println("[projection] car screen: " + root.getClass().getSimpleName() + " on the car's window "
                    + ActivityBridge.getImpl().getPresentation().getClass().getSimpleName() + ", showing:");
            Start.printScreen(root, "  ");
            System.out.println("[projection] server: 800x480 configured, data started, " + frames(projecting)
                    + " bytes received by credits (114)");
            System.out.println("[projection] page commands: " + openPages(car, 1, 14, 99, 103)
                    + "; 3 -> voice session " + voice(car));
            System.out.println("[projection] dock: " + dock(root));
            System.out.println("[projection] capture: " + capture(home));
            carLeaves();
            System.out.println("[projection] twin space: " + twinSpace(home, car));
        } finally {
            carLeaves();
            car.close();
        }
        awaitUnlinked(home);
        System.out.println("[projection] wifi direct: " + wifiDirect(home, PXCService.getInstance(home)));
        awaitUnlinked(home);
        // the back keys come last: a car the user ended the service on is not linked again by itself
        car = new HeadUnit("127.0.0.1", 10922);
        car.connect();
        try {
            System.out.println("[projection] split mirror: " + splitMirror(home, car));
            carScreen(home);
            System.out.println("[projection] car back twice: " + backTwice(car));
            System.out.println("[projection] car leaves: window and root gone " + carLeaves());
        } finally {
            carLeaves();
            car.close();
        }
        awaitUnlinked(home);
    }

    static void awaitUnlinked(Context context) throws InterruptedException {
        for (int i = 0; i < 100 && PXCService.getInstance(context).getPXCForCar().isConnecting(); i++) {
            Thread.sleep(50);
        }
    }
}
