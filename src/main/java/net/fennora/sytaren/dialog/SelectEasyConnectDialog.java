package net.fennora.sytaren.dialog;

import net.fennora.sytaren.sdk_communication.PXCForCar;

/**
 * The SDK build's choice of connection ways. The status bars ask it, in SDK mode, whether the scan
 * entry has a way to offer: the SDK's own function mask decides (not the one a car stored), with the
 * same bits PXCForCar tests: 0x2000 BLE, 0x80 QR.
 */
public class SelectEasyConnectDialog {

    public static boolean isSupportBle() {
        return (PXCForCar.getDefaultSupportFunction() & 0x2000) == 0x2000;
    }

    public static boolean isSupportQr() {
        return (PXCForCar.getDefaultSupportFunction() & 0x80) == 0x80;
    }
}
