package net.fennora.sytaren.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.widget.EditText;

import androidx.annotation.Nullable;

import net.fennora.sytaren.common.utils.CToast;

/**
 * Small checks and view helpers shared by several screens.
 */
public final class GeneralUtil {
    public static final String TAG = "GeneralUtil";

    private GeneralUtil() {
    }

    /** A fix inside the coordinate ranges; (0, 0) is what a provider reports without one. */
    public static boolean isCoordinateValid(double latitude, double longitude) {
        return latitude >= -90 && latitude <= 90 && longitude >= -180 && longitude <= 180
                && !(latitude == 0 && longitude == 0);
    }

    /** Whether a network is there; without one the user is told so. */
    public static boolean isNetworkConnectToast(Context context) {
        if (NetUtils.isOpenNetWork(context)) {
            return true;
        }
        CToast.show(R.string.general_no_network);
        return false;
    }

    /** The cursor of an edit field, in the theme's drawable (API 29 and later). */
    public static void setEditTextCursorDrawable(EditText editText, @Nullable Drawable drawable) {
        if (drawable != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            editText.setTextCursorDrawable(drawable);
        }
    }
}
