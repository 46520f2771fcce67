package net.fennora.sytaren.system.layer;

import net.fennora.sytaren.CBThreadPoolExecutor;
import net.fennora.sytaren.common.base.mirror.BaseLayer;

/**
 * A page of the car's personalized sounds and wallpapers.
 */
public abstract class IndividuationBaseLayer extends BaseLayer {

    /** Closes the page from any thread. */
    public void finishSafely() {
        CBThreadPoolExecutor.runOnMainThread(this::finish);
    }
}
