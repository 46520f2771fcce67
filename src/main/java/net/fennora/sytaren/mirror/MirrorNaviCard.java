package net.fennora.sytaren.mirror;

import android.content.Context;
import android.os.Bundle;

import com.amap.api.navi.model.NaviLatLng;

import net.fennora.sytaren.bridge.NaviBridge;
import net.fennora.sytaren.common.base.mirror.LayerManager;
import net.fennora.sytaren.common.base.mirror.LayerManagerImpl;
import net.fennora.sytaren.common.base.mirror.MToast;
import net.fennora.sytaren.navi.database.dao.UserDestinationsDao;
import net.fennora.sytaren.navi.database.model.Destination;
import net.fennora.sytaren.navi.layer.AMapLayer;
import net.fennora.sytaren.navi.layer.NaviLayer;
import net.fennora.sytaren.navi.location.LocationProviderProxy;
import net.fennora.sytaren.navi.model.LocationInfo;
import net.fennora.sytaren.navi.presenter.NaviDataManager;
import net.fennora.sytaren.navi.utils.MapUtil;

/**
 * Home card of the navigation: opens the navigation page while navigating, the map otherwise;
 * plans the way home (0) or to the company (1), or searches an end point (8) or way point (9).
 */
public final class MirrorNaviCard {

    private MirrorNaviCard() {
    }

    public static void performTopClick() {
        performTopClick(false);
    }

    /** onPhone opens the page on the phone's layers rather than the car's. */
    public static void performTopClick(boolean onPhone) {
        LayerManagerImpl impl = onPhone ? LayerManager.get().getPhoneImpl() : LayerManager.get().getCarImpl();
        if (impl != null) {
            impl.replaceAll(NaviDataManager.isOnNavigation() ? new NaviLayer() : new AMapLayer());
        } else {
            LayerManager.get().replaceAll(NaviDataManager.isOnNavigation() ? new NaviLayer() : new AMapLayer());
        }
    }

    /**
     * Routes from here to the saved home (0) or company (1), as the car root does for its page
     * commands: without a saved one the map opens searching for it; without a position, or with
     * the destination within 200 m, only a toast shows. Nothing happens while navigation is off
     * or already running.
     */
    public static void checkPlan(Context context, int type) {
        if (!NaviBridge.getImpl().enableNavi() || NaviDataManager.isOnNavigation()) {
            return;
        }
        Destination destination = UserDestinationsDao.get().queryItem(context, type);
        Bundle extras = new Bundle();
        if (destination == null) {
            extras.putInt("Type", 7);
            extras.putInt("search_type", type);
            LayerManager.get().replaceAll(new AMapLayer(), extras);
            return;
        }
        NaviLatLng end = destination.getLocation();
        if (end == null) {
            return;
        }
        LocationInfo current = LocationProviderProxy.get().getCurrentLocation();
        if (current == null) {
            MToast.show(net.fennora.sytaren.navi.R.string.current_location_has_failure);
            return;
        }
        if (MapUtil.calculateTowPointDistance(current.point.latitude, current.point.longitude,
                end.getLatitude(), end.getLongitude()) <= 200.0f) {
            MToast.show(net.fennora.sytaren.navi.R.string.destination_is_nearby);
            return;
        }
        extras.putInt("Type", 6);
        extras.putParcelable("ROUTE_START", current.naviPoint);
        extras.putParcelable("ROUTE_END", end);
        LayerManager.get().replaceAll(new AMapLayer(), extras);
    }

    /** Opens the map searching for an end point (8) or a way point (9). */
    public static void searchNearby(Context context, int searchType) {
        if (!NaviBridge.getImpl().enableNavi()) {
            return;
        }
        Bundle extras = new Bundle();
        extras.putInt("Type", 7);
        extras.putInt("search_type", searchType);
        LayerManager.get().replaceAll(new AMapLayer(), extras);
    }
}
