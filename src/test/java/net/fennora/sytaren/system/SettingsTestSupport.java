package net.fennora.sytaren.system;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import net.fennora.standin.appserver.AppHttpServer;
import net.fennora.sytaren.bridge.BuildConfigBridge;
import net.fennora.sytaren.common.base.BaseActivity;
import net.fennora.sytaren.common.base.mirror.DialogContainer;
import net.fennora.sytaren.common.base.mirror.DialogFactory;
import net.fennora.sytaren.common.base.mirror.Layer;
import net.fennora.sytaren.common.base.mirror.LayerHost;
import net.fennora.sytaren.common.base.mirror.LayerManager;
import net.fennora.sytaren.common.base.mirror.LayerManagerImpl;
import net.fennora.sytaren.common.base.mirror.Owner;
import net.fennora.sytaren.common.debug.DebugManager;
import net.fennora.sytaren.layer.MySettingLayer;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

/** The settings tests' host: the app server stand-in on loopback and a phone layer stack. */
public final class SettingsTestSupport {

    private SettingsTestSupport() {
    }

    /** A fresh app server, set as the environment's API host. */
    public static AppHttpServer server() throws Exception {
        AppHttpServer server = new AppHttpServer();
        server.start();
        DebugManager.get().setEnvironmentJson(DebugManager.get().getEnvironmentType(),
                "{\"type\":" + DebugManager.get().getEnvironmentType().value() + ",\"url\":\"" + server.baseUrl() + "\"}");
        // An environment built by an earlier test of this run would keep its URLs: drop it.
        Field environment = BuildConfigBridge.class.getDeclaredField("environment");
        environment.setAccessible(true);
        environment.set(BuildConfigBridge.getImpl(), null);
        return server;
    }

    /** Runs the main looper until the condition holds; false after ten seconds. */
    public static boolean await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    /** A phone layer stack in the activity, set as LayerManager's phone side. */
    public static LayerManagerImpl phoneStack(Activity activity) {
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        LayerManagerImpl impl = layerStack(activity, container);
        LayerManager.get().setPhoneImpl(impl);
        return impl;
    }

    /** A layer stack whose pages go into the container; not set as either side of LayerManager. */
    public static LayerManagerImpl layerStack(Activity activity, ViewGroup container) {
        return layerStack(activity, container, false);
    }

    /** As above; with backPops, the host's back goes to the stack, as the phone home's does. */
    public static LayerManagerImpl layerStack(Activity activity, ViewGroup container, boolean backPops) {
        LayerManagerImpl[] impl = new LayerManagerImpl[1];
        Owner owner = new Owner() {
        };
        impl[0] = new LayerManagerImpl(new LayerHost() {
            @NonNull public LayerManagerImpl getLayerManager() { return impl[0]; }
            @NonNull public ViewGroup getContainer(int id) { return container; }
            @NonNull public Context getContext() { return activity; }
            @NonNull public Owner getOwner() { return owner; }
            public void visible() { }
            public void gone() { }
            public void onResume(@Nullable Layer popped) { }
            public void onPause(@NonNull Layer top) { }
            public void onBackPressed() {
                if (backPops) {
                    impl[0].onBackPressed();
                }
            }
            public void onLayerAdd(@NonNull Layer top) { }
            public void onLayerPop(@NonNull Layer popped) { }
        });
        return impl[0];
    }

    /** A plain activity with a phone stack and dialogs, the my-settings layer on top, as the home's "Me" tab leaves it. */
    public static BaseActivity mySettings() {
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        LayerManagerImpl phone = layerStack(activity, container, true);
        LayerManager.get().setPhoneImpl(phone);
        DialogContainer dialogs = new DialogContainer(activity);
        activity.addContentView(dialogs, new ViewGroup.LayoutParams(-1, -1));
        DialogFactory.setPhoneDialogLayer(dialogs);
        phone.add(new MySettingLayer());
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** A tap on the shown view of that id (past the single-click guard). */
    public static void tap(Activity activity, int id) {
        tap(activity.findViewById(id));
    }

    public static void tap(View view) {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    /** A tap on the shown dialog's button with that text. */
    public static boolean tapText(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // the newest dialog lies last
        for (int i = found.size() - 1; i >= 0; i--) {
            View view = found.get(i);
            for (Object parent = view.getParent(); parent instanceof View; parent = ((View) parent).getParent()) {
                if (parent instanceof DialogContainer && view.isShown()) {
                    tap(view);
                    return true;
                }
            }
        }
        return false;
    }

    /** Back on the phone stack until the my-settings layer is on top; its name. */
    public static String backToMySettings() {
        LayerManagerImpl phone = LayerManager.get().getPhoneImpl();
        while (phone.getLayerCount() > 0 && !(phone.getTop() instanceof MySettingLayer)) {
            phone.pop();
            ShadowLooper.idleMainLooper();
        }
        return phone.getLayerCount() > 0 ? phone.getTop().getClass().getSimpleName() : "empty";
    }
}
