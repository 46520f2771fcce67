package net.fennora.sytaren.bridge;

import java.util.HashMap;

import net.fennora.sytaren.baidumap.BMapDataController;
import net.fennora.sytaren.ble.controller.BleDataController;
import net.fennora.sytaren.ble_net.BleNetHelper;
import net.fennora.sytaren.hud.protocol.b2p.EC_BTP_P2C_HUD;
import net.fennora.sytaren.navi.hud.HUDManager;
import net.fennora.sytaren.navi.presenter.NaviDataManager;
import net.fennora.sytaren.utils.L;
import net.fennora.sytaren.utils.SpUtil;
import net.fennora.sytaren.utils.WifiHotspotUtils;
import net.fennora.sytaren.common.base.MainApplication;

/**
 * What the HUD's protocol reports, loaded by BleProtocolBridge: data commands go to
 * BleDataController, the car's network-build answers to BleNetHelper, queries are answered at once.
 */
public class BleProtocolBridgeImpl implements BleProtocolBridgeInterface {
    public static final String TAG = "BleProtocolBridgeImpl";

    /** What the HUD asked to be pushed (app notifications, calls) and its navigation display. */
    public boolean pushSms;
    public boolean pushQQ;
    public boolean pushWechat;
    public boolean pushWhatsApp;
    public boolean writeCallInfo;
    public boolean naviHudOpened;
    public int naviIconLength = -1;
    public int naviFunction;

    @Override
    public void init() {
        L.d(TAG, "init()");
    }

    @Override
    public void onReceiveSyncTime() {
        BleDataController.get().commandSyncTime();
        BleRespBridge.getImpl().sendSyncTimeOld();
    }

    @Override
    public void onReceiveQueryWeather() {
        BleDataController.get().commandWeather();
    }

    @Override
    public void onReceiveQueryAltitude() {
        BleDataController.get().commandAltitude();
    }

    @Override
    public void onReceiveLocation() {
        BleDataController.get().commandLocation();
    }

    @Override
    public void onReceiveVanReportSupportMode() {
        BleDataController.get().onReceiveVanReportSupportMode();
    }

    @Override
    public void onReceiveVan(HashMap<Byte, Integer> data) {
        BleDataController.get().commandVan(data);
    }

    @Override
    public void onReceiveConsumeOilHistory(String jsonOilHistoryList) {
        BleDataController.get().commandConsumeOilHistory(jsonOilHistoryList);
    }

    @Override
    public void onReceiveAppMessageConfig(boolean pushSmsNotification, boolean pushQQNotification, boolean pushWechatNotification, boolean pushWhatsApp) {
        pushSms = pushSmsNotification;
        pushQQ = pushQQNotification;
        pushWechat = pushWechatNotification;
        this.pushWhatsApp = pushWhatsApp;
    }

    @Override
    public void onReceiveCallConfig(boolean writeCallInfoToBle) {
        writeCallInfo = writeCallInfoToBle;
    }

    @Override
    public void onBleHandShakeResponse(String ver, boolean isNewProtocol) {
        BleDataController.get().onBleHandShakeResponse("{\"ver\":\"" + ver + "\",\"newProtocol\":" + isNewProtocol + "}");
    }

    @Override
    public void onBuildNetUsePhoneAp() {
        BleNetHelper.get().buildNetUsePhoneAp();
    }

    @Override
    public void onBuildNetUsePhoneAp(int frequency) {
        L.d(TAG, "onBuildNetUsePhoneAp() frequency:" + frequency);
        WifiHotspotUtils.setPhoneApFrequency(frequency);
        BleNetHelper.get().buildNetUsePhoneAp();
    }

    @Override
    public void onBuildNetNeedPhoneBuild(String info) {
        BleNetHelper.get().buildNetNeedPhoneBuild(info);
    }

    @Override
    public void onBuildNetSucceed(String info) {
        BleNetHelper.get().buildNetSucceed();
    }

    @Override
    public void onBuildNetAuthPending(String info) {
        BleNetHelper.get().buildNetAuthPending();
    }

    @Override
    public void onBuildNetAuthFail(String info) {
        BleNetHelper.get().buildNetAuthFail();
    }

    @Override
    public void onReceiveEcBtpNotifyCarNetInfo(String carNetInfo) {
        BleNetHelper.get().onReceiveEcBtpCarNetInfo(carNetInfo);
    }

    @Override
    public void onReceiveQueryTime() {
        BleRespBridge.getImpl().sendTime();
    }

    @Override
    public void onReceiveQueryWeatherNew() {
        BleBridge.getImpl().sendWeatherLive();
    }

    @Override
    public void onReceiveQueryGps() {
        BleBridge.getImpl().sendLocation();
    }

    @Override
    public void onReceiveNaviHud(boolean open, int naviIconLength, int function) {
        naviHudOpened = open;
        this.naviIconLength = naviIconLength;
        naviFunction = function;
        // the HUD shows navigation: both navigations hand their guidance on to it from now
        HUDManager.maxNaviIcon = naviIconLength;
        HUDManager.setSupportNaviHudDestination(EC_BTP_P2C_HUD.isSupportNaviDestination(function));
        BMapDataController.get().setCanStartSendBleHudInfo(open);
        NaviDataManager.get().setCanStartSendBleHudInfo(open);
    }

    @Override
    public void onDeviceConnected() {
        BleNetHelper.get().onDeviceConnected();
    }

    @Override
    public void onDeviceDisconnected() {
        if (naviHudOpened) {
            onReceiveNaviHud(false, -1, 0);
        }
        BleNetHelper.get().onDeviceDisconnected();
    }

    @Override
    public void verifyResult(boolean success, String result) {
        BleDataController.get().verifyResult(success, result);
    }

    @Override
    public void onReceiveCreateVirtualView(String result) {
        L.d(TAG, "onReceiveCreateVirtualView() " + result);
    }

    @Override
    public void onReceiveDestroyVirtualView() {
        L.d(TAG, "onReceiveDestroyVirtualView()");
    }

    @Override
    public String getBleChannel() {
        return SpUtil.getChannel(MainApplication.getInstance());
    }
}
