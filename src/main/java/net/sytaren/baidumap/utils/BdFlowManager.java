package net.sytaren.baidumap.utils;

import android.content.Context;

import net.sytaren.baidumap.SytarenBaiduMapSdk;
import net.sytaren.baidumap.bridge.EngineBaiduBridge;
import net.sytaren.baidumap.bridge.EngineBaiduBridgeInterface;
import net.sytaren.baidumap.event.ListenerImp;
import net.sytaren.baidumap.model.StoragePoiInfo;
import net.fennora.sytaren.bridge.BMapBridge;
import net.fennora.sytaren.navi.database.dao.UserDestinationsDao;
import net.fennora.sytaren.navi.database.model.Destination;
import net.fennora.sytaren.utils.L;

/**
 * Runs the Baidu map page's action (BaiduMapLayer's codes: home 0, company 1, search 3, collect 4,
 * history 5). Home and company plan a route to the saved place, once the user has accepted the
 * navigation protocol and the map is activated for the vehicle; a refusal is told to the user. Without
 * a saved place, and for the other actions, the map opens the page of that action.
 */
public class BdFlowManager {
    private static final String TAG = "BdFlowManager";
    public static final int ACTION_HOME = 0;
    public static final int ACTION_COMPANY = 1;
    private static final BdFlowManager instance = new BdFlowManager();

    private final ListenerImp<OnShowPageListener> pageListeners = new ListenerImp<>();

    public static BdFlowManager get() {
        return instance;
    }

    public void registerShowPageListener(OnShowPageListener listener) {
        pageListeners.register(listener);
    }

    public void unregisterShowPageListener(OnShowPageListener listener) {
        pageListeners.unregister(listener);
    }

    public void checkPlan(Context context, int action) {
        L.d(TAG, "checkPlan " + action);
        if (BdNaviDataManager.get().isNavigation()) {
            L.d(TAG, "checkPlan: navigation runs");
            return;
        }
        if (action == ACTION_HOME || action == ACTION_COMPANY) {
            Destination destination = UserDestinationsDao.get().queryItem(context, action);
            if (destination != null) {
                StoragePoiInfo poi = new StoragePoiInfo(destination.name, destination.address,
                        destination.latitude, destination.longitude, null);
                if (poi.isLatLngValid()) {
                    planTo(context, poi);
                    return;
                }
            }
        }
        pageListeners.notifyAll(l -> l.onShowPage(action));
    }

    private void planTo(Context context, StoragePoiInfo poi) {
        EngineBaiduBridge.getImpl().showNaviProtocol(new EngineBaiduBridgeInterface.OnActionListener() {
            @Override
            public void onAgree() {
                EngineBaiduBridge.getImpl().activeBMap(new EngineBaiduBridge.OnActiveBaiduCallBack() {
                    @Override
                    public void onSuccess() {
                        StoragePoiManager.get().addHistoryPoi(context, poi);
                        BdNaviDataManager.get().notifyRoutePlanStart(
                                new BMapBridge.RoutePlanInfo(new BMapBridge.RoutePlanNode(poi.getName(), poi.getAddress())));
                    }

                    @Override
                    public void onError(BMapBridge.RoutePlanError error) {
                        L.e(TAG, "activeBMap " + error);
                        SytarenBaiduMapSdk.get().showToast(context, errorText(error));
                        BMapBridge.get().dispatchRoutePlan(l -> l.onRoutePlanFailed(error));
                    }
                });
            }

            @Override
            public void onRefuse() {
                BMapBridge.get().dispatchRoutePlan(BMapBridge.OnNaviStatusCallback::onRefuseProtocol);
            }
        });
    }

    public static String errorText(BMapBridge.RoutePlanError error) {
        switch (error) {
            case ERROR_NO_NETWORK:
                return "网络未连接，无法规划路线";
            case ERROR_MOTO_NO_UUID:
            case ERROR_BIKE_NO_UUID:
                return "未获取到设备标识，请连接车机后重试";
            case ERROR_MOTO_AUTH:
            case ERROR_BIKE_AUTH:
                return "地图授权失败，无法规划路线";
            default:
                return "地图未激活，无法规划路线";
        }
    }

    /** The map page to open for an action. */
    public interface OnShowPageListener {
        void onShowPage(int action);
    }
}
