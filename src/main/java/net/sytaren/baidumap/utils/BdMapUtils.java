package net.sytaren.baidumap.utils;

import android.graphics.Color;

/**
 * Map module values shared by its views.
 */
public final class BdMapUtils {
    /** The ground behind the map while it loads: dark at night, light by day. */
    private static final int SHADOW_NIGHT = Color.rgb(0x1f, 0x25, 0x33);
    private static final int SHADOW_DAY = Color.rgb(0xf2, 0xef, 0xe9);

    private BdMapUtils() {
    }

    public static int getMapShadowColor(boolean night) {
        return night ? SHADOW_NIGHT : SHADOW_DAY;
    }
}
