package net.fennora.sytaren.baidumap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;

import com.galvato.miaokong.start.NaviJobs;

import net.fennora.sytaren.EcActivity;
import net.fennora.sytaren.bridge.BMapBridge;
import net.sytaren.engine.map.MapManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** The Baidu navigation's data relayed to the car, and the Baidu map licence refused. */
@RunWith(RobolectricTestRunner.class)
public class BaiduMapJobsTest {
    @After
    public void tearDown() {
        BMapBridge.get().stopNavigation(BMapBridge.StopType.CLICK);
    }

    @Test
    public void naviDataGoesToTheCarAtMostEvery500ms() throws Exception {
        ActivityController<EcActivity> home = NaviJobs.openHome(RuntimeEnvironment.getApplication());
        try {
            String seen = NaviJobs.baiduRelay(home.get());
            // each start before this one in the JVM registered the relay again (the SDK's stop leaves it): the status
            // may repeat; the 500 ms gate is the controller's own, so the second manoeuvre is still dropped
            assertTrue(seen, seen.matches("car linked true .*; start: car got status \\[\\{\"status\":true\\}(, \\{\"status\":true\\})*\\] "
                    + "and HUD \\[\\{[^\\]]*\"nextRoad\":\"南京路\"[^\\]]*\"naviDestination\":\"人民广场\"\\}\\]; "
                    + "stop: navigating false, car got status \\[\\{\"status\":false\\}.*"));
        } finally {
            NaviJobs.closeHome(home);
        }
    }

    /** A Baidu navigation started by voice with a HUD linked brings the phone home's Baidu map forward over its layers. */
    @Test
    public void voiceStartedNavigationWithAHudBringsTheHomesMapForward() throws Exception {
        ActivityController<EcActivity> home = NaviJobs.openHome(RuntimeEnvironment.getApplication());
        try {
            assertEquals("the home's Baidu map (made by the job) shown false under MySettingLayer; HUD HUD-A1 linked, navigation started by voice: "
                    + "Baidu map shown true, layers over it 0", NaviJobs.baiduMapForward(home.get()));
        } finally {
            NaviJobs.closeHome(home);
        }
    }

    /** The Baidu map's home button, with no Baidu map page open, hides the phone home's Baidu map (EcActivity.hideBaiduMapView). */
    @Test
    public void homeButtonHidesTheHomesMap() throws Exception {
        ActivityController<EcActivity> home = NaviJobs.openHome(RuntimeEnvironment.getApplication());
        try {
            assertEquals("Baidu map shown true, Baidu map page open false; home button -> shown false, errors logged []",
                    NaviJobs.baiduMapHomeButton(home.get()));
        } finally {
            NaviJobs.closeHome(home);
        }
    }

    @Test
    public void baiduMapLicenceIsRefused() {
        android.content.Context app = RuntimeEnvironment.getApplication();
        Bundle meta = new Bundle();
        meta.putString(MapManager.get().NAME_BAIDU_MAP_KEY, "app-key");
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = meta;
        List<String> errors = new ArrayList<>();
        // the car told its unit id earlier
        net.fennora.sytaren.utils.SpUtil.put(app, "key_car_uuid", "HU-0001");
        MapManager.get().loadBaiduAuth(new BMapBridge.LicenseListener() {
            @Override
            public void onError(int errorCode, String msg) {
                errors.add(msg);
            }

            @Override
            public void onSuccess(boolean statusCode) {
                errors.add("passed");
            }
        });
        assertEquals(1, errors.size());
        assertTrue(errors.get(0).contains("refused"));
        assertFalse(MapManager.get().isAuthMiniBMap());
    }
}
