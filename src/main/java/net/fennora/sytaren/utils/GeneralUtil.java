package net.fennora.sytaren.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.widget.EditText;

import net.fennora.sytaren.R;
import net.fennora.sytaren.common.base.mirror.MToast;

/**
 * Small shared checks.
 */
public class GeneralUtil {

    /** A real position: within range and not the 0,0 a failed fix reports. */
    public static boolean isCoordinateValid(double latitude, double longitude) {
        return latitude >= -90 && latitude <= 90 && longitude >= -180 && longitude <= 180
                && !(latitude == 0 && longitude == 0);
    }

    /** True with a network; without one the user is told and false comes back. */
    public static boolean isNetworkConnectToast(Context context) {
        if (NetUtils.isOpenNetWork(context)) {
            return true;
        }
        MToast.show(context, R.string.network_unavailable);
        return false;
    }

    public static void setEditTextCursorDrawable(EditText editText, Drawable drawable) {
        if (Build.VERSION.SDK_INT >= 29 && editText != null && drawable != null) {
            editText.setTextCursorDrawable(drawable);
        }
    }
}
