// Stand-in for the Baidu weather search SDK (not served).
package com.baidu.mapapi.search.weather;

public enum WeatherDataType {
    WEATHER_DATA_TYPE_REAL_TIME, WEATHER_DATA_TYPE_FORECASTS_FOR_DAY
}
