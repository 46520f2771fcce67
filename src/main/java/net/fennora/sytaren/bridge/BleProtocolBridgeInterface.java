package net.fennora.sytaren.bridge;

import java.util.HashMap;

/**
 * What the HUD's BLE protocol reports to the app (commands and queries received, handshake,
 * network build results); BleProtocolBridge forwards to the build's BleProtocolBridgeImpl.
 */
public interface BleProtocolBridgeInterface {

    void init();

    void onReceiveSyncTime();

    void onReceiveQueryWeather();

    void onReceiveQueryAltitude();

    void onReceiveLocation();

    void onReceiveVanReportSupportMode();

    void onReceiveVan(HashMap<Byte, Integer> data);

    void onReceiveConsumeOilHistory(String jsonOilHistoryList);

    void onReceiveAppMessageConfig(boolean pushSmsNotification, boolean pushQQNotification, boolean pushWechatNotification, boolean pushWhatsApp);

    void onReceiveCallConfig(boolean writeCallInfoToBle);

    void onBleHandShakeResponse(String ver, boolean isNewProtocol);

    void onBuildNetUsePhoneAp();

    void onBuildNetUsePhoneAp(int frequency);

    void onBuildNetNeedPhoneBuild(String info);

    void onBuildNetSucceed(String info);

    void onBuildNetAuthPending(String info);

    void onBuildNetAuthFail(String info);

    void onReceiveEcBtpNotifyCarNetInfo(String carNetInfo);

    void onReceiveQueryTime();

    void onReceiveQueryWeatherNew();

    void onReceiveQueryGps();

    void onReceiveNaviHud(boolean open, int naviIconLength, int function);

    void onDeviceConnected();

    void onDeviceDisconnected();

    void verifyResult(boolean success, String result);

    void onReceiveCreateVirtualView(String result);

    void onReceiveDestroyVirtualView();

    String getBleChannel();
}
