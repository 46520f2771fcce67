package net.fennora.sytaren.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.baidu.mapapi.search.weather.WeatherResult;
import com.baidu.mapapi.search.weather.WeatherService;

import net.fennora.sytaren.weather.bmap.BMapWeatherManager;
import net.fennora.sytaren.weather.entity.WeatherInfo;

import com.galvato.miaokong.start.NaviJobs;

import net.fennora.sytaren.EcActivity;
import net.fennora.sytaren.navi.location.LocationProviderProxy;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Weather: AMap's (the program's platform) for the district of the location fix, asked once and then served from its
 * two-hour cache, and sent to the car; the Baidu platform's forecast.
 */
@RunWith(RobolectricTestRunner.class)
public class WeatherSDKTest {
    private final BlockingQueue<Object> results = new ArrayBlockingQueue<>(10);

    private final OnWeatherResultListener listener = new OnWeatherResultListener() {
        @Override
        public void onWeatherResult(WeatherInfo weatherInfo) {
            results.add(weatherInfo == null ? "none" : weatherInfo);
        }
    };

    @After
    public void tearDown() {
        // the location job's providers belong to this test's application
        LocationProviderProxy.get().destroy();
    }

    @Test
    public void liveWeatherIsAskedOnceAndThenServedFromTheCache() throws Exception {
        assertEquals("district 310101: answers [黄浦区 19℃, 黄浦区 19℃], the server asked 1 time(s)",
                NaviJobs.weatherCache(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void theCarsQueryIsAnsweredWithTheLiveWeather() throws Exception {
        ActivityController<EcActivity> home = NaviJobs.openHome(RuntimeEnvironment.getApplication());
        try {
            String seen = NaviJobs.weatherToCar(home.get());
            assertTrue(seen, seen.matches("car linked true .* in district 310101; the car's query is answered \\[\\{.*\"黄浦区\".*\"雷阵雨\".*19.*\\}\\]"));
        } finally {
            NaviJobs.closeHome(home);
        }
    }

    @Test
    public void forecastKeepsFourDaysAndUnknownDistrictAnswersNothing() throws Exception {
        WeatherResult.Forecast day = new WeatherResult.Forecast("2026-12-16", "星期三", "多云", 20, "北风", "3级", "小雨", 12, "北风", "2级");
        WeatherService.report(new WeatherResult.Location("北京市", "海淀区", "110108"), null,
                Arrays.asList(day, day, day, day, day, day, day));
        BMapWeatherManager.INSTANCE.getWeather(false, "110108", listener);
        WeatherInfo info = (WeatherInfo) results.poll(5, TimeUnit.SECONDS);
        assertEquals(4, info.getForecasts().size());
        assertEquals("3", info.getForecasts().get(0).getWeek());
        assertEquals("12", info.getForecasts().get(0).getNightTemp());
        assertNull(info.getLives());

        BMapWeatherManager.INSTANCE.getWeather(true, "000000", listener);
        assertEquals("none", results.poll(5, TimeUnit.SECONDS));
        // asked again within two hours: still nothing, not the district cached before
        for (int i = 0; i < 2; i++) {
            BMapWeatherManager.INSTANCE.getWeather(false, "000000", listener);
            assertEquals("none", results.poll(5, TimeUnit.SECONDS));
        }
    }
}
