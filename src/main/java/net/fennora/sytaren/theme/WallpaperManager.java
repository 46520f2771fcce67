package net.fennora.sytaren.theme;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import net.fennora.sytaren.common.base.MainApplication;
import net.fennora.sytaren.utils.L;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The car home's wallpaper, stored: mode 1 a built-in one (drawn in the theme's look), 2 a picture
 * from the server by URL, 3 a picture of the user's as a file. Each change is told to the
 * registered callbacks.
 */
public class WallpaperManager {

    public static final int MODE_BUILT_IN = 1;
    public static final int MODE_SERVER = 2;
    public static final int MODE_LOCAL = 3;

    private static final String PREFS = "wallpaper";
    private static final String KEY_MODE = "mode";
    private static final String KEY_PATH = "path";
    private static final String KEY_THUMBNAIL = "thumbnail";
    private static final String KEY_HAS_SET = "has_set";
    private static final WallpaperManager INSTANCE = new WallpaperManager();
    private static final List<Wallpaper> BUILT_IN = Collections.singletonList(new Wallpaper(0,
            "theme_ivi_home_img_verticalbg", "theme_ivi_home_img_horizontalbg", "theme_ivi_home_img_verticalbg"));

    private final List<OnWallpaperChangedCallback> callbacks = new CopyOnWriteArrayList<>();

    public interface OnWallpaperChangedCallback {
        void onWallpaperChanged(@NonNull Wallpaper wallpaper);
    }

    public static WallpaperManager get() {
        return INSTANCE;
    }

    @NonNull
    public List<Wallpaper> getAllWallpaper() {
        return new ArrayList<>(BUILT_IN);
    }

    /** The wallpaper setting is offered when there is a choice of built-in ones. */
    public boolean showSettingWallpaperItem() {
        return BUILT_IN.size() > 1;
    }

    public int getWallpaperMode() {
        return prefs().getInt(KEY_MODE, MODE_BUILT_IN);
    }

    /** The URL (mode 2) or file (mode 3) of the wallpaper; empty for a built-in one. */
    public String getWallpaperPath() {
        return prefs().getString(KEY_PATH, "");
    }

    /** A wallpaper was chosen, by the user or from the server config. */
    public boolean isWallpaperHasSet() {
        return prefs().getBoolean(KEY_HAS_SET, false);
    }

    /** The built-in wallpaper chosen (the first one unless another was). */
    @NonNull
    public Wallpaper getCurrentWallpaper() {
        String thumbnail = prefs().getString(KEY_THUMBNAIL, null);
        for (Wallpaper wallpaper : BUILT_IN) {
            if (TextUtils.equals(wallpaper.getThumbnail(), thumbnail)) {
                return wallpaper;
            }
        }
        return BUILT_IN.get(0);
    }

    public void setCurrentWallpaper(@NonNull Wallpaper wallpaper) {
        prefs().edit().putInt(KEY_MODE, MODE_BUILT_IN).putString(KEY_PATH, "")
                .putString(KEY_THUMBNAIL, wallpaper.getThumbnail()).putBoolean(KEY_HAS_SET, true).apply();
        notifyChanged();
    }

    /** A picture by URL (mode 2, fromServer when the server config chose it) or file (mode 3). */
    public void setCurrentWallpaper(int mode, @Nullable String path, boolean fromServer) {
        L.d("WallpaperManager", "setCurrentWallpaper mode " + mode + " fromServer " + fromServer);
        prefs().edit().putInt(KEY_MODE, mode).putString(KEY_PATH, path == null ? "" : path)
                .putBoolean(KEY_HAS_SET, true).apply();
        notifyChanged();
    }

    /** Back to the first built-in wallpaper. */
    public void resetWallpaper() {
        prefs().edit().putInt(KEY_MODE, MODE_BUILT_IN).putString(KEY_PATH, "").remove(KEY_THUMBNAIL).apply();
        notifyChanged();
    }

    public void addOnWallpaperChangedCallback(@NonNull OnWallpaperChangedCallback callback) {
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void removeWallpaperChangedCallback(@NonNull OnWallpaperChangedCallback callback) {
        callbacks.remove(callback);
    }

    private void notifyChanged() {
        Wallpaper current = getCurrentWallpaper();
        for (OnWallpaperChangedCallback callback : callbacks) {
            callback.onWallpaperChanged(current);
        }
    }

    private SharedPreferences prefs() {
        return MainApplication.getInstance().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
