package net.fennora.sytaren.navi.layer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import net.fennora.sytaren.common.base.mirror.Layer;
import net.fennora.sytaren.common.base.mirror.LayerHost;
import net.fennora.sytaren.common.base.mirror.LayerManager;
import net.fennora.sytaren.common.base.mirror.LayerManagerImpl;
import net.fennora.sytaren.common.base.mirror.Owner;
import net.fennora.sytaren.mapengine.MapEngineController;
import net.fennora.sytaren.navi.R;
import net.fennora.sytaren.navi.layer.driver.MirrorFollowDriver;
import net.fennora.sytaren.navi.layer.driver.MirrorTalkieDriver;
import net.fennora.sytaren.navi.utils.WeatherPresenter;
import net.fennora.sytaren.weather.WeatherPlatformType;
import net.fennora.sytaren.weather.WeatherSDK;

import com.baidu.mapapi.search.weather.WeatherResult;
import com.baidu.mapapi.search.weather.WeatherService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The map and weather pages as the cards open them: the map's first driver by "Type", back, voice
 * words, the map kept; the weather of the last fix's district through the Baidu weather stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AMapLayerTest {

    @After
    public void tearDown() {
        LayerManager.get().releasePhoneImpl();
    }

    private AMapLayer open(Bundle extras) {
        return (AMapLayer) show(new AMapLayer(), extras);
    }

    private Layer show(Layer page, Bundle extras) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        LayerManagerImpl[] impl = new LayerManagerImpl[1];
        Owner owner = new Owner() {
        };
        impl[0] = new LayerManagerImpl(new LayerHost() {
            @NonNull public LayerManagerImpl getLayerManager() { return impl[0]; }
            @NonNull public ViewGroup getContainer(int id) { return container; }
            @NonNull public Context getContext() { return activity; }
            @NonNull public Owner getOwner() { return owner; }
            public void visible() { }
            public void gone() { }
            public void onResume(@Nullable Layer popped) { }
            public void onPause(@NonNull Layer top) { }
            public void onBackPressed() { }
            public void onLayerAdd(@NonNull Layer top) { }
            public void onLayerPop(@NonNull Layer popped) { }
        });
        LayerManager.get().setPhoneImpl(impl[0]);
        LayerManager.get().replaceAll(page, extras);
        ShadowLooper.idleMainLooper();
        return LayerManager.get().getTop();
    }

    @Test
    public void typeFiveOpensTheTalkieAndOthersTheFollowingMap() {
        Bundle talkie = new Bundle();
        talkie.putInt("Type", 5);
        AMapLayer layer = open(talkie);
        assertEquals(5, layer.getMapType());
        assertTrue(layer.getTopDriver() instanceof MirrorTalkieDriver);
        TextView room = layer.getTopDriver().view.findViewById(R.id.tv_room_name);
        assertEquals(layer.getContext().getString(R.string.talkie_no_room), room.getText().toString());

        AMapLayer map = open(new Bundle());
        assertTrue(map.getTopDriver() instanceof MirrorFollowDriver);
        assertArrayEquals(new String[] {"navigation_map"}, map.getBizTypes());
        assertFalse("the first driver leaves back to the page stack", map.onBackPressed());
    }

    @Test
    public void weatherPageShowsTheLiveWeatherOfTheDistrict() throws Exception {
        WeatherService.report(new WeatherResult.Location("上海市", "浦东新区", "310115"),
                new WeatherResult.RealTime("雷阵雨", 19, "东南风", "3级", 85, "2026-12-16 12:00"), null);
        WeatherSDK.INSTANCE.setType(WeatherPlatformType.BMap);
        // the district of the last location fix, as LocationProviderProxy keeps it
        RuntimeEnvironment.getApplication().getSharedPreferences("share_data", Context.MODE_PRIVATE)
                .edit().putString("districtCode", "310115").commit();

        Layer page = show(new WeatherLayer(), new Bundle());
        TextView temperature = page.getView().findViewById(R.id.tv_temperature);
        for (int i = 0; i < 100 && temperature.getText().length() == 0; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        assertEquals("19℃", temperature.getText().toString());
        assertEquals("浦东新区", ((TextView) page.getView().findViewById(R.id.tv_city)).getText().toString());
        assertEquals("雷阵雨", ((TextView) page.getView().findViewById(R.id.tv_weather)).getText().toString());
        WeatherPresenter.getPresenter().stop();
    }

    @Test
    public void weatherIconFollowsTheFirstMatchingWord() {
        assertEquals(R.drawable.theme_ivi_weather_ic_thunder, WeatherLayer.getWeatherIcon("雷阵雨"));
        assertEquals(R.drawable.theme_ivi_weather_ic_snow, WeatherLayer.getWeatherIcon("雨夹雪"));
        assertEquals(R.drawable.theme_ivi_weather_ic_cloudy, WeatherLayer.getWeatherIcon("晴间多云"));
        assertEquals(R.drawable.theme_ivi_weather_ic_unknown, WeatherLayer.getWeatherIcon(null));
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
