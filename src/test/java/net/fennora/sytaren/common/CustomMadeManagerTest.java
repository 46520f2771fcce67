package net.fennora.sytaren.common;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import net.fennora.standin.appserver.AppHttpServer;
import net.fennora.sytaren.system.SettingsTestSupport;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** Channel customisation: this program is the SDK build, which takes no per-channel customisation. */
@RunWith(RobolectricTestRunner.class)
public class CustomMadeManagerTest {

    @Test
    public void sdkBuildAsksNoCustomisationForAChannel() throws Exception {
        AppHttpServer server = SettingsTestSupport.server();
        server.customMade = new JSONObject().put("dpi", 240);
        CustomMadeManager.get().onReceiveChannel("7", "X1");
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
        assertNull(server.received.get("oversea-custom-made-app"));
        assertFalse(CustomMadeManager.get().hasCacheResponse("7"));
        server.stop();
    }
}
