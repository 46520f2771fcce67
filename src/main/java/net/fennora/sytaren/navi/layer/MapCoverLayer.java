package net.fennora.sytaren.navi.layer;

import net.fennora.sytaren.common.base.mirror.MapBaseLayer;
import net.fennora.sytaren.navi.R;

/**
 * The phone's map page while the car shows the map in cover mode: the phone only covers it with a
 * notice, so the map does not run twice.
 */
public class MapCoverLayer extends MapBaseLayer {

    @Override
    public int getLayoutId() {
        return R.layout.layer_map_cover;
    }
}
