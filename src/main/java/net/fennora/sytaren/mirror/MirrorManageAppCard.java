package net.fennora.sytaren.mirror;

import android.content.Context;
import android.widget.FrameLayout;

import net.fennora.sytaren.common.base.mirror.LayerManager;
import net.fennora.sytaren.common.view.IMirrorCard;
import net.fennora.sytaren.layer.PhoneMirrorAppManagerLayer;

/**
 * Home card of the mirrored apps; a tap opens their management page.
 */
public class MirrorManageAppCard extends FrameLayout implements IMirrorCard {

    public MirrorManageAppCard(Context context) {
        super(context);
        setOnClickListener(v -> topClick());
    }

    public static void topClick() {
        if (!(LayerManager.get().getTop() instanceof PhoneMirrorAppManagerLayer)) {
            LayerManager.get().replaceAll(new PhoneMirrorAppManagerLayer());
        }
    }

    @Override
    public net.fennora.sytaren.common.home.IHomeType getCardType() {
        return net.fennora.sytaren.common.home.IHomeType.APP;
    }
}
