package net.fennora.sytaren.baidumap.layer;

import net.fennora.sytaren.common.base.mirror.BaseLayer;

/**
 * A Baidu map page (the car screen keeps its status float over one, as over an AMap page).
 */
public abstract class BaiduMapBaseLayer extends BaseLayer {
}
