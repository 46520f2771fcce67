package net.fennora.sytaren.thirdapp.util;

/**
 * State shared by the code that opens phone apps for the car.
 */
public class AppCommonUtils {
    /**
     * When an app was last opened while this app was in the background (System.currentTimeMillis()).
     */
    public static volatile long lastOpenPackageTimeInBackGround;
}
