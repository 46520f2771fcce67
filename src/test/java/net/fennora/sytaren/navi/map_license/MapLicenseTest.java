package net.fennora.sytaren.navi.map_license;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import net.fennora.sytaren.baidumap.BaiduMapEntryHelper;
import net.fennora.sytaren.bridge.BuildConfigBridge;
import net.fennora.sytaren.common.debug.DebugManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import standin.carlink.LicenseServer;

/** The Baidu map licence: the activation server (its stand-in) refuses, and the map entry hears it. */
@RunWith(RobolectricTestRunner.class)
public class MapLicenseTest {
    private LicenseServer server;

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void refusedActivationReachesTheCallerAndTheMapEntry() throws Exception {
        server = new LicenseServer();
        DebugManager.get().setEnvironmentJson(DebugManager.get().getEnvironmentType(),
                "{\"type\":0,\"url\":\"http://127.0.0.1:1\",\"url_activate\":\"" + server.url() + "\"}");
        Field environment = BuildConfigBridge.class.getDeclaredField("environment");
        environment.setAccessible(true);
        environment.set(BuildConfigBridge.getImpl(), null);

        MapLicenseManager manager = MapLicenseManager.getManager();
        // the car told its channel and unit id
        manager.onReceiveClientInfoEnd("123456", "HU0001");
        List<Boolean> entry = new ArrayList<>();
        BaiduMapEntryHelper.ActivateCallBack entryCallBack = entry::add;
        BaiduMapEntryHelper.getInstance().registerActivateCallBack(entryCallBack);

        BlockingQueue<Boolean> answers = new ArrayBlockingQueue<>(2);
        manager.activeMap(new MapLicenseManager.ActivateCallBackImpl(0) {
            @Override
            public boolean callActivate(boolean activate) {
                answers.add(activate);
                return true;
            }
        });

        assertEquals(Boolean.FALSE, answers.poll(10, TimeUnit.SECONDS));
        assertTrue(server.commands.contains("checklicense"));
        assertFalse(manager.isActiveBaiduMap());
        shadowOf(Looper.getMainLooper()).idle();
        BaiduMapEntryHelper.getInstance().unRegisterActivateCallBack(entryCallBack);
        assertFalse(entry.isEmpty());
        assertFalse("the map entry never hears an activation", entry.contains(true));
    }
}
