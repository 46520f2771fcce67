/*
 * Callback that receives a weather result, or null on failure; by default it does nothing.
 */
package net.fennora.sytaren.weather

import net.fennora.sytaren.weather.entity.WeatherInfo

interface OnWeatherResultListener {
    fun onWeatherResult(weatherInfo: WeatherInfo?) {}
}
