package net.sytaren.baidumap.utils;

import net.sytaren.baidumap.event.ListenerImp;
import net.fennora.sytaren.bridge.BMapBridge;
import net.fennora.sytaren.utils.L;

/**
 * The Baidu navigation's state in the module: whether a guidance runs, its route, and who hears its
 * start and exit and the navigation page's back click.
 */
public class BdNaviDataManager {
    private static final String TAG = "BdNaviDataManager";
    private static final BdNaviDataManager instance = new BdNaviDataManager();

    private final ListenerImp<BMapBridge.OnNaviStatusCallback> statusCallbacks = new ListenerImp<>();
    private final ListenerImp<BMapBridge.NaviViewInterface> naviViewCallbacks = new ListenerImp<>();
    private volatile boolean navigation;
    private BMapBridge.RoutePlanInfo routePlanInfo;
    private BMapBridge.NavigationInfo navigationInfo;

    public static BdNaviDataManager get() {
        return instance;
    }

    public void registerNaviStatusCallback(BMapBridge.OnNaviStatusCallback callback) {
        statusCallbacks.register(callback);
    }

    public void unregisterNaviStatusCallback(BMapBridge.OnNaviStatusCallback callback) {
        statusCallbacks.unregister(callback);
    }

    public void registerNaviViewCallBack(BMapBridge.NaviViewInterface callback) {
        naviViewCallbacks.register(callback);
    }

    public void unregisterNaviViewCallBack(BMapBridge.NaviViewInterface callback) {
        naviViewCallbacks.unregister(callback);
    }

    public boolean isNavigation() {
        return navigation;
    }

    public BMapBridge.RoutePlanInfo getRoutePlanInfo() {
        return routePlanInfo;
    }

    public BMapBridge.NavigationInfo getNavigationInfo() {
        return navigationInfo;
    }

    /** The guidance of a planned route starts: the route is kept and the listeners are told. */
    public void notifyNaviStart(BMapBridge.StartType startType, BMapBridge.RoutePlanInfo plan) {
        L.d(TAG, "notifyNaviStart " + startType);
        routePlanInfo = plan;
        navigationInfo = new BMapBridge.NavigationInfo();
        navigation = true;
        statusCallbacks.notifyAll(l -> l.onNaviStart(startType));
    }

    /** The guidance ends (arrival, the user, speech or a refused authorisation); only a running one is told. */
    public void notifyNaviExit(BMapBridge.StopType stopType) {
        if (!navigation) {
            return;
        }
        L.d(TAG, "notifyNaviExit " + stopType);
        navigation = false;
        statusCallbacks.notifyAll(l -> l.onNaviExit(stopType));
    }

    /** The navigation page's back button. */
    public void notifyNaviBackClick() {
        naviViewCallbacks.notifyAll(BMapBridge.NaviViewInterface::onNaviBackClick);
    }

    /** The route planning page is left: without a running guidance its plan goes. */
    public void notifyExitRoutePlan() {
        if (!navigation) {
            routePlanInfo = null;
        }
        statusCallbacks.notifyAll(BMapBridge.OnNaviStatusCallback::onExitRoutePlan);
    }

    /** A route to the plan's end starts planning: the plan is kept and the route plan listeners are told. */
    public void notifyRoutePlanStart(BMapBridge.RoutePlanInfo plan) {
        L.d(TAG, "notifyRoutePlanStart");
        routePlanInfo = plan;
        BMapBridge.get().dispatchRoutePlan(BMapBridge.RoutePlanListener::onRoutePlanStart);
    }
}
