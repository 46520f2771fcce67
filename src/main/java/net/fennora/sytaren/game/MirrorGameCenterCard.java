package net.fennora.sytaren.game;

import net.fennora.sytaren.common.base.MainApplication;
import net.fennora.sytaren.common.base.SplitMirrorManager;
import net.fennora.sytaren.common.base.mirror.MToast;
import net.fennora.sytaren.ec.R;
import net.fennora.sytaren.layer.TwinSpaceLauncherLayer;
import net.fennora.sytaren.utils.L;
import net.fennora.sytaren.utils.SpUtil;

/**
 * Home card of the game center: the car's games are twin-space apps (game category), so it opens
 * the twin-space launcher, once the custom-made config has the game on (SpUtil.supportGame).
 */
public final class MirrorGameCenterCard {

    private static final String TAG = "MirrorGameCenterCard";

    private MirrorGameCenterCard() {
    }

    public static void performTopClick() {
        if (!SpUtil.supportGame(MainApplication.getInstance())) {
            L.d(TAG, "game center is off");
            MToast.show(R.string.mirror_game_not_supported);
            return;
        }
        SplitMirrorManager.getInstance().stopMirror(false);
        TwinSpaceLauncherLayer.topClick(false);
    }
}
