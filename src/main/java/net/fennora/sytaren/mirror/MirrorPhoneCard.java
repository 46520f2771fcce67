package net.fennora.sytaren.mirror;

import android.content.Context;
import net.fennora.sytaren.common.base.mirror.LayerManager;
import net.fennora.sytaren.phone.layer.MirrorPhoneNewLayer;

/**
 * Home card of the phone: opens the car's phone page (contacts, dial pad, call log).
 */
public final class MirrorPhoneCard {

    private MirrorPhoneCard() {
    }

    public static void topClick(Context context) {
        if (!(LayerManager.get().getTop() instanceof MirrorPhoneNewLayer)) {
            LayerManager.get().replaceAll(new MirrorPhoneNewLayer());
        }
    }
}
