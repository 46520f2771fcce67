package net.fennora.sytaren.navi.helper;

/**
 * The speed figures of the running navigation (speed limit and the interval camera's average
 * speed), dropped when the navigation ends.
 */
public class NaviInfoManagerHelper {
    private static final NaviInfoManagerHelper instance = new NaviInfoManagerHelper();
    private int speedLimit;
    private int intervalAverageSpeed;

    public static NaviInfoManagerHelper getInstance() {
        return instance;
    }

    public synchronized void clearNaviSpeedInfo() {
        speedLimit = 0;
        intervalAverageSpeed = 0;
    }
}
