package net.fennora.sytaren.music.utils;

import android.content.Context;

import net.fennora.sytaren.MobclickAgent;

/**
 * Counts which music source the user played, through the app's action statistics.
 */
public class MusicStatUtils {
    public static final String ACTION_MUSIC_SOURCE = "MUSIC_SOURCE";

    public static void onEvent(Context context, String source) {
        MobclickAgent.onAction(ACTION_MUSIC_SOURCE, source);
    }
}
