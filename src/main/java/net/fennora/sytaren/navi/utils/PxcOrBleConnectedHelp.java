/*
 * Answers whether a motorcycle device is connected, over either the PXC link or a BLE HUD, for
 * navigation code that adapts to it. isBleHudDeviceConnected combines the BLE dispatcher's HUD
 * link with whether the active map controller is ready to send HUD info. Both motorcycle checks
 * use it and, when it is true, store NI as the recorded connect type. isConnectedMoto reads that
 * recorded type back, so it stays true once a BLE connection has been seen, until the stored value
 * changes.
 */
package net.fennora.sytaren.navi.utils;

import net.fennora.sytaren.baidumap.BMapDataController;
import net.fennora.sytaren.ble.BleDispatcher;
import net.fennora.sytaren.bridge.NaviBridge;
import net.fennora.sytaren.common.base.ConnectType;
import net.fennora.sytaren.common.base.MainApplication;
import net.fennora.sytaren.navi.presenter.NaviDataManager;
import net.fennora.sytaren.sdk_communication.PXCForCar;
import net.fennora.sytaren.sdk_communication.PXCService;
import net.fennora.sytaren.utils.Config;
import net.fennora.sytaren.utils.ConnectHelper;
import net.fennora.sytaren.utils.L;
import net.fennora.sytaren.utils.SpUtil;
import net.fennora.sytaren.utils.WifiHotspotUtils;

public class PxcOrBleConnectedHelp {

    /**
     * True only when the hotspot channel string is exactly one of the three listed values; a null
     * channel gives false.
     */
    public static boolean isBleFord() {
        final String channel = WifiHotspotUtils.getChannel();

        L.d("PxcOrBleConnectedHelp", "isBleFord = " + channel);
        return "43501".equals(channel) ||
                "43503".equals(channel) || "47501".equals(channel);
    }

    public static boolean isBleHudDeviceConnected() {
        boolean isBleHudDeviceConnected = false;
        // If both navi and Baidu are enabled, the Baidu controller's answer overwrites the navi
        // one. If neither is enabled, readiness stays false and so does the result.
        if (NaviBridge.getImpl().enableNavi()) {
            isBleHudDeviceConnected = NaviDataManager.get().isCanStartSendBleHudInfo();
        }
        if (NaviBridge.getImpl().enableBaidu()) {
            isBleHudDeviceConnected = BMapDataController.get().isCanStartSendBleHudInfo();
        }
        L.d("PxcOrBleConnectedHelp", "isBleHudDeviceConnected canStartSendBleHudInfo:" + isBleHudDeviceConnected +
                " ,isHudConnected:" + BleDispatcher.get().isHudConnected());
        return BleDispatcher.get().isHudConnected() && isBleHudDeviceConnected;
    }

    public static boolean isPxcOrBleConnectedMoto() {
        boolean isPxcMoto = ConnectHelper.isMoto();
        boolean isBleMoto = isBleHudDeviceConnected();
        PXCForCar pxcForCar = PXCService.getInstance(MainApplication.getInstance()).getPXCForCar();
        // An active PXC connection in cover or mirror mode makes the answer false even with a
        // motorcycle or BLE HUD connected, and the connect type is not recorded.
        if (pxcForCar.isConnecting() && (pxcForCar.isCoverMode() || pxcForCar.isMirrorMode())) {
            L.d("PxcOrBleConnectedHelp", "isPxcOrBleConnectedMoto pxc isConnecting :" + isPxcMoto + " ,isBleMoto:" + isBleMoto);
            return false;
        }
        if (isBleMoto) {
            SpUtil.put(MainApplication.getInstance(), "KEY_RECORD_CONNECT_TYPE", ConnectType.NI.value());
        }
        L.d("PxcOrBleConnectedHelp", "isPxcOrBleConnectedMoto isPxcMoto:" + isPxcMoto + " ,isBleMoto:" + isBleMoto);
        return isPxcMoto || isBleMoto;
    }

    public static boolean isConnectedMoto() {
        ConnectType connectType = ConnectType.convertType(SpUtil.getInt(MainApplication.getInstance(), "KEY_RECORD_CONNECT_TYPE", ConnectType.STANDARD.value()));
        // Counts as motorcycle when the recorded type is NI or either config flag is set, without
        // looking at the live PXC link; the type defaults to STANDARD when nothing is stored.
        boolean isPxcMoto = connectType == ConnectType.NI || Config.isMotorGy() || Config.isMotoOrEasyRide();
        boolean isBleHudDeviceConnected = isBleHudDeviceConnected();
        if (isBleHudDeviceConnected) {
            SpUtil.put(MainApplication.getInstance(), "KEY_RECORD_CONNECT_TYPE", ConnectType.NI.value());
        }
        L.d("PxcOrBleConnectedHelp", "isPxcOrBleConnectedMoto isPxcMoto:" + isPxcMoto + " ,isBleMoto:" + isBleHudDeviceConnected);
        return isPxcMoto || isBleHudDeviceConnected;
    }

}
