package net.fennora.sytaren.utils;

/**
 * How the splash page's location ask went (LocationPermissionManager.requestPermissionBySplash).
 */
public interface OnLocationPermissionRequestCallback {
    /** Asked before: nothing is asked now. */
    void onBreak();

    /** The ask is shown. */
    void onRequesting();

    /** The ask ended; hasBackgroundLocation tells whether background location is held. */
    void onRequestPermissionResult(boolean finished, boolean hasBackgroundLocation);
}
