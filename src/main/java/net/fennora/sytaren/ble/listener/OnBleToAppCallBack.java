package net.fennora.sytaren.ble.listener;

import java.util.HashMap;

/** What BleDataController hands on to the app from the HUD's BLE commands. */
public interface OnBleToAppCallBack {

    default void onReceiveVanReportSupportMode() {}

    default void verifyResult(boolean verifyResult, String msg) {}

    default void onBleHandsInfo(String jsonInfo) {}

    default void onChanged(HashMap<Byte, Integer> vans) {}
}
