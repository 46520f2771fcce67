// Stand-in for the Baidu weather search SDK (not served): one answer of the weather service.
package com.baidu.mapapi.search.weather;

import java.util.List;

public class WeatherResult {
    int status;
    String error;
    Location location;
    RealTime realTimeWeather;
    List<Forecast> forecasts;

    public int getStatus() { return status; }
    public String getError() { return error; }
    public Location getLocation() { return location; }
    public RealTime getRealTimeWeather() { return realTimeWeather; }
    public List<Forecast> getForecasts() { return forecasts; }

    public static class Location {
        final String province, districtName, districtID;

        public Location(String province, String districtName, String districtID) {
            this.province = province;
            this.districtName = districtName;
            this.districtID = districtID;
        }

        public String getProvince() { return province; }
        public String getDistrictName() { return districtName; }
        public String getDistrictID() { return districtID; }
    }

    public static class RealTime {
        final String phenomenon, windDirection, windPower, updateTime;
        final int temperature, relativeHumidity;

        public RealTime(String phenomenon, int temperature, String windDirection, String windPower,
                        int relativeHumidity, String updateTime) {
            this.phenomenon = phenomenon;
            this.temperature = temperature;
            this.windDirection = windDirection;
            this.windPower = windPower;
            this.relativeHumidity = relativeHumidity;
            this.updateTime = updateTime;
        }

        public String getPhenomenon() { return phenomenon; }
        public int getTemperature() { return temperature; }
        public String getWindDirection() { return windDirection; }
        public String getWindPower() { return windPower; }
        public int getRelativeHumidity() { return relativeHumidity; }
        public String getUpdateTime() { return updateTime; }
    }

    public static class Forecast {
        final String date, week, phenomenonDay, windDirectionDay, windPowerDay;
        final String phenomenonNight, windDirectionNight, windPowerNight;
        final int highestTemp, lowestTemp;

        public Forecast(String date, String week, String phenomenonDay, int highestTemp, String windDirectionDay,
                        String windPowerDay, String phenomenonNight, int lowestTemp, String windDirectionNight,
                        String windPowerNight) {
            this.date = date;
            this.week = week;
            this.phenomenonDay = phenomenonDay;
            this.highestTemp = highestTemp;
            this.windDirectionDay = windDirectionDay;
            this.windPowerDay = windPowerDay;
            this.phenomenonNight = phenomenonNight;
            this.lowestTemp = lowestTemp;
            this.windDirectionNight = windDirectionNight;
            this.windPowerNight = windPowerNight;
        }

        public String getDate() { return date; }
        public String getWeek() { return week; }
        public String getPhenomenonDay() { return phenomenonDay; }
        public int getHighestTemp() { return highestTemp; }
        public String getWindDirectionDay() { return windDirectionDay; }
        public String getWindPowerDay() { return windPowerDay; }
        public String getPhenomenonNight() { return phenomenonNight; }
        public int getLowestTemp() { return lowestTemp; }
        public String getWindDirectionNight() { return windDirectionNight; }
        public String getWindPowerNight() { return windPowerNight; }
    }
}
