package net.fennora.sytaren.ble;

import net.fennora.sytaren.ble.controller.BleDataController;
import net.fennora.sytaren.ble.listener.OnBleToAppCallBack;

/**
 * BleDispatcher's handle on the BLE command parser: listeners join BleDataController, which turns
 * the HUD's commands into app callbacks.
 */
public class BleParser {

    public void addListener(OnBleToAppCallBack listener) {
        BleDataController.get().addListener(listener);
    }

    public void removeListener(OnBleToAppCallBack listener) {
        BleDataController.get().removeListener(listener);
    }
}
