package net.fennora.sytaren.hud.protocol.utils;

import android.content.Context;

/**
 * The HUD protocol's own stored values.
 */
public final class PrefManager {
    public static final String NAME = "hud_protocol";

    private PrefManager() {
    }

    public static String getString(Context context, String key) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getString(key, null);
    }

    public static void put(Context context, String key, String value) {
        context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
