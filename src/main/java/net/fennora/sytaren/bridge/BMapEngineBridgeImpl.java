package net.fennora.sytaren.bridge;

import android.app.Activity;

import net.fennora.sytaren.ActivityStackManager;
import net.fennora.sytaren.EcActivity;

/**
 * The Baidu map's views, loaded by BMapEngineBridge: the phone home on top (EcActivity) brings its
 * Baidu map forward. The map's lock view is not held here: setLockView changes nothing.
 */
public class BMapEngineBridgeImpl implements BMapEngineBridgeInterface {

    @Override
    public void showBaiduMapContainer() {
        Activity top = ActivityStackManager.getInstance().getTopActivity();
        if (top instanceof EcActivity) {
            ((EcActivity) top).showBaiduMapContainer();
        }
    }

    @Override
    public void setLockView(boolean lock) {
    }
}
