package net.fennora.sytaren.navi.layer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import net.fennora.sytaren.common.base.mirror.Layer;
import net.fennora.sytaren.common.base.mirror.LayerManager;
import net.fennora.sytaren.mapengine.MapEngineController;
import net.fennora.sytaren.navi.R;
import net.fennora.sytaren.navi.location.LocationProviderProxy;
import net.fennora.sytaren.navi.layer.driver.MirrorFollowDriver;
import net.fennora.sytaren.navi.layer.driver.MirrorRouteDriver;
import net.fennora.sytaren.navi.layer.driver.MirrorSearchDetailDriver;
import net.fennora.sytaren.navi.database.model.SearchAddress;

import com.amap.api.navi.model.NaviLatLng;
import net.fennora.sytaren.navi.layer.driver.MirrorTalkieDriver;
import net.fennora.sytaren.navi.utils.WeatherPresenter;

import net.fennora.sytaren.system.SettingsTestSupport;


import com.galvato.miaokong.start.NaviJobs;

import net.fennora.sytaren.EcActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The map and weather pages as the cards open them: the map's first driver by "Type", back, voice
 * words, the map kept; the weather of the last fix's district through the Baidu weather stand-in;
 * the WeChat pushes: the bound user on the guide page, a place routed only from a position fix.
 */
@RunWith(RobolectricTestRunner.class)
public class AMapLayerTest {

    @After
    public void tearDown() {
        LayerManager.get().releasePhoneImpl();
        // the location job's providers belong to this test's application
        LocationProviderProxy.get().destroy();
    }

    private AMapLayer open(Bundle extras) {
        return (AMapLayer) show(new AMapLayer(), extras);
    }

    private Layer show(Layer page, Bundle extras) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SettingsTestSupport.phoneStack(activity);
        LayerManager.get().replaceAll(page, extras);
        ShadowLooper.idleMainLooper();
        return LayerManager.get().getTop();
    }

    @Test
    public void typeFiveOpensTheTalkieSixTheRouteAndOthersTheFollowingMap() {
        Bundle talkie = new Bundle();
        talkie.putInt("Type", 5);
        AMapLayer layer = open(talkie);
        assertEquals(5, layer.getMapType());
        assertTrue(layer.getTopDriver() instanceof MirrorTalkieDriver);
        TextView room = layer.getTopDriver().view.findViewById(R.id.tv_room_name);
        assertEquals(layer.getContext().getString(R.string.talkie_no_room), room.getText().toString());

        Bundle route = new Bundle();
        route.putInt("Type", 6);
        route.putParcelable("ROUTE_START", new NaviLatLng(31.23, 121.47));
        route.putParcelable("ROUTE_END", new NaviLatLng(31.19, 121.44));
        AMapLayer routePage = open(route);
        assertTrue(routePage.getTopDriver() instanceof MirrorRouteDriver);
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        android.widget.LinearLayout routes = routePage.getTopDriver().view.findViewById(R.id.ll_routes);
        assertEquals("the planned routes are listed", 1, routes.getChildCount());

        AMapLayer map = open(new Bundle());
        assertTrue(map.getTopDriver() instanceof MirrorFollowDriver);
        assertArrayEquals(new String[] {"navigation_map"}, map.getBizTypes());
        assertFalse("the first driver leaves back to the page stack", map.onBackPressed());
    }

    @Test
    public void aTappedPlaceOpensItsCardWhichLeadsNearbyAndClosesByItself() {
        AMapLayer map = open(new Bundle());
        MirrorFollowDriver follow = (MirrorFollowDriver) map.getTopDriver();
        View card = follow.view.findViewById(R.id.poi_card);
        // the map's POI click
        follow.showPoiCard(new SearchAddress("人民广场", "黄浦区", 31.2304, 121.4737));
        assertEquals(View.VISIBLE, card.getVisibility());
        assertEquals("人民广场", ((TextView) card.findViewById(R.id.tv_poi_name)).getText().toString());
        // no position fix yet: "go here" plans nothing and the card stays
        card.findViewById(R.id.tv_go_here).performClick();
        ShadowLooper.idleMainLooper();
        assertSame(follow, map.getTopDriver());
        assertEquals(View.VISIBLE, card.getVisibility());

        card.findViewById(R.id.tv_nearby).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(map.getTopDriver() instanceof NearbySearchPoiDriver);
        assertEquals(View.GONE, card.getVisibility());
        assertTrue(map.onBackPressed());
        ShadowLooper.idleMainLooper();

        follow.showPoiCard(new com.amap.api.maps.model.LatLng(31.2, 121.5));
        ShadowLooper.idleMainLooper(9, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, card.getVisibility());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals("untouched for 10 s, the card closes", View.GONE, card.getVisibility());
    }

    @Test
    public void searchResultsAreListedAndGoHerePlansTheRouteWhoseStartAsksForTheTermsThenNavigates() throws Exception {
        ActivityController<EcActivity> home = NaviJobs.openHome(RuntimeEnvironment.getApplication());
        try {
            String seen = NaviJobs.mapDrivers(home.get());
            assertEquals("the place's nearby opens NearbySearchPoiDriver, its 加油站 (the server asked 1 around search) opens "
                    + "search detail \"加油站\" listing 10, chosen 中石化加油站(1号站); \"去这里\" opens MirrorRouteDriver listing "
                    + "\" 613米 1分钟\"; its start asks for the terms: true, agreed: navigating true, top page NaviLayer", seen);
        } finally {
            NaviJobs.closeHome(home);
        }
    }

    @Test
    public void weatherPageShowsTheLiveWeatherOfTheDistrict() throws Exception {
        // the district of the location job's fix, its weather from AMap's web server stand-in
        NaviJobs.weatherCache(RuntimeEnvironment.getApplication());
        NaviJobs.openAmap(RuntimeEnvironment.getApplication());
        try {
            Layer page = show(new WeatherLayer(), new Bundle());
            TextView temperature = page.getView().findViewById(R.id.tv_temperature);
            // an earlier page may have left another district's weather in the presenter: wait for this one
            for (int i = 0; i < 100 && !"19℃".contentEquals(temperature.getText()); i++) {
                Thread.sleep(50);
                ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            }
            assertEquals("19℃", temperature.getText().toString());
            assertEquals("黄浦区", ((TextView) page.getView().findViewById(R.id.tv_city)).getText().toString());
            assertEquals("雷阵雨", ((TextView) page.getView().findViewById(R.id.tv_weather)).getText().toString());
        } finally {
            WeatherPresenter.getPresenter().stop();
            NaviJobs.closeAmap();
        }
    }

    @Test
    public void weatherIconFollowsTheFirstMatchingWord() {
        assertEquals(R.drawable.theme_ivi_weather_ic_thunder, WeatherLayer.getWeatherIcon("雷阵雨"));
        assertEquals(R.drawable.theme_ivi_weather_ic_snow, WeatherLayer.getWeatherIcon("雨夹雪"));
        assertEquals(R.drawable.theme_ivi_weather_ic_cloudy, WeatherLayer.getWeatherIcon("晴间多云"));
        assertEquals(R.drawable.theme_ivi_weather_ic_unknown, WeatherLayer.getWeatherIcon(null));
    }

    @Test
    public void wechatPushBindsTheUserAndAPlaceIsRoutedFromAFix() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SettingsTestSupport.phoneStack(activity);
        assertEquals("guide shows \"微信未绑定\"; user_info -> \"已绑定微信：小周\"; another user's unbind -> \"已绑定微信：小周\"; "
                + "unbind -> \"微信未绑定\"; a place -> top page AMapLayer on MirrorRouteDriver", NaviJobs.wechat(activity));
    }

    @Test
    public void theChosenMapIsKeptAndTold() {
        MapEngineController controller = MapEngineController.get();
        List<Integer> told = new ArrayList<>();
        MapEngineController.OnCurrentMapChangeListener listener = told::add;
        controller.registerMapChangeListener(listener);
        controller.admitCurrentMap(MapEngineController.MAP_TYPE_GD);
        told.clear();

        controller.changeOtherMapType(type -> told.add(-type));
        ShadowLooper.idleMainLooper();
        assertTrue(controller.isPreMapTypeBd());
        assertEquals(List.of(11, -11), told);
        controller.admitCurrentMap(12);
        controller.admitCurrentMap(MapEngineController.MAP_TYPE_BD);
        ShadowLooper.idleMainLooper();
        assertEquals("unknown and unchanged types are not told", 2, told.size());
        controller.unRegisterMapChangeListener(listener);
    }
}
