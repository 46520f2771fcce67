package net.fennora.sytaren.utils;

import android.content.Context;

/**
 * The car home's launcher mode the user picked in the theme store: app groups or a wallpaper.
 */
public class LauncherUtils {
    public static final int MODE_GROUP = 1;
    public static final int MODE_WALLPAPER = 2;
    private static final String KEY_MODE = "sp_setting_launcher_mode";
    private static final LauncherUtils INSTANCE = new LauncherUtils();

    public static LauncherUtils getInstance() {
        return INSTANCE;
    }

    public void setLauncherMode(Context context, int mode) {
        SpUtil.put(context, KEY_MODE, mode);
    }

    public boolean isLauncherWallpaper(Context context) {
        return SpUtil.getInt(context, KEY_MODE, MODE_GROUP) == MODE_WALLPAPER;
    }
}
