package net.fennora.sytaren.navi.presenter.inter.callback;

/**
 * Speaks the navigation's words, in place of the map SDK's own voice.
 */
public interface NavigationTtsCallback {
    void onPlayTts(int type, String text);

    void onBroadcastMute();

    void onNavigationStop();
}
