package net.fennora.sytaren.navi.hud;

/**
 * What the connected HUD can show of the navigation: the highest turn icon it knows (-1 until a
 * HUD reports it) and whether it shows the destination's name.
 */
public class HUDManager {
    public static int maxNaviIcon = -1;
    private static boolean supportNaviHudDestination;

    public static boolean isSupportNaviHudDestination() {
        return supportNaviHudDestination;
    }

    public static void setSupportNaviHudDestination(boolean support) {
        supportNaviHudDestination = support;
    }

    /** The turn icon sent to the car: the navi SDK's icon type; one the HUD does not know is sent as 0 (none). */
    public static int convertPxcSendIcon(int iconType) {
        if (iconType < 0 || (maxNaviIcon >= 0 && iconType > maxNaviIcon)) {
            return 0;
        }
        return iconType;
    }
}
