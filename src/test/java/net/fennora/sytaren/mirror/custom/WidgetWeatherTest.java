package net.fennora.sytaren.mirror.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.galvato.miaokong.start.NaviJobs;

import net.fennora.custom.home.base.BaseWidgetView;
import net.fennora.custom.home.utils.CustomHomeViewFactory;
import net.fennora.sytaren.common.base.mirror.LayerManager;
import net.fennora.sytaren.ec.R;
import net.fennora.sytaren.navi.layer.WeatherLayer;
import net.fennora.sytaren.navi.utils.WeatherPresenter;
import net.fennora.sytaren.system.SettingsTestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** The car home's weather widget: the live weather of the district of the location fix (AMap's), a tap opens the weather page on the car. */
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

        // the district of the location job's fix, its weather from AMap's web server stand-in; the car home resumes
        // the widget, which asks for it
        NaviJobs.openAmap(activity);
        try {
            NaviJobs.ensureFix(activity);
            widget.onResume();
            TextView temperature = widget.findViewById(R.id.tv_temperature);
            // an earlier page may have left the weather of another district in the presenter: wait for this one
            for (int i = 0; i < 100 && !"19".contentEquals(temperature.getText()); i++) {
                Thread.sleep(50);
                ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            }
        } finally {
            NaviJobs.closeAmap();
        }
        assertEquals("19", ((TextView) widget.findViewById(R.id.tv_temperature)).getText().toString());
        assertEquals("雷阵雨", ((TextView) widget.findViewById(R.id.tv_weather)).getText().toString());

        widget.findViewById(R.id.weather_block).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(LayerManager.get().getTop() instanceof WeatherLayer);
    }
}
