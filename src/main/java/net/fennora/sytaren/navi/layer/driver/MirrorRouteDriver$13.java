package net.fennora.sytaren.navi.layer.driver;

import com.amap.api.navi.model.NaviLatLng;

import net.fennora.sytaren.common.base.mirror.DialogFactory;
import net.fennora.sytaren.common.base.mirror.MirrorNaviProtocolDialog;
import net.fennora.sytaren.navi.driver.bean.RouteData;
import net.fennora.sytaren.navi.presenter.NaviDataManager;

/**
 * Navigation callback tied to one route and one end point, kept for the deferred start after the
 * protocol is accepted.
 */
class MirrorRouteDriver$13 extends NaviDataManager.NaviProtocolCallback {
    public final MirrorRouteDriver driver;
    public final RouteData routeData;
    public final NaviLatLng naviLatLng;

    public MirrorRouteDriver$13(MirrorRouteDriver routeDriver, RouteData routeData, NaviLatLng naviLatLng) {
        this.driver = routeDriver;
        this.routeData = routeData;
        this.naviLatLng = naviLatLng;
    }

    public static void callStartNavigation(MirrorRouteDriver$13 callback, int routeId, NaviLatLng endPoint, boolean z) {
        callback.startNavigation(routeId, endPoint, z);
    }

    @Override // net.fennora.sytaren.navi.presenter.NaviDataManager.NaviProtocolCallback
    public void readyStartNavigation() {
        super.readyStartNavigation();
        // The base handling runs before the starting flag is set.
        MirrorRouteDriver.setStartingNavigation(driver, true);
    }

    @Override // net.fennora.sytaren.navi.presenter.NaviDataManager.NaviProtocolCallback
    public void showNaviProtocol() {
        // Other dialogs are dismissed so the protocol dialog is the only one shown. If creation
        // yields null, nothing is shown and this path never starts navigation.
        DialogFactory.dismissAll();
        MirrorRouteDriver mirrorRouteDriver = driver;
        MirrorRouteDriver.setProtocolDialog(mirrorRouteDriver, DialogFactory.createDialog(mirrorRouteDriver.getContext(), MirrorNaviProtocolDialog.class));
        if (MirrorRouteDriver.getProtocolDialog(driver) != null) {
            MirrorRouteDriver.getProtocolDialog(driver).setActionListener(new MirrorRouteDriver$13$1(this));
            MirrorRouteDriver$13 callback = this;
            MirrorRouteDriver.getProtocolDialog(driver).setOnDismissListener(i -> callback.onProtocolDialogDismiss(i));
            MirrorRouteDriver.getProtocolDialog(driver).show();
        }
    }

    public final void onProtocolDialogDismiss(int i) {
        // The reference is cleared on dismiss, so the next request creates a new dialog.
        MirrorRouteDriver.setProtocolDialog(driver, (MirrorNaviProtocolDialog) null);
    }
}
