package net.fennora.sytaren.bridge;

/**
 * What the common code asks of the navigation module.
 */
public interface NaviBridgeInterface {

    /** Navigation is part of this build. */
    boolean enableNavi();

    /** The Baidu map engine is used. */
    boolean enableBaidu();

    boolean enableWeather();

    /** The home key was pressed while navigating. */
    void onBackHomeClick();

    /** One network location fix; the listener says whether it came. */
    void startLbsOnce(OnLbsResultListener listener);

    interface OnLbsResultListener {
        void onResult(boolean success);
    }
}
