package net.fennora.sytaren.mirror.vm;

import net.fennora.sytaren.common.base.mirror.Layer;
import net.fennora.sytaren.ec.R;

/**
 * Car layer shown before the twin space opens while the phone's USB debugging is off: it tells
 * the driver to turn it on on the phone.
 */
public class AdbGuideLayer extends Layer {

    @Override
    public int getLayoutId() {
        return R.layout.layer_adb_guide;
    }

    @Override
    public int containerId() {
        return R.id.mirror_container;
    }
}
