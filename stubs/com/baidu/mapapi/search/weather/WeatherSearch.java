// Stand-in for the Baidu weather search SDK (not served): asks the in-process WeatherService on a
// worker thread and calls the listener back with its answer.
package com.baidu.mapapi.search.weather;

public class WeatherSearch {
    private OnGetWeatherResultListener listener;

    public static WeatherSearch newInstance() {
        return new WeatherSearch();
    }

    public void setWeatherSearchResultListener(OnGetWeatherResultListener listener) {
        this.listener = listener;
    }

    public boolean request(WeatherSearchOption option) {
        if (option == null || option.districtID == null) {
            return false;
        }
        new Thread(() -> {
            WeatherResult result = WeatherService.answer(option);
            if (listener != null) {
                listener.onGetWeatherResultListener(result);
            }
        }, "BaiduWeatherSearch").start();
        return true;
    }
}
