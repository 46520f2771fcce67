package net.fennora.sytaren.dialog;

import net.fennora.sytaren.ecsdk.SDKDispatcher;
import net.fennora.sytaren.sdk_communication.PXCForCar;

/**
 * The choice of how an SDK build reaches the car: over BLE, or by scanning the car's code (which
 * links over Wi-Fi Direct), as the SDK's remote configuration allows.
 */
public class SelectEasyConnectDialog {

    private static int sdkSupportConnect() {
        return SDKDispatcher.getDispatcher().supportConnect(PXCForCar.getDefaultSupportConnect());
    }

    public static boolean isSupportBle() {
        return PXCForCar.supportBleConnect(sdkSupportConnect());
    }

    public static boolean isSupportQr() {
        return PXCForCar.supportWifiDirectConnect(sdkSupportConnect());
    }
}
