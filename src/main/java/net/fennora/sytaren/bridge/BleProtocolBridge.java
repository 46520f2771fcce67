/*
 * Forwards callbacks from a BLE protocol layer to an implementation object loaded by reflection
 * when the bridge is constructed, and exposes one lazily created shared instance. If that class
 * cannot be loaded or instantiated, the constructor logs an error and leaves the delegate null.
 * After that every callback does nothing, and getBleChannel returns an empty string. The delegate
 * is assigned only in the constructor, so whether calls reach an implementation is fixed for each
 * bridge instance.
 */
package net.fennora.sytaren.bridge;

import android.util.Log;

import java.util.HashMap;

public class BleProtocolBridge implements BleProtocolBridgeInterface {

    /**
     * Declared volatile so that double-checked locking in getImpl publishes a fully constructed
     * bridge to other threads.
     */
    private static volatile BleProtocolBridgeInterface sInstance;

    private static final String TAG = "BleNewBridge";

    /**
     * Stays null when reflective loading fails, so every forwarding method checks it before
     * calling through.
     */
    private BleProtocolBridgeInterface mImpl;

    /**
     * The outer null check skips locking once the instance exists. The inner check under the class
     * lock stops two racing threads from each constructing and storing their own bridge.
     */
    public static BleProtocolBridgeInterface getImpl() {
        if (sInstance == null) {
            synchronized (BleProtocolBridge.class) {
                if (sInstance == null) {
                    sInstance = new BleProtocolBridge();
                }
            }
        }
        return sInstance;
    }

    /**
     * The constructor is public, so callers can create bridges besides the shared one, and each of
     * them loads its own delegate.
     */
    public BleProtocolBridge() {
        // Loads the optional implementation class named "<this class>Impl", if present.
        String className = String.format("%sImpl", getClass().getName());
        try {
            // Needs an accessible no-argument constructor on the loaded class. A class that does
            // not implement the interface fails the cast with a ClassCastException, which the
            // catch below also handles.
            mImpl = (BleProtocolBridgeInterface) Class.forName(className).newInstance();
        } catch (Exception e) {
            // The failure is only logged, not rethrown, so construction always completes and
            // callers get a bridge whose methods do nothing.
            Log.e(TAG, String.format("not support %s", className));
        }
    }

    @Override
    public void init() {
        if (mImpl != null) {
            mImpl.init();
        }
    }

    @Override
    public void onReceiveSyncTime() {
        if (mImpl != null) {
            mImpl.onReceiveSyncTime();
        }
    }

    @Override
    public void onReceiveQueryWeather() {
        if (mImpl != null) {
            mImpl.onReceiveQueryWeather();
        }
    }

    @Override
    public void onReceiveQueryAltitude() {
        if (mImpl != null) {
            mImpl.onReceiveQueryAltitude();
        }
    }

    @Override
    public void onReceiveLocation() {
        if (mImpl != null) {
            mImpl.onReceiveLocation();
        }
    }

    @Override
    public void onReceiveVanReportSupportMode() {
        if (mImpl != null) {
            mImpl.onReceiveVanReportSupportMode();
        }
    }

    @Override
    public void onReceiveVan(HashMap<Byte, Integer> data) {
        if (mImpl != null) {
            mImpl.onReceiveVan(data);
        }
    }

    @Override
    public void onReceiveConsumeOilHistory(String jsonOilHistoryList) {
        if (mImpl != null) {
            mImpl.onReceiveConsumeOilHistory(jsonOilHistoryList);
        }
    }

    @Override
    public void onReceiveAppMessageConfig(boolean pushSmsNotification, boolean pushQQNotification, boolean pushWechatNotification, boolean pushWhatsApp) {
        if (mImpl != null) {
            mImpl.onReceiveAppMessageConfig(pushSmsNotification, pushQQNotification, pushWechatNotification, pushWhatsApp);
        }
    }

    @Override
    public void onReceiveCallConfig(boolean writeCallInfoToBle) {
        if (mImpl != null) {
            mImpl.onReceiveCallConfig(writeCallInfoToBle);
        }
    }

    @Override
    public void onBleHandShakeResponse(String ver, boolean isNewProtocol) {
        if (mImpl != null) {
            mImpl.onBleHandShakeResponse(ver, isNewProtocol);
        }
    }

    /**
     * This overload has no frequency and is forwarded to the matching no-argument method on the
     * delegate, separately from the int overload below.
     */
    @Override
    public void onBuildNetUsePhoneAp() {
        if (mImpl != null) {
            mImpl.onBuildNetUsePhoneAp();
        }
    }

    @Override
    public void onBuildNetUsePhoneAp(int frequency) {
        if (mImpl != null) {
            mImpl.onBuildNetUsePhoneAp(frequency);
        }
    }

    @Override
    public void onBuildNetNeedPhoneBuild(String info) {
        if (mImpl != null) {
            mImpl.onBuildNetNeedPhoneBuild(info);
        }
    }

    @Override
    public void onBuildNetSucceed(String info) {
        if (mImpl != null) {
            mImpl.onBuildNetSucceed(info);
        }
    }

    @Override
    public void onBuildNetAuthPending(String info) {
        if (mImpl != null) {
            mImpl.onBuildNetAuthPending(info);
        }
    }

    @Override
    public void onBuildNetAuthFail(String info) {
        if (mImpl != null) {
            mImpl.onBuildNetAuthFail(info);
        }
    }

    @Override
    public void onReceiveEcBtpNotifyCarNetInfo(String carNetInfo) {
        if (mImpl != null) {
            mImpl.onReceiveEcBtpNotifyCarNetInfo(carNetInfo);
        }
    }

    @Override
    public void onReceiveQueryTime() {
        if (mImpl != null) {
            mImpl.onReceiveQueryTime();
        }
    }

    @Override
    public void onReceiveQueryWeatherNew() {
        if (mImpl != null) {
            mImpl.onReceiveQueryWeatherNew();
        }
    }

    @Override
    public void onReceiveQueryGps() {
        if (mImpl != null) {
            mImpl.onReceiveQueryGps();
        }
    }

    @Override
    public void onReceiveNaviHud(boolean open, int naviIconLength, int function) {
        // All three arguments go through as received. Any meaning or validation of the icon length
        // and function code belongs to the delegate.
        if (mImpl != null) {
            mImpl.onReceiveNaviHud(open, naviIconLength, function);
        }
    }

    @Override
    public void onDeviceConnected() {
        if (mImpl != null) {
            mImpl.onDeviceConnected();
        }
    }

    @Override
    public void onDeviceDisconnected() {
        if (mImpl != null) {
            mImpl.onDeviceDisconnected();
        }
    }

    @Override
    public void verifyResult(boolean success, String result) {
        if (mImpl != null) {
            mImpl.verifyResult(success, result);
        }
    }

    @Override
    public void onReceiveCreateVirtualView(String result) {
        if (mImpl != null) {
            mImpl.onReceiveCreateVirtualView(result);
        }
    }

    @Override
    public void onReceiveDestroyVirtualView() {
        if (mImpl != null) {
            mImpl.onReceiveDestroyVirtualView();
        }
    }

    @Override
    public String getBleChannel() {
        if (mImpl != null) {
            return mImpl.getBleChannel();
        }
        // An empty string, not null, is returned when no delegate was loaded, so callers can use
        // the result without a null check.
        return "";
    }
}
