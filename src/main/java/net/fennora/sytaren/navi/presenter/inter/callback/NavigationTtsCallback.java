package net.fennora.sytaren.navi.presenter.inter.callback;

import net.fennora.sytaren.navi.utils.NaviRingPlayUtil;

/**
 * Speaks the navigation's words, in place of the map SDK's own voice.
 */
public interface NavigationTtsCallback {
    void onPlayTts(int type, String text);

    void onBroadcastMute();

    void onNavigationStop();

    /** A prompt sound of the navigation, as PCM, for whoever plays the navigation's voice. */
    void onPlayRing(NaviRingPlayUtil.RingData ringData);
}
