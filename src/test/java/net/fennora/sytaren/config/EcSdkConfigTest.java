package net.fennora.sytaren.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import net.fennora.server.AppServer;
import net.fennora.sytaren.bridge.BuildConfigBridge;
import net.fennora.sytaren.common.httpapi.AppServerEnv;
import net.fennora.sytaren.config.http.SdkDispatcher;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/** Remote SDK config: the dispatcher's and the config file's answers decide the gates. */
@RunWith(RobolectricTestRunner.class)
public class EcSdkConfigTest {

    private static String apiUrl() {
        return BuildConfigBridge.getImpl().getEnvironment().getUrl_japi();
    }

    private static boolean dispatch(String key) throws InterruptedException {
        AtomicBoolean ok = new AtomicBoolean();
        CountDownLatch done = new CountDownLatch(1);
        KeyConfig.sdkConfig().requestDispatcher(apiUrl(), key, success -> {
            ok.set(success);
            done.countDown();
        });
        assertTrue(done.await(10, TimeUnit.SECONDS));
        return ok.get();
    }

    @Test
    public void dispatcherAnswerDecidesExpiryFlavorAndChannel() throws Exception {
        AppServer server = AppServerEnv.get();
        // no answer yet: flavors are to be checked, and the check refuses
        assertTrue(KeyConfig.get().verifyFlavorByDispatcher());
        assertFalse(KeyConfig.get().verifyFlavor(16, "chA"));

        server.putSdkKey("live-key", new JSONObject().put("isExpired", 0).put("checkFlavor", 1)
                .put("flavors", new JSONArray().put("16")).put("channels", new JSONArray().put("chA"))
                .put("amapChannels", new JSONArray().put("*")));
        server.putSdkKey("old-key", new JSONObject().put("isExpired", 1).put("checkFlavor", 1)
                .put("flavors", new JSONArray().put("16")).put("channels", new JSONArray().put("chA")));

        assertFalse(dispatch("unknown-key"));
        assertFalse(KeyConfig.sdkConfig().isKeyValid());

        assertTrue(dispatch("live-key"));
        assertTrue(KeyConfig.sdkConfig().isKeyValid());
        assertTrue(KeyConfig.get().verifyFlavor(16, "chA"));
        assertFalse(KeyConfig.get().verifyFlavor(16, "chB"));
        assertFalse(KeyConfig.get().verifyFlavor(3, "chA"));
        assertEquals(SdkDispatcher.NAVI_MAP_TYPE_AMAP, KeyConfig.sdkConfig().verifyChannelForMap("chB"));

        assertTrue(dispatch("old-key"));
        assertFalse(KeyConfig.sdkConfig().isKeyValid());
        assertFalse(KeyConfig.get().verifyFlavor(16, "chA"));
    }

    @Test
    public void configFileIsParsed() throws Exception {
        AppServer server = AppServerEnv.get();
        server.putConfig("demo", "{\"projectType\":8,\"supportSpeechEngine\":2002,\"supportMapHome\":true}");
        AtomicBoolean ok = new AtomicBoolean();
        CountDownLatch done = new CountDownLatch(1);
        KeyConfig.sdkConfig().requestConfig(apiUrl(), "demo", success -> {
            ok.set(success);
            done.countDown();
        });
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertTrue(ok.get());
        assertEquals(EcConfig.Builder.PROJECT_TYPE_NI, KeyConfig.sdkConfig().getProjectType());
        assertEquals(2002, KeyConfig.get().getSpeechEngine());
        assertTrue(KeyConfig.sdkConfig().supportMapHome());
    }
}
