package net.fennora.sytaren.common;

import static org.junit.Assert.assertEquals;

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

    /** A car tells its channel: what the customisation asked the server and holds cached. */
    public static String receiveChannel(String channel, String huid) throws Exception {
        AppHttpServer server = SettingsTestSupport.server();
        try {
            server.customMade = new JSONObject().put("dpi", 240);
            CustomMadeManager.get().onReceiveChannel(channel, huid);
            Thread.sleep(500);
            ShadowLooper.idleMainLooper();
            return "server asked: " + server.received.containsKey("oversea-custom-made-app") + "; cached for "
                    + channel + ": " + CustomMadeManager.get().hasCacheResponse(channel);
        } finally {
            server.stop();
        }
    }

    @Test
    public void sdkBuildAsksNoCustomisationForAChannel() throws Exception {
        assertEquals("server asked: false; cached for 7: false", receiveChannel("7", "X1"));
    }
}
