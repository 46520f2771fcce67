package net.fennora.sytaren.mirror.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.baidu.mapapi.search.weather.WeatherResult;
import com.baidu.mapapi.search.weather.WeatherService;

import net.fennora.custom.home.base.BaseWidgetView;
import net.fennora.custom.home.utils.CustomHomeViewFactory;
import net.fennora.sytaren.common.base.mirror.LayerManager;
import net.fennora.sytaren.ec.R;
import net.fennora.sytaren.navi.layer.WeatherLayer;
import net.fennora.sytaren.navi.utils.WeatherPresenter;
import net.fennora.sytaren.weather.WeatherPlatformType;
import net.fennora.sytaren.weather.WeatherSDK;
import net.fennora.sytaren.system.SettingsTestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** The car home's weather widget: live weather from the Baidu weather stand-in, a tap opens the weather page on the car. */
@RunWith(RobolectricTestRunner.class)
public class WidgetWeatherTest {

    @After
    public void tearDown() {
        WeatherPresenter.getPresenter().stop();
        LayerManager.get().releaseCarImpl();
    }

    @Test
    public void widgetShowsLiveWeatherAndOpensTheWeatherPageOnTheCar() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        LayerManager.get().setCarImpl(SettingsTestSupport.layerStack(activity, container));

        CustomHomeViewFactory.INSTANCE.registerWidget(WidgetWeather.class);
        BaseWidgetView widget = CustomHomeViewFactory.INSTANCE.createWidget(activity, "widget_weather");
        assertTrue(widget instanceof WidgetWeather);
        FrameLayout home = new FrameLayout(activity);
        home.addView(widget);
        container.addView(home);

        WeatherService.report(new WeatherResult.Location("浙江省", "西湖区", "330106"),
                new WeatherResult.RealTime("小雨", 14, "北风", "2级", 90, "2026-12-16 12:00"), null);
        WeatherSDK.INSTANCE.setType(WeatherPlatformType.BMap);
        WeatherPresenter.getPresenter().getWeatherInfo(true, "330106", true, null);
        TextView temperature = widget.findViewById(R.id.tv_temperature);
        // an earlier page may have left the weather of another district in the presenter: wait for this one
        for (int i = 0; i < 100 && !"14".contentEquals(temperature.getText()); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        assertEquals("14", temperature.getText().toString());
        assertEquals("小雨", ((TextView) widget.findViewById(R.id.tv_weather)).getText().toString());

        widget.findViewById(R.id.weather_block).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(LayerManager.get().getTop() instanceof WeatherLayer);
    }
}
