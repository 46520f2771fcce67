package net.fennora.sytaren.view.cover;

import net.fennora.sytaren.common.base.mirror.Layer;
import net.fennora.sytaren.ec.R;

/**
 * Cover of the whole car screen while the phone is locked: it asks the driver to unlock the phone.
 */
public class LockScreenLayer extends Layer {

    @Override
    public int getLayoutId() {
        return R.layout.layer_lock_screen;
    }

    @Override
    public int containerId() {
        return R.id.mirror_full_container;
    }
}
