package net.fennora.sytaren.mirror;

import net.fennora.sytaren.common.base.SplitMirrorManager;
import net.fennora.sytaren.common.base.mirror.LayerManager;
import net.fennora.sytaren.system.layer.PersonalCenterLayer;

/**
 * Home card of the personal center: opens it; the split-screen mirror closes first unless told otherwise.
 */
public final class MirrorPersonalCenterCard {

    private MirrorPersonalCenterCard() {
    }

    public static void performTopClick() {
        performTopClick(true);
    }

    public static void performTopClick(boolean stopSplitMirror) {
        if (stopSplitMirror) {
            SplitMirrorManager.getInstance().stopMirror(false);
        }
        if (!(LayerManager.get().getTop() instanceof PersonalCenterLayer)) {
            LayerManager.get().replaceAll(new PersonalCenterLayer());
        }
    }
}
