package net.fennora.sytaren.common.control;

import androidx.annotation.NonNull;

import java.util.Map;

/**
 * Answer to PhoneControlCarManager.requestDevices: the car's devices by did.
 */
public interface RequestDeviceCallback {

    void onRequestDeviceList(@NonNull Map<String, CarDevice> devices);
}
