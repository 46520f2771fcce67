package net.fennora.sytaren.mirror;

import net.fennora.sytaren.common.base.mirror.LayerManager;
import net.fennora.sytaren.music.ui.mirror.layer.LocalMusicFragmentLayer;

/**
 * Home card of the phone's local music: opens the local music page on the car.
 */
public final class MirrorNativeMusicCard {

    private MirrorNativeMusicCard() {
    }

    public static void topClick() {
        if (!(LayerManager.get().getTop() instanceof LocalMusicFragmentLayer)) {
            LayerManager.get().replaceAll(new LocalMusicFragmentLayer());
        }
    }
}
