package net.fennora.sytaren.theme;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;

/**
 * A light or dark look: resources are read under the night or day configuration, so values-night
 * resources give the dark look.
 */
public class Theme {

    private final boolean dark;
    private final Resources resources;

    public Theme(Context context, boolean dark) {
        this.dark = dark;
        this.resources = themed(context, dark).getResources();
    }

    public boolean isDark() {
        return dark;
    }

    public boolean isLight() {
        return !dark;
    }

    /** For the map theme: the map draws its night style. */
    public boolean isMapNight() {
        return dark;
    }

    public int color(int colorId) {
        return resources.getColor(colorId, null);
    }

    public ColorStateList colorStateList(int colorId) {
        return resources.getColorStateList(colorId, null);
    }

    /** The drawable at the density of the given context's screen (phone or car). */
    public Drawable drawable(Context context, int drawableId) {
        Context themed = themed(context, dark);
        return themed.getResources().getDrawable(drawableId, themed.getTheme());
    }

    /** The drawable by its resource name (wallpapers name theirs); null when there is none. */
    public Drawable drawable(Context context, String drawableName) {
        int id = context.getResources().getIdentifier(drawableName, "drawable", context.getPackageName());
        return id == 0 ? null : drawable(context, id);
    }

    public Bitmap bitmap(Context context, int drawableId) {
        return BitmapFactory.decodeResource(themed(context, dark).getResources(), drawableId);
    }

    private static Context themed(Context context, boolean dark) {
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.uiMode = (config.uiMode & ~Configuration.UI_MODE_NIGHT_MASK)
                | (dark ? Configuration.UI_MODE_NIGHT_YES : Configuration.UI_MODE_NIGHT_NO);
        return context.createConfigurationContext(config);
    }

    @Override
    public String toString() {
        return dark ? "Theme(dark)" : "Theme(light)";
    }
}
