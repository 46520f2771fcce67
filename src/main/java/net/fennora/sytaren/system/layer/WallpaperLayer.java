package net.fennora.sytaren.system.layer;

import android.content.Context;

/**
 * The wallpapers of the common settings: the theme store's wallpaper page. Built-in wallpapers
 * are drawables named by their thumbnail.
 */
public class WallpaperLayer extends ThemeStoreLayer {

    public static int getDrawableId(Context context, String name) {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }
}
