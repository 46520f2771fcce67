package net.fennora.sytaren.mirror;

import net.fennora.sytaren.common.base.SplitMirrorManager;
import net.fennora.sytaren.common.base.mirror.LayerManager;
import net.fennora.sytaren.navi.layer.WeatherLayer;

/**
 * Home card of the weather: opens the weather page; the split-screen mirror closes first unless told otherwise.
 */
public final class MirrorWeatherCard {

    private MirrorWeatherCard() {
    }

    public static void performTopClick() {
        performTopClick(true);
    }

    public static void performTopClick(boolean stopSplitMirror) {
        if (stopSplitMirror) {
            SplitMirrorManager.getInstance().stopMirror(false);
        }
        if (!(LayerManager.get().getTop() instanceof WeatherLayer)) {
            LayerManager.get().replaceAll(new WeatherLayer());
        }
    }
}
