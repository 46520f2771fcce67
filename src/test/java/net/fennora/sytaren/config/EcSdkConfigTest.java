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
    public void theKeyServerAnswersTheKeyExpiredAndItsGatesStayClosed() throws Exception {
        AppServer server = AppServerEnv.get();
        // no answer yet: flavors are to be checked, and the check refuses
        assertTrue(KeyConfig.get().verifyFlavorByDispatcher());
        assertFalse(KeyConfig.get().verifyFlavor(16, "chA"));

        server.putSdkKey("app-key", new JSONObject().put("checkFlavor", 1)
                .put("flavors", new JSONArray().put("16")).put("channels", new JSONArray().put("chA"))
                .put("amapChannels", new JSONArray().put("*")));

        assertFalse(dispatch("unknown-key"));
        assertFalse(KeyConfig.sdkConfig().isKeyValid());

        // answered, expired: the key is not valid and the flavor check refuses even the listed flavor and channel
        assertTrue(dispatch("app-key"));
        assertFalse(KeyConfig.sdkConfig().isKeyValid());
        assertTrue(KeyConfig.get().verifyFlavorByDispatcher());
        assertFalse(KeyConfig.get().verifyFlavor(16, "chA"));
        assertEquals(SdkDispatcher.NAVI_MAP_TYPE_AMAP, KeyConfig.sdkConfig().verifyChannelForMap("chB"));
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
