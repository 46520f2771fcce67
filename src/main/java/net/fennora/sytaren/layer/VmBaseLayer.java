package net.fennora.sytaren.layer;

import net.fennora.sytaren.common.base.mirror.Layer;
import net.fennora.sytaren.ec.R;

/**
 * Base of the car pages that show the twin space (VM): its screen and its launcher. The car root,
 * the driving cover and the background notice tell these pages from the others by this type.
 */
public abstract class VmBaseLayer extends Layer {

    @Override
    public int containerId() {
        return R.id.mirror_container;
    }
}
