package net.fennora.sytaren.system;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import net.fennora.standin.appserver.AppHttpServer;
import net.fennora.sytaren.bridge.BuildConfigBridge;
import net.fennora.sytaren.common.base.mirror.Layer;
import net.fennora.sytaren.common.base.mirror.LayerHost;
import net.fennora.sytaren.common.base.mirror.LayerManager;
import net.fennora.sytaren.common.base.mirror.LayerManagerImpl;
import net.fennora.sytaren.common.base.mirror.Owner;
import net.fennora.sytaren.common.debug.DebugManager;

import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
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
            public void onBackPressed() { }
            public void onLayerAdd(@NonNull Layer top) { }
            public void onLayerPop(@NonNull Layer popped) { }
        });
        return impl[0];
    }
}
