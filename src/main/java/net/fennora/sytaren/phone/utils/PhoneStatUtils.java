package net.fennora.sytaren.phone.utils;

import android.content.Context;

import net.fennora.sytaren.MobclickAgent;

/**
 * Usage events of the phone screens.
 */
public final class PhoneStatUtils {
    public static final String ACTION = "phone";

    private PhoneStatUtils() {
    }

    public static void onEvent(Context context, String event) {
        MobclickAgent.onAction(ACTION, event);
    }
}
