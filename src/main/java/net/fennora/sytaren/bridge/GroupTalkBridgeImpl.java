package net.fennora.sytaren.bridge;

import net.fennora.sytaren.baidumap.layer.GroupMapLayer;
import net.fennora.sytaren.common.base.mirror.LayerManager;

/**
 * The group-talk views, loaded by GroupTalkBridge: the group's map page is the group-talk view.
 */
public class GroupTalkBridgeImpl implements GroupTalkBridgeInterface {

    @Override
    public boolean topViewIsGroupTalkView() {
        return LayerManager.get().getTop() instanceof GroupMapLayer;
    }
}
