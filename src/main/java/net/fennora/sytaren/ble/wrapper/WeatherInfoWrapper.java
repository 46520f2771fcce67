/*
 * Collects weather readings as numbers and text. It turns the weather text and the wind direction
 * into 1-based codes through two lookup tables. getWeather and getWindDirection work out their
 * code on every call from the last value set, and getWindPower parses the stored string. The
 * source is fixed when the object is built.
 */
package net.fennora.sytaren.ble.wrapper;

public class WeatherInfoWrapper {

    /**
     * Each entry lists names between pipe characters, so a lookup wrapped in pipes matches a whole
     * name rather than part of one. The first entry that matches wins, so the order of entries
     * fixes the codes.
     */
    public static final String[] DICT_WEATHER = new String[] {
            "|晴|",
            "|多云|少云|晴间多云|",
            "|阴|",
            "|有风|平静|微风|和风|清风|",
            "|大风|强风/劲风|疾风|烈风|",
            "|暴风|风暴|狂爆风|热带风暴|飓风|龙卷风|",
            "|霾|中度霾|重度霾|严重霾|",
            "|阵雨|雷阵雨|强阵雨|强雷阵雨|",
            "|小雨|毛毛雨/细雨|雨|",
            "|中雨|小雨-中雨|",
            "|大雨|中雨-大雨|",
            "|暴雨|大暴雨|特大暴雨|大雨-暴雨|暴雨-大暴雨|大暴雨-特大暴雨|极端降雨|",
            "|冰雹|雷阵雨并伴有冰雹|",
            "|冻雨|",
            "|雨夹雪|雨雪天气|阵雨夹雪|",
            "|小雪|雪|阵雪|",
            "|中雪|小雪-中雪|",
            "|大雪|中雪-大雪|",
            "|暴雪|大雪-暴雪|",
            "|沙尘暴|浮尘|扬沙|强沙尘暴|",
            "|轻雾|雾|",
            "|浓雾|大雾|强浓雾|特强浓雾|",
            "|未知|热|冷|"
    };

    /**
     * The code for each direction is its index plus one, so "东北" gives 2.
     */
    public static final String[] DICT_WIND_DIRECTION = new String[] {
            "无风向", "东北", "东", "东南",  "南", "西南",  "西", "西北", "北", "旋转不定"
    };

    /** 温度 */
    public int temperature;
    /** 最低温度 */
    public int temperatureLow;
    /** 最高温度 */
    public int temperatureHigh;
    /** 风向 */
    public String windDirection;
    /** 风力 */
    public String windPower;
    /** 湿度 */
    public int humidity;
    /** 天气 */
    public String weather;
    /** 城市 */
    public String area;
    /** 来源 */
    public String source;

    /**
     * Returns the 1-based position of the first entry that contains "|weather|". For example, "雨"
     * is found only in the ninth entry and gives 9. A name that is not found, or null (which
     * concatenates as "null"), falls through and returns the table length, 23. That is the code of
     * the last entry.
     */
    public int parseWeather() {
        int length = DICT_WEATHER.length;
        for (int i = 0; i < length; i++) {
            if (DICT_WEATHER[i].contains("|" + weather + "|")) {
                return i + 1;
            }
        }
        return length;
    }

    /**
     * An unknown direction returns 1, the same code as "无风向".
     */
    public int parseWindDirection() {
        for (int i = 0; i < DICT_WIND_DIRECTION.length; i++) {
            if (windDirection.equals(DICT_WIND_DIRECTION[i])) {
                return i + 1;
            }
        }
        return 1;
    }

    /**
     * source has no setter, so it keeps the value passed here.
     */
    public WeatherInfoWrapper(String source) {
        this.source = source;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public int getWeather() {
        return parseWeather();
    }

    public void setWeather(String weather) {
        this.weather = weather;
    }

    /**
     * Text that is not a number, including null, makes parseInt throw, and the method then returns
     * 3. "5" gives 5.
     */
    public int getWindPower() {
        try {
            return Integer.parseInt(windPower);
        } catch (Exception e) {
            return 3;
        }
    }

    public void setWindPower(String windPower) {
        this.windPower = windPower;
    }

    public int getWindDirection() {
        return parseWindDirection();
    }

    public void setWindDirection(String windDirection) {
        this.windDirection = windDirection;
    }

    public int getTemperature() {
        return temperature;
    }

    public void setTemperature(int temperature) {
        this.temperature = temperature;
    }

    public int getTemperatureLow() {
        return temperatureLow;
    }

    public void setTemperatureLow(int temperatureLow) {
        this.temperatureLow = temperatureLow;
    }

    public int getTemperatureHigh() {
        return temperatureHigh;
    }

    public void setTemperatureHigh(int temperatureHigh) {
        this.temperatureHigh = temperatureHigh;
    }

    public int getHumidity() {
        return humidity;
    }

    public void setHumidity(int humidity) {
        this.humidity = humidity;
    }


}
