package net.fennora.sytaren.common.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import androidx.annotation.StringRes;

import net.fennora.sytaren.common.base.MainApplication;

/**
 * Short toasts on the phone from any thread; a new toast replaces the one showing.
 */
public class CToast {
    private static final Handler sHandler = new Handler(Looper.getMainLooper());
    private static Toast sToast;

    public static void show(@StringRes int resId) {
        Context context = MainApplication.getInstance();
        if (context != null) {
            show(context.getString(resId));
        }
    }

    public static void show(CharSequence text) {
        Context context = MainApplication.getInstance();
        if (context == null || text == null) {
            return;
        }
        if (Looper.myLooper() != Looper.getMainLooper()) {
            sHandler.post(() -> show(text));
            return;
        }
        if (sToast != null) {
            sToast.cancel();
        }
        sToast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        sToast.show();
    }
}
