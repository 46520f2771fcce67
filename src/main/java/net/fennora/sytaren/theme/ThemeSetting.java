package net.fennora.sytaren.theme;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The user's theme choices, stored; a change is applied at once through ThemeManager.
 */
public class ThemeSetting {

    private static final String PREFS = "theme_setting";
    private static final String KEY_THEME_MODE = "theme_mode";
    private static final String KEY_MAP_MODE = "map_mode";

    public static ThemeMode getThemeMode(Context context) {
        return read(context, KEY_THEME_MODE);
    }

    public static void setThemeMode(Context context, ThemeMode mode) {
        prefs(context).edit().putString(KEY_THEME_MODE, mode.name()).apply();
        ThemeManager.get().refresh();
    }

    public static ThemeMode getMapMode(Context context) {
        return read(context, KEY_MAP_MODE);
    }

    public static void setMapMode(Context context, ThemeMode mode) {
        prefs(context).edit().putString(KEY_MAP_MODE, mode.name()).apply();
        ThemeManager.get().refresh();
    }

    private static ThemeMode read(Context context, String key) {
        try {
            return ThemeMode.valueOf(prefs(context).getString(key, ThemeMode.AUTO.name()));
        } catch (IllegalArgumentException e) {
            return ThemeMode.AUTO;
        }
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
