package net.fennora.sytaren.common;

import static org.junit.Assert.assertTrue;

import net.fennora.standin.appserver.AppHttpServer;
import net.fennora.sytaren.system.SettingsTestSupport;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Channel customisation: asked for when the car names its channel, then kept for that channel. */
@RunWith(RobolectricTestRunner.class)
public class CustomMadeManagerTest {

    @Test
    public void customisationIsCachedPerChannel() throws Exception {
        AppHttpServer server = SettingsTestSupport.server();
        server.customMade = new JSONObject().put("dpi", 240)
                .put("switches", new JSONArray().put(new JSONObject().put("name", "side_bar").put("value", "1")));
        CustomMadeManager.get().onReceiveChannel("7", "X1");
        assertTrue(SettingsTestSupport.await(() -> new CustomMadeCache().get("7") != null));
        assertTrue(new CustomMadeCache().get("7").contains("side_bar"));
        server.stop();
    }
}
