package net.fennora.sytaren.mirror.presenter;

import androidx.annotation.Nullable;

import net.fennora.sytaren.common.base.mirror.Layer;
import net.fennora.sytaren.common.base.mirror.LayerManager;
import net.fennora.sytaren.layer.VmBaseLayer;

/**
 * Whether the car's driving cover must hide the screen: while driving, the twin space's apps are
 * covered.
 */
public class DrivingHelper {

    private static final DrivingHelper INSTANCE = new DrivingHelper();

    public static DrivingHelper getInstance() {
        return INSTANCE;
    }

    /** True when the given layer, or the car's top layer when none is given, shows the twin space. */
    public boolean isShowTwinSpaceDriving(@Nullable Layer layer) {
        Layer top = layer != null ? layer : LayerManager.get().getTop();
        return top instanceof VmBaseLayer;
    }
}
