package net.fennora.sytaren.mirror;

import net.fennora.sytaren.common.base.mirror.LayerManager;
import net.fennora.sytaren.music.ui.mirror.xmly.main.XmlyMusicFragmentLayer;

/**
 * Home card of Ximalaya: opens the Ximalaya page on the car.
 */
public final class MirrorXmlyMusicCard {

    private MirrorXmlyMusicCard() {
    }

    public static void topClick() {
        if (!(LayerManager.get().getTop() instanceof XmlyMusicFragmentLayer)) {
            LayerManager.get().replaceAll(new XmlyMusicFragmentLayer());
        }
    }
}
