package net.fennora.sytaren.theme;

/**
 * Told the theme to draw with, once when registered and again on every switch.
 */
public interface OnThemeChangedListener {

    void onThemeChanged(Theme theme);
}
