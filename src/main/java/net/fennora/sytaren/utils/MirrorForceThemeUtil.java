package net.fennora.sytaren.utils;

import net.fennora.sytaren.theme.Theme;
import net.fennora.sytaren.theme.ThemeManager;

/**
 * Views drawn over the floating phone mirror keep the dark look, whatever the theme setting, so
 * they read over any app.
 */
public class MirrorForceThemeUtil {

    public static Theme getFloatMirrorDefaultTheme() {
        return ThemeManager.get().forceGetDarkTheme();
    }
}
