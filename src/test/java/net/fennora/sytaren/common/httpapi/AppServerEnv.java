package net.fennora.sytaren.common.httpapi;

import net.fennora.server.AppServer;
import net.fennora.sytaren.bridge.BuildConfigBridge;
import net.fennora.sytaren.common.debug.DebugManager;
import net.fennora.sytaren.common.debug.EnvironmentType;

import java.io.IOException;
import java.lang.reflect.Field;

/** One app-server stand-in for the test run, set as the debug environment's API host. */
public final class AppServerEnv {
    private static AppServer sServer;

    public static synchronized AppServer get() throws IOException {
        if (sServer == null) {
            sServer = new AppServer();
        }
        String url = sServer.baseUrl();
        DebugManager.get().setEnvironmentJson(DebugManager.get().getEnvironmentType(),
                "{\"type\":0,\"url\":\"" + url + "\",\"url_japi\":\"" + url + "\"}");
        // An environment built by an earlier test of this run would keep its URLs: drop it, as a
        // restart of the app would.
        try {
            Field environment = BuildConfigBridge.class.getDeclaredField("environment");
            environment.setAccessible(true);
            environment.set(BuildConfigBridge.getImpl(), null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return sServer;
    }
}
