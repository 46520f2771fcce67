package net.fennora.sytaren.common.base;

/**
 * The page that shows the Wi-Fi Direct connect state (WifiDirectHandler.setCallback).
 */
public interface WifiDirectCallBack {

    void showConnectingDialog();

    void dismissConnectDialog();

    void connectFailed(String deviceName);

    void reconnectTimeoutRunnableRun(int transportType);

    void showMirrorLoadingDialog(String hostIp);

    void dismissMirrorLoadingDialog();

    void mMirrorTimeoutRunnableRun();

    void postEventBusDeviceChange();
}
