package net.fennora.sytaren.mirror;

import android.content.Context;
import net.fennora.sytaren.common.base.mirror.LayerManager;
import net.fennora.sytaren.music.ui.mirror.layer.QQMusicFragmentLayer;

/**
 * Home card of QQ Music: opens the QQ Music page on the car (it shows the app's install and login state itself).
 */
public final class MirrorQQMusicCard {

    private MirrorQQMusicCard() {
    }

    public static void topClick(Context context) {
        if (!(LayerManager.get().getTop() instanceof QQMusicFragmentLayer)) {
            LayerManager.get().replaceAll(new QQMusicFragmentLayer());
        }
    }
}
