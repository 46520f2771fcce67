package net.fennora.sytaren.navi.layer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import net.fennora.sytaren.common.base.mirror.Layer;
import net.fennora.sytaren.common.eventbus.EventCenter;
import net.fennora.sytaren.common.base.mirror.LayerManager;
import net.fennora.sytaren.common.base.mirror.LayerManagerImpl;
import net.fennora.sytaren.mapengine.MapEngineController;
import net.fennora.sytaren.EcActivity;
import net.fennora.sytaren.ec.EcManager;
import com.galvato.miaokong.Start;
import org.robolectric.android.controller.ActivityController;
import net.fennora.sytaren.navi.R;
import net.fennora.sytaren.navi.presenter.NaviDataManager;
import net.fennora.sytaren.navi.state.NavigationStopType;
import net.fennora.sytaren.navi.driver.bean.RouteData;
import net.fennora.sytaren.navi.layer.driver.MirrorRouteDriver;
import net.fennora.sytaren.utils.SpUtil;
import net.fennora.sytaren.system.SettingsTestSupport;

import com.amap.api.navi.model.NaviLatLng;

import net.sytaren.engine.map.baidu.bridge.EngineBaiduBridgeImpl;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import java.util.ArrayList;
import java.util.List;

/**
 * The navigation page as the phone home (EcActivity) opens it from its side bar's navi tab, closed when the navigation stops;
 * the plate page the Baidu navigation opens.
 */
@RunWith(RobolectricTestRunner.class)
public class NaviLayerTest {

    @After
    public void tearDown() {
        LayerManager.get().releasePhoneImpl();
        NaviDataManager.navigating.set(false);
    }

    private LayerManagerImpl phoneLayers() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        return SettingsTestSupport.phoneStack(activity);
    }

    @Test
    public void naviCardOpensTheNavigationPageWhichGivesWayToTheMapWhenItStops() {
        EcManager.getManager().preInit(RuntimeEnvironment.getApplication(), "FENNORA_APP_KEY_PLACEHOLDER");
        Start.freshStart(RuntimeEnvironment.getApplication());
        // a car was linked before, so the side bar's navi tab opens the map
        SpUtil.put(RuntimeEnvironment.getApplication(), "WIFI_CONNECTED_INFOS", "car");
        ActivityController<EcActivity> controller = Robolectric.buildActivity(EcActivity.class).setup();
        View naviTab = controller.get().findViewById(net.fennora.sytaren.ec.R.HomeCardIds.v_navi);
        LayerManagerImpl phone = LayerManager.get().getPhoneImpl();
        NaviDataManager manager = NaviDataManager.get();
        MapEngineController.get().admitCurrentMap(MapEngineController.MAP_TYPE_GD);

        naviTab.performClick();
        ShadowLooper.idleMainLooper();
        assertTrue("not navigating: the card opens the map", phone.getTop() instanceof AMapLayer);

        // the navi SDK has started the navigation (NaviDataManager.onStartNavigation sets this)
        NaviDataManager.navigating.set(true);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        naviTab.performClick();
        ShadowLooper.idleMainLooper();
        NaviLayer page = (NaviLayer) phone.getTop();
        assertEquals(1, phone.getLayerCount());
        assertTrue(page.getView().findViewById(R.id.tv_stop_navi).isShown());

        // the SDK's stop completes the navigation; the page closes and the map comes back
        manager.completeNavigation(NavigationStopType.CLICK, null);
        ShadowLooper.idleMainLooper();
        assertTrue(phone.getTop() instanceof AMapLayer);
        assertEquals(1, phone.getLayerCount());
        controller.pause().stop().destroy();
        Start.stopSdk();
    }

    @Test
    public void theRoutePageGivesWayToTheNavigationPageOnceTheNavigationIsUnderWay() {
        NaviDataManager manager = NaviDataManager.get();
        manager.init(RuntimeEnvironment.getApplication(), 0);
        MapEngineController.get().admitCurrentMap(MapEngineController.MAP_TYPE_GD);
        // the navigation protocol was accepted before (the manager keeps the context it was first given)
        SpUtil.put(NaviDataManager.getContext(manager), "SHOW_NAVI_PROTOCOL", Boolean.FALSE);
        LayerManagerImpl phone = phoneLayers();
        Bundle route = new Bundle();
        route.putInt("Type", 6);
        route.putParcelable("ROUTE_START", new NaviLatLng(31.23, 121.47));
        route.putParcelable("ROUTE_END", new NaviLatLng(31.19, 121.44));
        phone.replaceAll(new AMapLayer(), route);
        ShadowLooper.idleMainLooper();
        MirrorRouteDriver driver = (MirrorRouteDriver) ((AMapLayer) phone.getTop()).getTopDriver();
        // the navi SDK's planned route
        RouteData planned = new RouteData();
        planned.setRouteId(12);
        driver.planListener.onPlanSuccess(new ArrayList<>(List.of(planned)));

        driver.mvwSuccess("开始导航", null);
        assertTrue(driver.startingNavigation);
        assertTrue(phone.getTop() instanceof AMapLayer);
        // the SDK reports the navigation started (NaviDataManager.onStartNavigation)
        NaviDataManager.navigating.set(true);
        manager.notifyNaviStartCallbacksNow(manager.naviStartCallbacks, null);
        ShadowLooper.idleMainLooper();
        assertTrue(phone.getTop() instanceof NaviLayer);
        assertEquals(1, phone.getLayerCount());
        assertTrue("told once", manager.naviStartCallbacks.isEmpty());
        SpUtil.put(NaviDataManager.getContext(manager), "SHOW_NAVI_PROTOCOL", Boolean.TRUE);
    }

    @Test
    public void bdPlatePageTakesOnlyAWholePlateAndHandsItToTheBaiduNavigation() {
        LayerManagerImpl phone = phoneLayers();
        BaiduMap baiduMap = new BaiduMap();
        List<Bundle> told = baiduMap.plates;
        EventBus.getDefault().register(baiduMap);
        try {
            new EngineBaiduBridgeImpl().openCarNumSettingPage("", "A12", "沪", 250);
            ShadowLooper.idleMainLooper();
            Layer page = phone.getTop();
            assertTrue(page instanceof NavigationLineSettingLayer);
            EditText number = page.getView().findViewById(R.id.et_car_number);
            assertEquals("A12", number.getText().toString());

            page.getView().findViewById(R.id.btn_save).performClick();
            assertTrue("too short a plate is not taken", told.isEmpty());
            assertSame(page, phone.getTop());

            number.setText("a12345");
            page.getView().findViewById(R.id.btn_save).performClick();
            ShadowLooper.idleMainLooper();
            assertEquals(1, told.size());
            assertEquals("沪", told.get(0).getString("KEY_CAR_NUMBER_PROVINCE"));
            assertEquals("A12345", told.get(0).getString("KEY_CAR_NUMBER"));
            assertEquals(250, told.get(0).getInt("KEY_MOTO_MOTORCYCLE_CC"));
            assertNull(phone.getTop());
        } finally {
            EventBus.getDefault().unregister(baiduMap);
        }
    }

    /** Hears the plate as the Baidu map view does (event 1605). */
    public static class BaiduMap {
        final List<Bundle> plates = new ArrayList<>();

        @Subscribe
        public void onEvent(EventCenter<Bundle> event) {
            if (event.getEventCode() == 1605) {
                plates.add(event.getData());
            }
        }
    }
}
