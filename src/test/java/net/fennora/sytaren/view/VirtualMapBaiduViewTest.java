package net.fennora.sytaren.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import net.fennora.sytaren.baidumap.view.BaiduMapView;
import net.fennora.sytaren.bridge.BMapBridge;
import net.fennora.sytaren.common.base.mirror.VirtualContext;
import net.sytaren.baidumap.utils.BdNaviDataManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The car's Baidu map screen: its voice words on the map; a guidance on the car stops at once while
 * the car map's authorisation is refused (the licence server stand-in refuses).
 */
@RunWith(RobolectricTestRunner.class)
public class VirtualMapBaiduViewTest {

    @Test
    public void carMapTakesVoiceWordsAndStopsAnUnauthorisedGuidance() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        VirtualMapBaiduView screen = new VirtualMapBaiduView(new VirtualContext(activity, 1));
        activity.setContentView(screen);
        screen.onCreate(null);
        shadowOf(Looper.getMainLooper()).idle();
        BaiduMapView map = screen.mapView;
        assertEquals(4, map.getMapType());
        assertTrue(map.isMirror());

        screen.mvwSuccess("打开路况", null);
        screen.mvwSuccess("3D模式", null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(map.mapView.getMap().isTrafficEnabled());
        assertEquals(-45f, map.mapView.getMap().getMapStatus().overlook, 0f);

        List<BMapBridge.StopType> stops = new ArrayList<>();
        BMapBridge.OnNaviStatusCallback heard = new BMapBridge.OnNaviStatusCallback() {
            public void onNaviStart(BMapBridge.StartType startType) { }
            public void onNaviExit(BMapBridge.StopType stopType) { stops.add(stopType); }
            public void onExitRoutePlan() { }
            public void onHomeClick(int flag) { }
            public void onRefuseProtocol() { }
        };
        BdNaviDataManager.get().registerNaviStatusCallback(heard);
        BdNaviDataManager.get().notifyNaviStart(BMapBridge.StartType.CLICK,
                new BMapBridge.RoutePlanInfo(new BMapBridge.RoutePlanNode("西湖", "杭州")));
        shadowOf(Looper.getMainLooper()).idle();
        BdNaviDataManager.get().unregisterNaviStatusCallback(heard);
        assertEquals(List.of(BMapBridge.StopType.AUTH), stops);
        assertFalse(BMapBridge.get().isNavigation());
        assertTrue("back on the map", map.isShowBaiduMap());
        screen.onDestroy();
    }
}
