package net.fennora.sytaren.mirror;

import net.fennora.sytaren.common.base.mirror.LayerManager;
import net.fennora.sytaren.music.ui.mirror.radio.RadioMusicFragmentLayer;

/**
 * Home card of the radio: opens the radio page on the car.
 */
public final class MirrorRadioCard {

    private MirrorRadioCard() {
    }

    public static void topClick() {
        if (!(LayerManager.get().getTop() instanceof RadioMusicFragmentLayer)) {
            LayerManager.get().replaceAll(new RadioMusicFragmentLayer());
        }
    }
}
