package net.sytaren.baidumap.inter;

/**
 * Told of each position fix of the Baidu map module; cityCode is null while unknown.
 */
public interface BdGetLocationCallBack {
    void onLocationChange(double latitude, double longitude, String cityCode);
}
