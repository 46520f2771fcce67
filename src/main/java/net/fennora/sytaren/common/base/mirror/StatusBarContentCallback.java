package net.fennora.sytaren.common.base.mirror;

/**
 * Told how a car status bar lays out its content: on the home page or over layers, and in the
 * full (edit) layout with weather and the scrolling text, or the compact one.
 */
public interface StatusBarContentCallback {

    void onStatusBarContent(boolean home, boolean edit);
}
