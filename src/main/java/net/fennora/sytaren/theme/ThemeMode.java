package net.fennora.sytaren.theme;

/**
 * How the display theme is chosen: always light, always dark, or by day and night.
 */
public enum ThemeMode {
    AUTO,
    LIGHT,
    DARK
}
