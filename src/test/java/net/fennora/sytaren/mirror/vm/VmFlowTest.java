package net.fennora.sytaren.mirror.vm;

import static org.junit.Assert.assertEquals;

import android.util.Size;

import net.fennora.server.AppServer;
import net.fennora.sytaren.common.httpapi.AppServerEnv;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

/** VM twin space: it starts at the car's size with its channel's app lists, and the split mirror powers it off and back on. */
@RunWith(RobolectricTestRunner.class)
public class VmFlowTest {

    private final FakeTwinSpace engine = new FakeTwinSpace();

    private AppServer server;

    @Before
    public void setUp() throws Exception {
        engine.install();
        server = AppServerEnv.get();
    }

    @After
    public void tearDown() throws Exception {
        FakeTwinSpace.remove();
    }

    @Test
    public void theSplitMirrorPowersTheTwinSpaceOffAndItsEndBringsItBack() {
        VmFlowManager flow = VmFlowManager.getInstance();
        flow.startVM(new Size(1280, 640), 240, false);
        flow.startVM(new Size(1280, 640), 240, false);
        flow.shutdownVMWithMirror("onStartMirrorEnd", false);
        flow.cancelShutdownVMWithMirror("onStopMirrorEnd");
        assertEquals(List.of("start 1280x640@240", "shutdown", "start 1280x640@240"), engine.calls);
    }

    @Test
    public void aPendingPowerOffIsDroppedAndNothingStartsWithoutARom() {
        VmFlowManager flow = VmFlowManager.getInstance();
        engine.running = true;
        flow.shutdownVMWithMirror("onStartMirrorEnd", true);
        flow.cancelShutdownVMWithMirror("onStopMirrorEnd");
        assertEquals(List.of(), engine.calls);

        engine.running = false;
        engine.romVersion = 0;
        flow.startVM(new Size(1280, 640), 240, false);
        assertEquals(List.of(), engine.calls);
    }

    @Test
    public void theTwinSpaceGetsTheAppListsOfTheCarsChannelFromTheAppServer() throws Exception {
        VmWhiteAppListHelper.instance = null;
        server.putAppLists(new JSONObject().put("app_config_open", "1")
                .put("appList", new JSONArray().put(new JSONObject().put("appName", "Map").put("packageName", "com.map")))
                .put("blackAppList", new JSONArray().put(new JSONObject().put("appName", "Game").put("packageName", "com.game"))));
        try {
            VmFlowManager.getInstance().startVM(new Size(800, 480), 160, false);
            for (int i = 0; i < 250 && engine.calls.size() < 3; i++) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(20);
            }
            assertEquals(List.of("start 800x480@160", "setVmLimitBlackList [com.game]", "setVmLimitWhiteList [com.map]"), engine.calls);
        } finally {
            server.putAppLists(null);
        }
    }
}
