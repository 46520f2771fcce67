package net.fennora.sytaren.common.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.galvato.miaokong.start.CoreJobs;

import net.fennora.sytaren.utils.Base64Encoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The environment picked in the debug settings gives the base URLs. */
@RunWith(RobolectricTestRunner.class)
public class EnvironmentTest {

    @Test
    public void debugEnvironmentTypeSwitchesBaseUrls() {
        DebugManager debug = DebugManager.get();
        debug.setEnvironmentJson(EnvironmentType.ONLINE, "{\"type\":0,\"url\":\"http://127.0.0.1:1\"}");
        debug.setEnvironmentJson(EnvironmentType.SANDBOX,
                "{\"type\":2,\"url\":\"http://127.0.0.1:2\",\"url_page\":\"http://127.0.0.1:2/page\"}");

        Environment online = new Environment(Base64Encoder.decode(""));
        assertEquals(EnvironmentType.ONLINE, online.getType());
        assertEquals("http://127.0.0.1:1", online.getUrl());

        debug.setEnvironmentType(EnvironmentType.SANDBOX);
        Environment sandbox = new Environment(Base64Encoder.decode(""));
        assertEquals(EnvironmentType.SANDBOX, sandbox.getType());
        assertEquals("http://127.0.0.1:2", sandbox.getUrl());
        assertEquals("http://127.0.0.1:2/page", sandbox.getUrlPage());

        // nothing stored for the picked type: blank URLs of that type, no crash
        debug.setEnvironmentType(EnvironmentType.PRE_ONLINE);
        Environment preOnline = new Environment(Base64Encoder.decode(""));
        assertEquals(EnvironmentType.PRE_ONLINE, preOnline.getType());
        assertEquals("", preOnline.getUrl());
    }

    @Test
    public void debugPagePicksTheEnvironmentForTheNextStart() throws Exception {
        DebugManager.get().setEnvironmentType(EnvironmentType.ONLINE);
        String seen = CoreJobs.debugEnvironment(Robolectric.buildActivity(Activity.class).setup().get());
        assertTrue(seen, seen.matches("environment item shown: true; ONLINE (http://127.0.0.1:\\d+) -> picked SANDBOX,"
                + " still \\1 until a restart; after the restart: \\1/sandbox"));
    }
}
