package net.fennora.sytaren.navi.layer.driver;

import net.fennora.sytaren.common.base.mirror.MirrorNaviProtocolDialog;

class MirrorRouteDriver$13$1 extends MirrorNaviProtocolDialog.OnActionListener {

    public final MirrorRouteDriver$13 callback;

    public MirrorRouteDriver$13$1(MirrorRouteDriver$13 protocolCallback) {
        this.callback = protocolCallback;
    }

    @Override // net.fennora.sytaren.common.base.mirror.MirrorNaviProtocolDialog.OnActionListener
    public void onSure() {
        MirrorRouteDriver$13 protocolCallback = callback;
        // Confirming the protocol starts navigation with the stored route id and end point. The
        // flag is always false on this path.
        MirrorRouteDriver$13.callStartNavigation(protocolCallback, protocolCallback.routeData.getRouteId(), callback.naviLatLng, false);
    }
}
