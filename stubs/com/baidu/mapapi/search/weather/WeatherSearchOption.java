// Stand-in for the Baidu weather search SDK (not served): the query of one request.
package com.baidu.mapapi.search.weather;

public class WeatherSearchOption {
    WeatherDataType dataType = WeatherDataType.WEATHER_DATA_TYPE_REAL_TIME;
    String districtID;

    public WeatherSearchOption weatherDataType(WeatherDataType type) {
        dataType = type;
        return this;
    }

    public WeatherSearchOption districtID(String id) {
        districtID = id;
        return this;
    }
}
