package net.fennora.sytaren.baidumap.view;

import net.fennora.sytaren.bridge.BMapBridge;

/**
 * A route plan listener that hears only the planning: the navigation status calls it also gets as a
 * navigation status callback do nothing here (the map view hears those on its own callback).
 */
public abstract class SafeRoutePlanListener implements BMapBridge.RoutePlanListener {
    @Override
    public void onNaviStart(BMapBridge.StartType startType) {
    }

    @Override
    public void onNaviExit(BMapBridge.StopType stopType) {
    }

    @Override
    public void onExitRoutePlan() {
    }

    @Override
    public void onHomeClick(int flag) {
    }

    @Override
    public void onRefuseProtocol() {
    }
}
