package net.fennora.sytaren.view.home2;

import net.fennora.sytaren.common.home.IHomeType;

/**
 * A card of the phone home list: its type and height, its lifecycle, and the three keys of the
 * car's knob (top, bottom left, bottom right).
 */
public interface IHomeCard {
    IHomeType getIHomeType();

    void onResume();

    float getViewHeight();

    void onRefresh();

    void onDestroy();

    void topClick();

    void bottomLeftClick();

    void bottomRightClick();
}
