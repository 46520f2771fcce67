package net.fennora.sytaren.view;

/**
 * A settings panel that follows the car link: created and destroyed with its layer and told when
 * the easy connect, repeated connect, Wi-Fi Direct and PXC states change.
 */
public interface IBaseSettingView {

    void onCreate();

    void onDestroy();

    void onEasyConnected(boolean isConnected);

    void onRepeatedly(boolean repeated);

    void onWifiDirectChange(boolean isConnected);

    void onPXCConnectStateChange();
}
