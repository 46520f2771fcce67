package com.galvato.miaokong.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.galvato.miaokong.Start;

import net.fennora.server.AppServer;
import net.fennora.sytaren.EcActivity;
import net.fennora.sytaren.bridge.BuildConfigBridge;
import net.fennora.sytaren.common.base.mirror.DialogContainer;
import net.fennora.sytaren.common.base.mirror.DialogFactory;
import net.fennora.sytaren.common.base.mirror.LayerManager;
import net.fennora.sytaren.common.base.mirror.MToast;
import net.fennora.sytaren.common.base.mirror.MirrorStandardDialog;
import net.fennora.sytaren.common.base.mirror.ToastContainer;
import net.fennora.sytaren.common.debug.AppUtil;
import net.fennora.sytaren.common.debug.DebugManager;
import net.fennora.sytaren.common.debug.EnvironmentType;
import net.fennora.sytaren.common.httpapi.AppServerEnv;
import net.fennora.sytaren.ec.EcManager;
import net.fennora.sytaren.ec.R;
import net.fennora.sytaren.sdk_communication.C2P.ECP_C2P_CLIENT_INFO;
import net.fennora.sytaren.sdk_communication.PXCService;
import net.fennora.sytaren.system.EcDebugActivity;
import net.fennora.sytaren.system.layer.ThemeStoreLayer;
import net.fennora.sytaren.utils.MD5Utils;
import net.fennora.sytaren.utils.ProjectConfigUtil;
import net.fennora.sytaren.utils.SpUtil;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.ConnectException;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.concurrent.TimeUnit;

import standin.carlink.HeadUnit;

/**
 * core: the skeleton's jobs driven from the running phone home (EcActivity): its layer stack, toasts and
 * standard dialog; the theme switch from the theme store; the signed HTTP base and the SDK config gates
 * against the app-server stand-in; the environment picked in the debug page.
 */
public final class CoreJobs {

    public static void run(Activity home) throws Exception {
        System.out.println("[core] ec activity: " + home.getClass().getSimpleName() + " shows "
                + ((ViewGroup) home.findViewById(android.R.id.content)).getChildAt(0).getClass().getSimpleName());
        System.out.println("[core] layers: " + layers(home));
        System.out.println("[core] theme: " + theme(home));
        String[] connect = connectConfig(home);
        System.out.println("[core] http: " + connect[0]);
        System.out.println("[core] connect config: " + connect[1]);
        System.out.println("[core] debug environment: " + debugEnvironment(home));
    }

    /** The phone home as the host opens it, for a job's test. */
    public static ActivityController<EcActivity> openHome() {
        EcManager.getManager().preInit(RuntimeEnvironment.getApplication(), "FENNORA_APP_KEY_PLACEHOLDER");
        Start.freshStart(RuntimeEnvironment.getApplication());
        ActivityController<EcActivity> home = Robolectric.buildActivity(EcActivity.class).setup();
        ShadowLooper.idleMainLooper();
        return home;
    }

    /** Closes the home and stops the SDK; returns once the car link's port is free for the next test. */
    public static void closeHome(ActivityController<EcActivity> home) {
        home.pause().stop().destroy();
        Start.stopSdk();
        for (int i = 0; i < 100; i++) {
            try (ServerSocket free = new ServerSocket(10922)) {
                return;
            } catch (IOException e) {
                try {
                    Thread.sleep(30);
                } catch (InterruptedException stop) {
                    return;
                }
            }
        }
    }

    static void tap(View view) {
        // taps a second apart, as the single-click guards want
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static TextView findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String top() {
        return LayerManager.get().getTop() == null ? "home" : LayerManager.get().getTop().getClass().getSimpleName();
    }

    /**
     * The phone home's stack: the Me tab replaces it with the settings page, its connect item adds a page,
     * back pops it, the home tab pops all; a toast and a standard dialog show in the home's containers.
     */
    public static String layers(Activity home) {
        StringBuilder seen = new StringBuilder();
        tap(home.findViewById(R.HomeCardIds.v_user));
        seen.append("Me tab -> ").append(top());
        tap(home.findViewById(R.id.item_conn));
        seen.append("; connect item -> ").append(top()).append(" (").append(LayerManager.get().getPhoneImpl().getLayerCount())
                .append(" layers)");
        home.onBackPressed();
        ShadowLooper.idleMainLooper();
        seen.append("; back -> ").append(top());
        tap(home.findViewById(R.HomeCardIds.v_fennora));
        seen.append("; home tab -> ").append(top()).append(" (").append(LayerManager.get().getPhoneImpl().getLayerCount())
                .append(" layers)");

        View screen = home.getWindow().getDecorView();
        ToastContainer toasts = find(screen, ToastContainer.class);
        MToast.show("Saved");
        seen.append("; toast \"").append(toasts.getShowingText()).append('"');
        ShadowLooper.idleMainLooper(ToastContainer.DURATION_SHORT + 10, TimeUnit.MILLISECONDS);
        seen.append(toasts.getShowingText() == null ? " gone" : " stays");

        DialogContainer dialogs = find(screen, DialogContainer.class);
        MirrorStandardDialog dialog = DialogFactory.createPhoneDialog(MirrorStandardDialog.class);
        dialog.setTitle("Disconnect?");
        dialog.setContent("The car will stop mirroring.");
        dialog.show();
        ShadowLooper.idleMainLooper();
        seen.append("; dialog shown: ").append(dialog.isShowing() && dialogs.getChildCount() == 1);
        findText(dialogs, home.getString(android.R.string.ok)).performClick();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        seen.append(", OK dismissed it: ").append(!dialog.isShowing() && dialogs.getChildCount() == 0);
        return seen.toString();
    }

    private static int statusColor(Activity home) {
        return find(home.findViewById(R.id.connect_status_layout), TextView.class).getCurrentTextColor();
    }

    /**
     * The theme store as the car's page 200 opens it (replaceAll; with no car screen up the phone takes it):
     * its settings tab, then light and dark; the phone home's status text, a theme listener, follows.
     */
    public static String theme(Activity home) {
        LayerManager.get().replaceAll(new ThemeStoreLayer());
        ShadowLooper.idleMainLooper();
        View store = LayerManager.get().getTop().getView();
        tap(store.findViewById(net.fennora.sytaren.system.R.id.tv_theme_setting));
        tap(store.findViewById(net.fennora.sytaren.system.R.id.tv_light));
        int light = statusColor(home);
        boolean lightDark = net.fennora.sytaren.theme.ThemeManager.get().getPhoneTheme().isDark();
        tap(store.findViewById(net.fennora.sytaren.system.R.id.tv_dark));
        int dark = statusColor(home);
        boolean darkDark = net.fennora.sytaren.theme.ThemeManager.get().getPhoneTheme().isDark();
        tap(store.findViewById(net.fennora.sytaren.system.R.id.tv_light));
        String seen = "theme store light: dark=" + lightDark + ", status text #" + Integer.toHexString(light)
                + "; dark: dark=" + darkDark + ", status text #" + Integer.toHexString(dark)
                + "; back to light: #" + Integer.toHexString(statusColor(home));
        LayerManager.get().getPhoneImpl().popAll();
        ShadowLooper.idleMainLooper();
        return seen;
    }

    /** The stand-in head unit connects once the phone's car link listens (again, after the last link dropped). */
    public static HeadUnit connectWhenListening() throws Exception {
        HeadUnit car = new HeadUnit("127.0.0.1", 10922);
        for (int i = 0; ; i++) {
            try {
                car.connect();
                return car;
            } catch (ConnectException e) {
                if (i == 100) {
                    throw e;
                }
                Thread.sleep(30);
            }
        }
    }

    /** The stand-in head unit connects (once the phone listens) and tells its flavor, channel and HUID. */
    static HeadUnit connect(Activity home, int flavor, String channel, String huid) throws Exception {
        HeadUnit car = connectWhenListening();
        car.sendJson(ECP_C2P_CLIENT_INFO.CMD, new JSONObject().put("flavor", flavor).put("channel", channel)
                .put("HUID", huid).put("pxcVersion", "1.0").toString());
        for (int i = 0; i < 75 && !(huid.equals(SpUtil.getCarHuid(home))
                && PXCService.getInstance(home).getPXCForCar().isConnecting()); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        Thread.sleep(50);
        ShadowLooper.idleMainLooper();
        return car;
    }

    /** Closes the link and waits until the phone has dropped it. */
    static void disconnect(Activity home, HeadUnit car) throws InterruptedException {
        car.close();
        for (int i = 0; i < 150 && PXCService.getInstance(home).getPXCForCar().isConnecting(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        ShadowLooper.idleMainLooper();
    }

    /** A car links with its flavor and channel; true once the phone took it (stored its HUID). */
    private static boolean link(Activity home, int flavor, String channel, String huid) throws Exception {
        HeadUnit car = connect(home, flavor, channel, huid);
        boolean taken = huid.equals(SpUtil.getCarHuid(home));
        disconnect(home, car);
        return taken;
    }

    private static ProjectConfigUtil.ConfigStatus answered(String channel) throws InterruptedException {
        for (int i = 0; i < 200 && ProjectConfigUtil.getCacheStatus(channel) == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        return ProjectConfigUtil.getCacheStatus(channel);
    }

    /**
     * The car link's remote connect config: a car of flavor 16 links on channel chA (allowed by the app
     * server) and on chB (refused). The first link of a channel waits while the phone asks the server
     * (project-connect-config through the signed HTTP base); the answer, or the error code, is kept and
     * decides the next link. Returns what the HTTP base did and what the gates decided.
     */
    public static String[] connectConfig(Activity home) throws Exception {
        AppServer server = AppServerEnv.get();
        server.putConnectConfig("chA", 0);
        server.putConnectConfig("chB", 3043);
        ProjectConfigUtil.sInstance = null;
        StringBuilder gates = new StringBuilder();
        StringBuilder http = new StringBuilder();
        for (String channel : new String[]{"chA", "chB"}) {
            SpUtil.put(home, "KEY_CONFIG_STATUS_" + channel, -1);
            gates.append(channel).append(": first link taken: ").append(link(home, 16, channel, "HU-" + channel + "-1"));
            ProjectConfigUtil.ConfigStatus status = answered(channel);
            String sign = server.lastSign;
            server.lastSign = null;
            String sec = sign == null ? "" : sign.substring(sign.indexOf(',') + 1);
            String expected = MD5Utils.Md5(SpUtil.getString(home, "X-TOKEN", "") + AppUtil.getImei(home) + "abc123"
                    + "/v3.3.3/project-connect-config.json" + sec).toUpperCase() + "," + sec;
            http.append(http.length() == 0 ? "" : "; ").append(channel).append(" project-connect-config ")
                    .append(sign == null ? "not asked" : "signed as computed: " + expected.equals(sign))
                    .append(", answer kept: ").append(status);
            gates.append(", next link taken: ").append(link(home, 16, channel, "HU-" + channel + "-2")).append("; ");
        }
        return new String[]{http.toString(), gates.toString().trim()};
    }

    /**
     * The debug page as its broadcast opens it: five taps on the device id show the environment item, which
     * picks SANDBOX; after a restart the base URLs are the sandbox's. ONLINE is picked back at the end. The
     * home pauses under the page and resumes when it closes, as Android does.
     */
    public static String debugEnvironment(Activity home) throws Exception {
        AppServer server = AppServerEnv.get();
        String online = server.baseUrl();
        DebugManager.get().setEnvironmentJson(EnvironmentType.SANDBOX,
                "{\"type\":2,\"url\":\"" + online + "/sandbox\",\"url_japi\":\"" + online + "/sandbox\"}");
        EcDebugActivity.startSelfByBroadcast();
        new Instrumentation().callActivityOnPause(home);
        ShadowLooper.idleMainLooper();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityController<EcDebugActivity> page = Robolectric.buildActivity(EcDebugActivity.class, opened).setup();
        EcDebugActivity debug = page.get();
        for (int i = 0; i < 5; i++) {
            debug.deviceInfoItem.vDeviceId.performClick();
        }
        String seen = "environment item shown: " + (debug.environmentItem.getVisibility() == View.VISIBLE);
        String before = DebugManager.get().getEnvironmentType() + " " + BuildConfigBridge.getImpl().getEnvironment().getUrl();
        tap(debug.environmentItem.vCard);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = dialog.findViewById(net.fennora.sytaren.system.R.id.lv_single_choice);
        int sandbox = java.util.Arrays.asList(EnvironmentType.values()).indexOf(EnvironmentType.SANDBOX);
        list.performItemClick(list.getAdapter().getView(sandbox, null, list), sandbox, sandbox);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        seen += "; " + before + " -> picked " + DebugManager.get().getEnvironmentType() + ", still "
                + BuildConfigBridge.getImpl().getEnvironment().getUrl() + " until a restart";
        page.pause().stop().destroy();
        new Instrumentation().callActivityOnResume(home);
        restart();
        seen += "; after the restart: " + BuildConfigBridge.getImpl().getEnvironment().getUrl();
        DebugManager.get().setEnvironmentType(EnvironmentType.ONLINE);
        restart();
        return seen;
    }

    /** What a restart of the app drops: the environment the bridge built. */
    private static void restart() throws ReflectiveOperationException {
        Field environment = BuildConfigBridge.class.getDeclaredField("environment");
        environment.setAccessible(true);
        environment.set(BuildConfigBridge.getImpl(), null);
    }
}
