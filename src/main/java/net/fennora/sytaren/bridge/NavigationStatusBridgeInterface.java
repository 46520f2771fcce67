package net.fennora.sytaren.bridge;

/**
 * What the common code asks of whoever follows navigation starts and stops.
 */
public interface NavigationStatusBridgeInterface {

    void onStartAmapNavi(boolean userClick);

    void onStopAmapNavi(boolean byVoice);

    void onAmapNaviEnd();

    void onStartBmapNavi(boolean bySpeech);

    void onStopBmapNavi(boolean byVoice);

    void onBmapNaviEnd();
}
