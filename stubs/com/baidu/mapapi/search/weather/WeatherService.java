// Stand-in for Baidu's weather cloud service (not reachable): a small in-process station that
// answers WeatherSearch from the reports stored in it, per district, and counts the requests.
package com.baidu.mapapi.search.weather;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class WeatherService {
    private static final Map<String, WeatherResult.Location> locations = new HashMap<>();
    private static final Map<String, WeatherResult.RealTime> live = new HashMap<>();
    private static final Map<String, List<WeatherResult.Forecast>> forecasts = new HashMap<>();
    private static int requests;

    public static synchronized void report(WeatherResult.Location location, WeatherResult.RealTime now,
                                           List<WeatherResult.Forecast> days) {
        locations.put(location.districtID, location);
        if (now != null) live.put(location.districtID, now);
        if (days != null) forecasts.put(location.districtID, days);
    }

    public static synchronized int requestCount() {
        return requests;
    }

    static synchronized WeatherResult answer(WeatherSearchOption option) {
        requests++;
        WeatherResult result = new WeatherResult();
        result.location = locations.get(option.districtID);
        if (result.location == null) {
            result.status = 1;
            result.error = "unknown district " + option.districtID;
            result.location = new WeatherResult.Location("", "", option.districtID);
        } else if (option.dataType == WeatherDataType.WEATHER_DATA_TYPE_REAL_TIME) {
            result.realTimeWeather = live.get(option.districtID);
        } else {
            result.forecasts = forecasts.get(option.districtID);
        }
        return result;
    }
}
