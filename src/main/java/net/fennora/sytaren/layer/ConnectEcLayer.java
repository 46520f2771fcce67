package net.fennora.sytaren.layer;

import net.fennora.sytaren.common.base.mirror.MobileBaseLayer;
import net.fennora.sytaren.ec.R;

/**
 * The phone page that asks the user to link the phone to the car; the phone home closes it once
 * the car link is up.
 */
public class ConnectEcLayer extends MobileBaseLayer {

    @Override
    public String TAG() {
        return "ConnectEcLayer";
    }

    @Override
    public int getLayoutId() {
        return R.layout.layer_connect_ec;
    }

    @Override
    public int containerId() {
        return R.id.page_container;
    }
}
