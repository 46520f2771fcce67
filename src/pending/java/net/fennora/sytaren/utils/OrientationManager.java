package net.fennora.sytaren.utils;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;

import net.fennora.sytaren.common.base.MCUMediaDataCache;

/**
 * Orientation and shape of the screens: a context's own screen (phone or car) by its size, and the
 * car mirror by the size and orientation the projection set. The mirror's screen type comes from
 * its aspect: 1 ultra-wide (2.6:1 and wider), 2 wide (from 1.9:1), 3 normal, 4 square (under
 * 1.2:1, round instrument screens included).
 */
public class OrientationManager {

    public static final int ORIENTATION_UNKNOWN = 0;
    public static final int ORIENTATION_LAND = 1;
    public static final int ORIENTATION_PORT = 2;

    private static final OrientationManager INSTANCE = new OrientationManager();

    private volatile int mirrorOrientation = ORIENTATION_LAND;
    private volatile int mirrorWidth;
    private volatile int mirrorHeight;

    public static OrientationManager get() {
        return INSTANCE;
    }

    public static int calculateMirrorOrientation(int width, int height, int displayId) {
        return width >= height ? ORIENTATION_LAND : ORIENTATION_PORT;
    }

    public static String formatMirrorOrientation(int orientation) {
        switch (orientation) {
            case ORIENTATION_LAND:
                return "land";
            case ORIENTATION_PORT:
                return "port";
            default:
                return "unknown(" + orientation + ")";
        }
    }

    /** The MCU-lite screen asked for its simple layout. */
    public static boolean isSimpleLayout() {
        return MCUMediaDataCache.getInstance().isSimpleLayout();
    }

    /** A round (square-framed) car screen. */
    public static boolean isScreenCircle() {
        return get().getMirrorScreenType() == 4;
    }

    /** How many home cards fit: 4 on a landscape screen of 16:9 or wider, else 3 (2 on squares). */
    public static int calculateHomeCardSize(boolean isLand, int max, int min) {
        double ratio = min <= 0 ? 1 : max * 1.0 / min;
        if (ratio < 1.2) {
            return 2;
        }
        return isLand && ratio >= 16.0 / 9 ? 4 : 3;
    }

    /** The home card grid, columns x rows. */
    public static Point calculateHomeCardGrid(boolean isLand, int max, int min) {
        int size = calculateHomeCardSize(isLand, max, min);
        return isLand ? new Point(size, 1) : new Point(1, size);
    }

    public void setMirrorSize(int width, int height) {
        mirrorWidth = width;
        mirrorHeight = height;
    }

    public void setMirrorOrientation(int orientation, String from) {
        L.d("OrientationManager", "setMirrorOrientation " + formatMirrorOrientation(orientation) + " from " + from);
        mirrorOrientation = orientation;
    }

    public int getMirrorOrientation() {
        return mirrorOrientation;
    }

    public boolean isMirrorLand() {
        return mirrorOrientation != ORIENTATION_PORT;
    }

    public int getMirrorScreenType() {
        return screenType(mirrorWidth, mirrorHeight);
    }

    public int getMirrorScreenType(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return screenType(dm.widthPixels, dm.heightPixels);
    }

    private static int screenType(int w, int h) {
        int max = Math.max(w, h);
        int min = Math.min(w, h);
        if (min <= 0) {
            return 3;
        }
        double ratio = max * 1.0 / min;
        if (ratio >= 2.6) {
            return 1;
        } else if (ratio >= 1.9) {
            return 2;
        } else if (ratio >= 1.2) {
            return 3;
        }
        return 4;
    }

    public boolean isLand(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels >= dm.heightPixels;
    }

    public boolean isPort(Context context) {
        return !isLand(context);
    }

    /** The usable (safe) area of the context's screen is taller than wide. */
    public boolean isSafeAreaPort(Context context) {
        return isPort(context);
    }
}
