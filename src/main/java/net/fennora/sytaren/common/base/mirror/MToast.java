package net.fennora.sytaren.common.base.mirror;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import net.fennora.sytaren.common.base.MainApplication;

/**
 * Toasts in the toast area of a screen, from any thread. Plain show() goes to the car screen while
 * one is shown, else to the phone; with a context it goes to that context's screen. Without a
 * toast area the system toast is used.
 */
public class MToast {

    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    @Nullable
    static ToastContainer sPhone;
    @Nullable
    static ToastContainer sCar;
    @Nullable
    static ToastContainer sVirtualMap;

    public static void setPhoneContainer(@Nullable ToastContainer container) {
        sPhone = container;
    }

    public static void setCarContainer(@Nullable ToastContainer container) {
        sCar = container;
    }

    public static void setVirtualMapContainer(@Nullable ToastContainer container) {
        sVirtualMap = container;
    }

    public static void show(@StringRes int resId) {
        show(text(resId));
    }

    public static void show(CharSequence text) {
        post(sCar != null ? sCar : sPhone, text, ToastContainer.DURATION_SHORT);
    }

    public static void show(Context context, @StringRes int resId) {
        show(context, text(resId));
    }

    public static void show(Context context, CharSequence text) {
        ToastContainer target = null;
        for (ToastContainer c : new ToastContainer[]{sCar, sVirtualMap, sPhone}) {
            if (c != null && context != null && c.getContext() == context) {
                target = c;
            }
        }
        post(target != null ? target : (sCar != null ? sCar : sPhone), text, ToastContainer.DURATION_SHORT);
    }

    public static void showPhone(@StringRes int resId) {
        showPhone(text(resId));
    }

    public static void showPhone(CharSequence text) {
        post(sPhone, text, ToastContainer.DURATION_SHORT);
    }

    public static void showCar(CharSequence text) {
        post(sCar, text, ToastContainer.DURATION_SHORT);
    }

    public static void showOnVirtualMap(@StringRes int resId) {
        showOnVirtualMap(text(resId));
    }

    public static void showOnVirtualMap(CharSequence text) {
        showOnVirtualMap(text, ToastContainer.DURATION_SHORT);
    }

    public static void showOnVirtualMap(@StringRes int resId, long duration) {
        showOnVirtualMap(text(resId), duration);
    }

    public static void showOnVirtualMap(CharSequence text, long duration) {
        post(sVirtualMap != null ? sVirtualMap : sCar, text, duration);
    }

    private static CharSequence text(@StringRes int resId) {
        return MainApplication.getInstance().getText(resId);
    }

    private static void post(@Nullable ToastContainer container, CharSequence text, long duration) {
        if (text == null) {
            return;
        }
        if (Looper.myLooper() != Looper.getMainLooper()) {
            HANDLER.post(() -> post(container, text, duration));
            return;
        }
        if (container != null && container.isAttachedToWindow()) {
            container.show(text, duration);
        } else {
            Toast.makeText(MainApplication.getInstance(), text, Toast.LENGTH_SHORT).show();
        }
    }
}
