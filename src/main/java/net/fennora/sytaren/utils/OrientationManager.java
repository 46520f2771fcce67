package net.fennora.sytaren.utils;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;

import androidx.annotation.NonNull;

/**
 * Orientation and shape of the phone's screen and of the car's mirror screen. The mirror is landscape
 * (1) or portrait (2); its screen type follows from its size: 1 wide landscape, 2 square-ish
 * landscape, 0 other landscape, 4 square-ish portrait, 3 other portrait.
 */
public class OrientationManager {
    public static final String TAG = "OrientationManager";
    public static final int MIRROR_LAND = 1;
    public static final int MIRROR_PORT = 2;
    private static final OrientationManager INSTANCE = new OrientationManager();

    private volatile int mirrorOrientation = MIRROR_LAND;
    private volatile int mirrorWidth;
    private volatile int mirrorHeight;

    public static OrientationManager get() {
        return INSTANCE;
    }

    public static int calculateMirrorOrientation(int width, int height, int displayId) {
        return width >= height ? MIRROR_LAND : MIRROR_PORT;
    }

    public static String formatMirrorOrientation(int orientation) {
        return orientation == MIRROR_LAND ? "LAND" : orientation == MIRROR_PORT ? "PORT" : "UNKNOWN(" + orientation + ")";
    }

    static int screenType(int width, int height) {
        if (width <= 0 || height <= 0) {
            return 0;
        }
        if (width >= height) {
            float ratio = (float) width / height;
            return ratio >= 2.2f ? 1 : ratio < 1.4f ? 2 : 0;
        }
        return (float) height / width < 1.4f ? 4 : 3;
    }

    /** A round screen reports a square size. */
    public static boolean isScreenCircle() {
        return INSTANCE.mirrorWidth > 0 && INSTANCE.mirrorWidth == INSTANCE.mirrorHeight;
    }

    /** Round or small car screens get the simple layouts. */
    public static boolean isSimpleLayout() {
        int min = Math.min(INSTANCE.mirrorWidth, INSTANCE.mirrorHeight);
        return isScreenCircle() || (min > 0 && min < 480);
    }

    /** Home cards on the car screen: six on a wide landscape screen, four otherwise. */
    public static int calculateHomeCardSize(boolean isLand, int max, int min) {
        return isLand && min > 0 && (float) max / min >= 2.2f ? 6 : 4;
    }

    /** Columns (x) and rows (y) of the home cards. */
    public static Point calculateHomeCardGrid(boolean isLand, int max, int min) {
        int size = calculateHomeCardSize(isLand, max, min);
        return isLand ? new Point(size / 2, 2) : new Point(2, size / 2);
    }

    public boolean isLand(@NonNull Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels > metrics.heightPixels;
    }

    public boolean isPort(@NonNull Context context) {
        return !isLand(context);
    }

    public boolean isSafeAreaPort(@NonNull Context context) {
        return isPort(context);
    }

    public boolean isMirrorLand() {
        return mirrorOrientation == MIRROR_LAND;
    }

    public int getMirrorOrientation() {
        return mirrorOrientation;
    }

    public void setMirrorOrientation(int orientation, String reason) {
        L.d(TAG, "setMirrorOrientation " + formatMirrorOrientation(orientation) + " from " + reason);
        mirrorOrientation = orientation;
    }

    public void setMirrorSize(int width, int height) {
        mirrorWidth = width;
        mirrorHeight = height;
    }

    public int getMirrorScreenType() {
        return screenType(mirrorWidth, mirrorHeight);
    }

    /** The screen type of the display that the context draws on. */
    public int getMirrorScreenType(@NonNull Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return screenType(metrics.widthPixels, metrics.heightPixels);
    }
}
