package com.galvato.miaokong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.IBinder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import com.galvato.miaokong.start.CarlinkJobs;

import net.fennora.sytaren.EcActivity;
import net.fennora.sytaren.ble.BleDispatcher;
import net.fennora.sytaren.ble_net.BleNetHelper;
import net.fennora.sytaren.bluetooth.BleService;
import net.fennora.sytaren.bridge.BleBridge;
import net.fennora.sytaren.common.base.WifiDirectConnectHelper;
import net.fennora.sytaren.common.base.WifiDirectHandler;
import net.fennora.sytaren.common.base.WifiDirectScanner;
import net.fennora.sytaren.ec.EcManager;
import net.fennora.sytaren.navi.location.LocationProviderProxy;
import net.fennora.sytaren.navi.presenter.NaviDataManager;
import net.fennora.sytaren.sdk_communication.C2P.ECP_C2P_CLIENT_INFO;
import net.fennora.sytaren.sdk_communication.EcSdkManager;
import net.fennora.sytaren.sdk_communication.MDNSClient;
import net.fennora.sytaren.sdk_communication.PXCService;

import standin.carlink.HeadUnit;

/**
 * The program's start under Robolectric (README's start command runs it): App, the launcher MainActivity,
 * then the Flutter side's calls on the instrument_nav channel, played here as Dart would make them, opening
 * EcActivity and the phone home; -Dstart.jobs names further jobs driven from there.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    /** Calls a channel method as Dart does and returns what the plugin answered. */
    public static List<String> callDart(DartExecutor dart, String channel, String method, Object args) {
        List<String> replies = new ArrayList<>();
        dart.send(channel, new MethodCall(method, args), new MethodChannel.Result() {
            @Override
            public void success(Object result) {
                replies.add("success: " + result);
            }

            @Override
            public void error(String code, String message, Object details) {
                replies.add("error: " + code + " " + message);
            }

            @Override
            public void notImplemented() {
                replies.add("notImplemented");
            }
        });
        System.out.println("[dart] " + channel + "." + method + " -> " + replies);
        return replies;
    }

    /** Prints the text and the kind of each shown view, one line each, indented by depth. */
    public static void printScreen(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + text);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printScreen(group.getChildAt(i), indent + "  ");
            }
        }
    }

    public static void screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        int width = Math.max(root.getWidth(), 1);
        int height = Math.max(root.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screenshots/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("[screen] saved " + file.getAbsolutePath());
    }

    /**
     * A fresh process for the SDK (a test run before may have started it in its own application),
     * and the BLE service that Android starts when the car link binds it, serving both accessory kinds.
     */
    public static void freshStart(Application app) {
        EcSdkManager.getInstance().isInit.set(false);
        PXCService.sInstance = null;
        dropDiscovery();
        BleDispatcher.sInstance = null;
        BleNetHelper.sInstance = null;
        WifiDirectConnectHelper.sInstance = null;
        WifiDirectScanner.mInstance = null;
        WifiDirectHandler.mInstance = null;
        IBinder binder = Robolectric.setupService(BleService.class).onBind(new Intent()
                .putStringArrayListExtra(BleService.KEY_SUPPORT, new ArrayList<>(Arrays.asList("hud", "wrc"))));
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BleService.class), binder);
    }

    /** Closes the discovery an earlier application started (its JmDNS would still answer cars) and drops it. */
    public static void dropDiscovery() {
        MDNSClient old = MDNSClient.sInstance;
        if (old != null) {
            old.stop();
            old.stopDiscoveryInternal();
        }
        MDNSClient.sInstance = null;
    }

    /** The host's stop of the SDK, as the plugin's detach makes it (see the end of start). */
    public static void stopSdk() {
        try {
            EcManager.getManager().onDestroy();
        } catch (NullPointerException e) {
            BleBridge.getImpl().destroy();
        }
        PXCService.sInstance = null;
        // the navigation singletons hold this run's application
        LocationProviderProxy.instance = null;
        NaviDataManager.instance = null;
    }

    /** Further jobs to drive from the phone home, in the order named: -Dstart.jobs=car,music,... */
    static final List<String> jobs = Arrays.asList(System.getProperty("start.jobs", "").split(","));

    /** The stand-in head unit connects on loopback and tells who it is; returns once the phone holds the link. */
    public static HeadUnit linkCar(Activity home) throws Exception {
        awaitLetGo(home);
        HeadUnit car = new HeadUnit("127.0.0.1", 10922);
        car.connect();
        car.sendJson(ECP_C2P_CLIENT_INFO.CMD, new JSONObject().put("flavor", Integer.MIN_VALUE).put("channel", "12345")
                .put("HUID", "HU-0001").put("pxcVersion", "1.0").toString());
        for (int i = 0; i < 250 && !PXCService.getInstance(home).getPXCForCar().isConnecting(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        ShadowLooper.idleMainLooper();
        return car;
    }

    /** A car closed just before is let go by the phone first: a car of the same address linking again at once is refused. */
    public static void awaitLetGo(Activity home) throws Exception {
        CarlinkJobs.waitFor(() -> !PXCService.getInstance(home).getPXCForCar().isConnecting(), 5000);
    }

    /** car: the stand-in head unit connects on loopback, tells who it is, and the phone home shows the link. */
    static void car(Activity home) throws Exception {
        HeadUnit car = linkCar(home);
        System.out.println("[car] connected: " + PXCService.getInstance(home).getPXCForCar().isConnecting()
                + "; the phone home shows:");
        printScreen(home.getWindow().getDecorView(), "  ");
        screenshot(home, home.getClass().getSimpleName() + "-car");
        car.close();
    }

    /** A named job's class in com.galvato.miaokong.start: NameJobs (music: MusicJobs); null for car. */
    static Class<?> jobClass(String job) throws ClassNotFoundException {
        return job.isEmpty() || job.equals("car") ? null
                : Class.forName("com.galvato.miaokong.start." + Character.toUpperCase(job.charAt(0)) + job.substring(1) + "Jobs");
    }

    /**
     * Before the program starts: a job class's optional before(Application) sets up what a run before this one
     * would have left (a stored setting, a stand-in server the program reaches at its start).
     */
    static void beforeJob(String job, Application app) throws Exception {
        Class<?> jobs = jobClass(job);
        if (jobs != null && Arrays.stream(jobs.getMethods()).anyMatch(m -> m.getName().equals("before"))) {
            jobs.getMethod("before", Application.class).invoke(null, app);
        }
    }

    /** Runs a named job: car here, any other through its job class's run(Activity), driven from the phone home. */
    static void runJob(String job, Activity home) throws Exception {
        Class<?> jobs = jobClass(job);
        if (job.equals("car")) {
            car(home);
        } else if (jobs != null) {
            System.out.println("[job] " + job);
            jobs.getMethod("run", Activity.class).invoke(null, home);
        }
    }

    @Test
    public void start() throws Exception {
        // Native graphics set up their NIO buffer class references on the thread of the first call that needs
        // them; made first on a Glide thread, that lookup can fail and abort the VM. Make it here first.
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(java.nio.ByteBuffer.allocate(4));
        App app = (App) RuntimeEnvironment.getApplication();
        System.out.println("[app] " + app.getClass().getName() + " monitoring set up: " + app.hasInit
                + ", started: " + app.hasStart + " (privacy consent stored: " + app.hasPrivacyConsent() + ")");

        for (String job : jobs) {
            beforeJob(job, app);
        }
        freshStart(app);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        DartExecutor dart = main.get().getFlutterEngine().getDartExecutor();
        callDart(dart, "instrument_nav", "getPlatformVersion", null);
        assertEquals(1, callDart(dart, "instrument_nav", "startNavigation", null).size());

        ShadowActivity.IntentForResult opened = shadowOf(main.get()).getNextStartedActivityForResult();
        assertNotNull(opened);
        assertEquals(1005, opened.requestCode);
        System.out.println("[start] " + opened.intent.getComponent().getClassName() + " for result " + opened.requestCode);
        ActivityController<EcActivity> ec = Robolectric.buildActivity(EcActivity.class, opened.intent).setup();
        ShadowLooper.idleMainLooper();
        System.out.println("[screen] " + ec.get().getClass().getSimpleName() + " shows:");
        printScreen(ec.get().getWindow().getDecorView(), "  ");
        screenshot(ec.get(), ec.get().getClass().getSimpleName());

        for (String job : jobs) {
            runJob(job, ec.get());
        }

        ec.pause().stop().destroy();
        assertEquals(1, callDart(dart, "instrument_nav", "stopNavigation", null).size());
        try {
            main.pause().stop().destroy();
        } catch (NullPointerException e) {
            // Robolectric's Wi-Fi Direct channel cannot stop a scan (no listener map): the rest of the SDK's stop
            BleBridge.getImpl().destroy();
        }
        PXCService.sInstance = null;
        LocationProviderProxy.instance = null;
        NaviDataManager.instance = null;
        System.out.println("[start] stopped");
    }
}
