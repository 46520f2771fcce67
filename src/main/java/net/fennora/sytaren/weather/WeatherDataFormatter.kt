/*
 * Converts between weekday numbers "1" to "7" and Chinese weekday names, and maps Chinese weather
 * description strings to integer type codes.
 */
package net.fennora.sytaren.weather

/**
 * 数据格式化工具类
 */
object WeatherDataFormatter {
    /**
     * Any string other than the six named weekdays, including the empty string, falls to "7".
     */
    fun getWeek(weekString: String): String {
        return when (weekString) {
            "星期一" -> "1"
            "星期二" -> "2"
            "星期三" -> "3"
            "星期四" -> "4"
            "星期五" -> "5"
            "星期六" -> "6"
            else -> "7"
        }
    }

    /**
     * Inverse of getWeek: any input other than "1" to "6" gives "星期天", so getShowWeek("7") returns
     * "星期天" and getWeek("星期天") returns "7" again. AMapWeatherManager uses it to fill the display
     * weekday of each forecast day.
     */
    fun getShowWeek(week: String): String {
        return when (week) {
            "1" -> "星期一"
            "2" -> "星期二"
            "3" -> "星期三"
            "4" -> "星期四"
            "5" -> "星期五"
            "6" -> "星期六"
            else -> "星期天"
        }
    }

    /**
     * Matching is exact and whole-string, so a description with extra spaces or another wording
     * falls to else. Several descriptions share one code, for example "中雨-大雨", "大雨" and "大雪" both
     * give 13 or 22 by family. Null gives 32, the same code as "弱高吹雪", while unmatched text gives
     * 33.
     */
    fun getWeatherType(weather: String?): Int {
        if (weather == null) return 32
        return when (weather) {
            "强风/劲风" -> 5
            "暴雨-大暴雨" -> 15
            "中雨-大雨" -> 13
            "中雪-大雪" -> 22
            "大暴雨-特大暴雨" -> 16
            "雷阵雨并伴有冰雹" -> 10
            "冷" -> 31
            "晴" -> 1
            "热" -> 30
            "阴" -> 3
            "雨" -> 11
            "雪" -> 19
            "雾" -> 28
            "霾" -> 6
            "中雨" -> 12
            "中雪" -> 21
            "冻雨" -> 18
            "和风" -> 4
            "多云" -> 2
            "大雨" -> 13
            "大雪" -> 22
            "大雾" -> 29
            "大风" -> 5
            "少云" -> 2
            "小雨" -> 11
            "小雪" -> 19
            "平静" -> 4
            "微风" -> 4
            "扬尘" -> 25
            "扬沙" -> 25
            "暴雨" -> 14
            "暴雪" -> 23
            "有风" -> 4
            "浮尘" -> 24
            "浓雾" -> 29
            "清风" -> 4
            "烈风" -> 5
            "疾风" -> 5
            "轻雾" -> 28
            "阵雨" -> 8
            "阵雪" -> 20
            "风暴" -> 5
            "飓风" -> 5
            "中度霾" -> 6
            "严重霾" -> 7
            "大暴雨" -> 15
            "强浓雾" -> 29
            "强阵雨" -> 8
            "沙尘暴" -> 26
            "狂暴风" -> 5
            "重度霾" -> 7
            "雨夹雪" -> 18
            "雷阵雨" -> 9
            "龙卷风" -> 27
            "强沙尘暴" -> 26
            "大雨-暴雨" -> 14
            "大雪-暴雪" -> 23
            "强雷阵雨" -> 9
            "弱高吹雪" -> 32
            "晴间多云" -> 2
            "极端降雨" -> 17
            "热带风暴" -> 5
            "特大暴雨" -> 16
            "特强浓雾" -> 29
            "毛毛雨/细雨" -> 11
            "阵雨夹雪" -> 18
            "雨雪天气" -> 18
            "小雨-中雨" -> 12
            "小雪-中雪" -> 21
            else -> 33
        }
    }
}
