package net.fennora.sytaren.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * The music part's own preferences: playing state, lists and tokens.
 */
public class SpMusicUtil {
    private static final String NAME = "sp_music";
    private static final String KEY_UNSUPPORT_LIST = "SP_LOCAL_MUSIC_UNSUPPORT_LIST";

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static void put(Context context, String key, Object value) {
        SharedPreferences.Editor editor = sp(context).edit();
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else {
            editor.putString(key, value == null ? null : value.toString());
        }
        editor.apply();
    }

    public static String getString(Context context, String key, String defValue) {
        return sp(context).getString(key, defValue);
    }

    /** Numbers are read whatever width they were stored with. */
    private static Number number(Context context, String key) {
        Object value = sp(context).getAll().get(key);
        return value instanceof Number ? (Number) value : null;
    }

    public static int getInt(Context context, String key, int defValue) {
        Number n = number(context, key);
        return n == null ? defValue : n.intValue();
    }

    public static long getLong(Context context, String key, long defValue) {
        Number n = number(context, key);
        return n == null ? defValue : n.longValue();
    }

    public static float getFloat(Context context, String key, float defValue) {
        Number n = number(context, key);
        return n == null ? defValue : n.floatValue();
    }

    public static void remove(Context context, String key) {
        sp(context).edit().remove(key).apply();
    }

    /** Remembers a local file the player could not play. */
    public static void addLocalMusicFileToUnsupportList(Context context, String path) {
        if (path == null) {
            return;
        }
        Set<String> set = new HashSet<>(sp(context).getStringSet(KEY_UNSUPPORT_LIST, new HashSet<>()));
        set.add(path);
        sp(context).edit().putStringSet(KEY_UNSUPPORT_LIST, set).apply();
    }

}
