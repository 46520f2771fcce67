package net.fennora.sytaren.mirror;

import android.content.Context;
import net.fennora.sytaren.common.base.mirror.LayerManager;
import net.fennora.sytaren.im.mirror.MirrorTalkieCreateOrJoinGroupLayer;

/**
 * Home card of the talkie: opens the page that creates or joins a riding group.
 */
public final class MirrorTalkieCard {

    private MirrorTalkieCard() {
    }

    public static void performTopClick(Context context) {
        if (!(LayerManager.get().getTop() instanceof MirrorTalkieCreateOrJoinGroupLayer)) {
            LayerManager.get().replaceAll(new MirrorTalkieCreateOrJoinGroupLayer());
        }
    }
}
