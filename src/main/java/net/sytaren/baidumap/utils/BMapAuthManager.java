package net.sytaren.baidumap.utils;

import android.content.Context;

import net.sytaren.baidumap.SytarenBaiduMapSdk;
import net.fennora.sytaren.bridge.BMapBridge;
import net.fennora.sytaren.common.base.MainApplication;
import net.fennora.sytaren.utils.L;

/**
 * The Baidu map's authorisation while the app runs: the car map may run only with it (the app key's
 * authorisation for a car, the device's mini authorisation for a moto or bike). When the app comes
 * back to the foreground without it, the key is asked again; a refusal ends a running guidance and
 * the user is told.
 */
public class BMapAuthManager {
    private static final String TAG = "BMapAuthManager";
    public static final String AUTH_REFUSED_TEXT = "百度地图授权失败，导航已结束";
    private static final BMapAuthManager instance = new BMapAuthManager();

    private volatile boolean runningAppProcesses = true;

    public static BMapAuthManager get() {
        return instance;
    }

    public boolean isRunningAppProcesses() {
        return runningAppProcesses;
    }

    public void setRunningAppProcesses(boolean running) {
        boolean back = running && !runningAppProcesses;
        runningAppProcesses = running;
        if (back && BMapBridge.get().enableBMap() && !isAuthPassed()) {
            requestAuth(MainApplication.getInstance());
        }
    }

    public boolean isAuthPassed() {
        if (BMapBridge.get().getVehicleType() == BMapBridge.Vehicle.CAR) {
            return BMapBridge.get().getAuthKeyResult();
        }
        return BMapBridge.get().getAuthMiniResult();
    }

    public void requestAuth(Context context) {
        BMapBridge.get().initialize(context, false, false, new BMapBridge.LicenseListener() {
            @Override
            public void onError(int errorCode, String msg) {
                L.e(TAG, "auth refused " + errorCode + " " + msg);
                onAuthRefused(context);
            }

            @Override
            public void onSuccess(boolean statusCode) {
                L.d(TAG, "auth " + statusCode);
                if (!isAuthPassed()) {
                    onAuthRefused(context);
                }
            }
        });
    }

    private void onAuthRefused(Context context) {
        if (BMapBridge.get().isNavigation()) {
            BMapBridge.get().stopNavigation(BMapBridge.StopType.AUTH);
            SytarenBaiduMapSdk.get().showToast(context, AUTH_REFUSED_TEXT);
        }
    }
}
