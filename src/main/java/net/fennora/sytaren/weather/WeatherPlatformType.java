/*
 * Lists two platform constants, AMap and BMap, with no data.
 */
package net.fennora.sytaren.weather;

public enum WeatherPlatformType {
    AMap,
    BMap
}
