/*
 * Groups a place's current report and forecast list, both nullable; every field has a default, so
 * it can be built empty.
 */
package net.fennora.sytaren.weather.entity

data class WeatherInfo(
    var province: String = "",
    var city: String = "",
    var adCode: String = "",
    var lives: Lives? = null,
    var forecasts: List<Forecasts>? = null
)
