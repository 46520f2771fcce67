package net.fennora.sytaren.utils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

import net.fennora.sytaren.weather.entity.Forecasts;
import net.fennora.sytaren.weather.entity.Lives;
import net.fennora.sytaren.weather.entity.WeatherInfo;

/**
 * The weather as the car's weather answer (ECP_P2C_WEATHER_RESULT) carries it: the place, the live
 * reading and, for DA products, the forecast days.
 */
public class DAWeatherManager {
    public static final String TAG = "DAWeatherManager";

    @NonNull
    public static JSONObject getWeatherJson(@NonNull WeatherInfo info) {
        return getWeatherJson(info, null);
    }

    @NonNull
    public static JSONObject getWeatherJson(@NonNull WeatherInfo info, @Nullable List<Forecasts> forecasts) {
        JSONObject json = new JSONObject();
        try {
            json.put("province", info.getProvince());
            json.put("city", info.getCity());
            json.put("adcode", info.getAdCode());
            Lives lives = info.getLives();
            if (lives != null) {
                json.put("weather", lives.getWeather());
                json.put("temperature", lives.getTemperature());
                json.put("winddirection", lives.getWindDirection());
                json.put("windpower", lives.getWindPower());
                json.put("humidity", lives.getHumidity());
                json.put("reporttime", lives.getReportTime());
            }
            if (forecasts != null) {
                JSONArray days = new JSONArray();
                for (Forecasts day : forecasts) {
                    JSONObject d = new JSONObject();
                    d.put("date", day.getDate());
                    d.put("week", day.getWeek());
                    d.put("dayweather", day.getDayWeather());
                    d.put("nightweather", day.getNightWeather());
                    d.put("daytemp", day.getDayTemp());
                    d.put("nighttemp", day.getNightTemp());
                    d.put("daywind", day.getDayWindDirection());
                    d.put("nightwind", day.getNightWindDirection());
                    d.put("daypower", day.getDayWindPower());
                    d.put("nightpower", day.getNightWindPower());
                    days.put(d);
                }
                json.put("casts", days);
            }
        } catch (JSONException e) {
            L.e(TAG, e);
        }
        return json;
    }
}
