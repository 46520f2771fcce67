package net.fennora.sytaren.baidumap.view;

import net.fennora.sytaren.bridge.BMapBridge;

/**
 * The navigation page's button callback of the map view.
 */
public abstract class SafeNaviViewInterface implements BMapBridge.NaviViewInterface {
}
