package net.fennora.sytaren.navi.layer;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import net.fennora.sytaren.common.base.mirror.BaseLayer;
import net.fennora.sytaren.navi.R;
import net.fennora.sytaren.navi.utils.WeatherPresenter;
import net.fennora.sytaren.theme.Theme;
import net.fennora.sytaren.theme.ThemeManager;
import net.fennora.sytaren.weather.entity.Lives;
import net.fennora.sytaren.weather.entity.WeatherInfo;

/**
 * The weather page: the live weather of the current district, as WeatherPresenter last fetched it.
 */
public class WeatherLayer extends BaseLayer implements WeatherPresenter.OnWeatherListener {
    @Nullable
    private String currentWeather;

    /**
     * The icon for a weather text of the map services ("小雨", "晴间多云", "雷阵雨"...); the first
     * matching word wins, in the order below.
     */
    @DrawableRes
    public static int getWeatherIcon(@Nullable String weather) {
        if (weather == null || weather.isEmpty()) {
            return R.drawable.theme_ivi_weather_ic_unknown;
        } else if (weather.contains("雷")) {
            return R.drawable.theme_ivi_weather_ic_thunder;
        } else if (weather.contains("雪")) {
            return R.drawable.theme_ivi_weather_ic_snow;
        } else if (weather.contains("雨")) {
            return R.drawable.theme_ivi_weather_ic_rain;
        } else if (weather.contains("雾")) {
            return R.drawable.theme_ivi_weather_ic_fog;
        } else if (weather.contains("霾")) {
            return R.drawable.theme_ivi_weather_ic_haze;
        } else if (weather.contains("沙") || weather.contains("尘")) {
            return R.drawable.theme_ivi_weather_ic_dust;
        } else if (weather.contains("阴")) {
            return R.drawable.theme_ivi_weather_ic_overcast;
        } else if (weather.contains("云")) {
            return R.drawable.theme_ivi_weather_ic_cloudy;
        } else if (weather.contains("晴")) {
            return R.drawable.theme_ivi_weather_ic_sunny;
        } else if (weather.contains("风")) {
            return R.drawable.theme_ivi_weather_ic_wind;
        }
        return R.drawable.theme_ivi_weather_ic_unknown;
    }

    @Override
    public int getLayoutId() {
        return R.layout.layer_weather;
    }

    @Override
    public void onCreate(@NonNull View view) {
        super.onCreate(view);
        WeatherPresenter.getPresenter().registerLiveWeatherLooper(this);
        WeatherPresenter.getPresenter().startWeatherLooper();
    }

    @Override
    public void onLocalWeatherLiveResult(WeatherInfo weatherInfo) {
        View root = getView();
        if (root == null || weatherInfo == null) {
            return;
        }
        ((TextView) root.findViewById(R.id.tv_city)).setText(weatherInfo.getCity());
        Lives lives = weatherInfo.getLives();
        if (lives != null) {
            currentWeather = lives.getWeather();
            ((TextView) root.findViewById(R.id.tv_temperature)).setText(String.format("%s℃", lives.getTemperature()));
            ((TextView) root.findViewById(R.id.tv_weather)).setText(currentWeather);
            showWeatherIcon(ThemeManager.get().getTheme(getContext()));
        }
    }

    @Override
    public void onThemeChanged(@NonNull Theme theme) {
        super.onThemeChanged(theme);
        showWeatherIcon(theme);
    }

    private void showWeatherIcon(Theme theme) {
        ImageView icon = getView().findViewById(R.id.iv_weather);
        icon.setImageDrawable(theme.drawable(getContext(), getWeatherIcon(currentWeather)));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        WeatherPresenter.getPresenter().unRegisterLiveWeatherLooper(this);
    }
}
