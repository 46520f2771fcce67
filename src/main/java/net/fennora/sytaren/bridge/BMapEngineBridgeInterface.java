package net.fennora.sytaren.bridge;

/**
 * What the common code asks of the Baidu map engine's views.
 */
public interface BMapEngineBridgeInterface {

    void showBaiduMapContainer();

    void setLockView(boolean lock);
}
