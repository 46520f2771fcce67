package net.fennora.sytaren.common.base.mirror;

/**
 * Told whether a car status bar (the home page's or the layers') is to be shown.
 */
public interface StatusBarDisplayCallback {

    void onStatusBarDisplay(boolean display);
}
