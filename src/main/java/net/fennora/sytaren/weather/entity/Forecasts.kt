/*
 * Holds one dated forecast entry as plain strings, with separate day and night values for weather,
 * temperature and wind.
 */
package net.fennora.sytaren.weather.entity

data class Forecasts(
    var date: String ,
    var week: String ,
    var showWeek: String ,
    var dayWeather: String,
    var dayTemp: String,
    var dayWindDirection: String,
    var dayWindPower: String,
    var nightWeather: String ,
    var nightTemp: String ,
    var nightWindDirection: String,
    var nightWindPower: String
)
