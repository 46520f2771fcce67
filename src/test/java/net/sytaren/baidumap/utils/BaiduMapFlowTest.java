package net.sytaren.baidumap.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import net.fennora.sytaren.ActivityStackManager;
import net.fennora.sytaren.bridge.BMapBridge;
import net.fennora.sytaren.amap3d.database.YoungSQLiteOpenHelper;
import net.fennora.sytaren.navi.database.dao.UserDestinationsDao;
import net.sytaren.baidumap.bridge.EngineBaiduBridge;
import net.fennora.sytaren.utils.SpUtil;
import net.sytaren.engine.map.MapManager;
import net.sytaren.engine.map.baidu.bridge.EngineBaiduBridgeImpl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** The Baidu map page's home/company action: a route behind the protocol and the map's activation. */
@RunWith(RobolectricTestRunner.class)
public class BaiduMapFlowTest {
    final List<String> events = new ArrayList<>();
    final BMapBridge.RoutePlanListener routePlan = new BMapBridge.RoutePlanListener() {
        public void onRoutePlanStart() {
            events.add("start " + BMapBridge.get().getRoutePlanInfo().endNode.name);
        }

        public void onRoutePlanSuccess() {
        }

        public void onRoutePlanFailed(BMapBridge.RoutePlanError error) {
            events.add("failed " + error);
        }

        public void onNaviStart(BMapBridge.StartType startType) {
        }

        public void onNaviExit(BMapBridge.StopType stopType) {
            events.add("exit " + stopType);
        }

        public void onExitRoutePlan() {
        }

        public void onHomeClick(int flag) {
        }

        public void onRefuseProtocol() {
        }
    };
    final BdFlowManager.OnShowPageListener pages = action -> events.add("page " + action);
    Context app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // earlier tests leave saved places and a started bridge on other app instances
        YoungSQLiteOpenHelper.getInstance(app).getWritableDatabase().delete("common_destination", null, null);
        Field bridge = EngineBaiduBridge.class.getDeclaredField("sInstance");
        bridge.setAccessible(true);
        bridge.set(null, null);
        // the user accepted the navigation protocol earlier
        SpUtil.put(app, EngineBaiduBridgeImpl.SP_KEY_SHOW_NAVI_PROTOCOL, false);
        MapManager.get().initBaiduDialog();
        BMapBridge.get().registerRoutePlanListener(routePlan);
        BdNaviDataManager.get().registerNaviStatusCallback(routePlan);
        BdFlowManager.get().registerShowPageListener(pages);
    }

    @After
    public void tearDown() {
        BMapBridge.get().stopNavigation(BMapBridge.StopType.CLICK);
        BMapBridge.get().unregisterRoutePlanListener(routePlan);
        BdNaviDataManager.get().unregisterNaviStatusCallback(routePlan);
        BdFlowManager.get().unregisterShowPageListener(pages);
        BMapBridge.get().setVehicleType(BMapBridge.Vehicle.CAR);
    }

    void idle() {
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void carRoutesHomeAndKeepsItInHistory() {
        UserDestinationsDao.get().saveItem(app, UserDestinationsDao.TYPE_HOME, "家", "南京路1号", 31.23, 121.47);
        BMapBridge.get().setVehicleType(BMapBridge.Vehicle.CAR);
        BdFlowManager.get().checkPlan(app, BdFlowManager.ACTION_HOME);
        idle();
        assertEquals(List.of("start 家"), events);
        assertEquals("家", StoragePoiManager.get().getHistoryPois(app).get(0).getName());
    }

    @Test
    public void motoWithoutLicenceIsRefusedAndTold() {
        // the car told its unit id, but the map's licence is not activated
        SpUtil.put(app, "key_car_uuid", "HU-0001");
        UserDestinationsDao.get().saveItem(app, UserDestinationsDao.TYPE_COMPANY, "公司", "西藏路2号", 31.22, 121.48);
        BMapBridge.get().setVehicleType(BMapBridge.Vehicle.MOTOR);
        BdFlowManager.get().checkPlan(app, BdFlowManager.ACTION_COMPANY);
        idle();
        assertEquals(List.of("failed " + BMapBridge.RoutePlanError.ERROR_LICENSE), events);
        assertEquals(BdFlowManager.errorText(BMapBridge.RoutePlanError.ERROR_LICENSE), ShadowToast.getTextOfLatestToast());
        assertTrue(StoragePoiManager.get().getHistoryPois(app).isEmpty());
    }

    @Test
    public void withoutSavedPlaceOrWhileNavigatingNoRoute() {
        BdFlowManager.get().checkPlan(app, BdFlowManager.ACTION_HOME);
        BdFlowManager.get().checkPlan(app, 5);
        assertEquals(List.of("page 0", "page 5"), events);
        events.clear();
        UserDestinationsDao.get().saveItem(app, UserDestinationsDao.TYPE_HOME, "家", "南京路1号", 31.23, 121.47);
        BdNaviDataManager.get().notifyNaviStart(BMapBridge.StartType.CLICK,
                new BMapBridge.RoutePlanInfo(new BMapBridge.RoutePlanNode("人民广场", "")));
        BdFlowManager.get().checkPlan(app, BdFlowManager.ACTION_HOME);
        idle();
        assertTrue(events.isEmpty());
    }

    @Test
    public void backInForegroundWithoutAuthorisationEndsTheGuidance() {
        ActivityStackManager.getInstance().onCreate(RuntimeEnvironment.getApplication());
        MapManager.get().initMapSdk(false, false);
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        BdNaviDataManager.get().notifyNaviStart(BMapBridge.StartType.CLICK,
                new BMapBridge.RoutePlanInfo(new BMapBridge.RoutePlanNode("人民广场", "")));
        activity.pause();
        assertTrue(BMapBridge.get().isNavigation());
        activity.resume();
        idle();
        assertFalse(BMapBridge.get().isNavigation());
        assertEquals(List.of("exit " + BMapBridge.StopType.AUTH), events);
        assertEquals(BMapAuthManager.AUTH_REFUSED_TEXT, ShadowToast.getTextOfLatestToast());
    }
}
