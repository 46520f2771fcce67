package net.fennora.sytaren.sdk_communication.SDP;

import android.bluetooth.BluetoothDevice;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * A car found over Bluetooth: the Bluetooth device it answered on, and the Wi-Fi Direct identity
 * it gave for the network link.
 */
public class BluetoothP2pDevice {
    @NonNull
    public final BluetoothDevice phoneBtDevice;
    @Nullable
    public final CarNetDeviceInfo carNetDeviceInfo;

    public BluetoothP2pDevice(@NonNull BluetoothDevice phoneBtDevice, @Nullable CarNetDeviceInfo carNetDeviceInfo) {
        this.phoneBtDevice = phoneBtDevice;
        this.carNetDeviceInfo = carNetDeviceInfo;
    }

    @NonNull
    public BluetoothDevice getPhoneBtDevice() {
        return phoneBtDevice;
    }

    @Nullable
    public CarNetDeviceInfo getCarNetDeviceInfo() {
        return carNetDeviceInfo;
    }

    /**
     * The car's Wi-Fi Direct device name and MAC address.
     */
    public static class CarNetDeviceInfo {
        public final String name;
        public final String mac;

        public CarNetDeviceInfo(String name, String mac) {
            this.name = name;
            this.mac = mac;
        }

        public String getName() {
            return name;
        }

        public String getMac() {
            return mac;
        }

        @NonNull
        @Override
        public String toString() {
            return name + "(" + mac + ")";
        }
    }

    @NonNull
    @Override
    public String toString() {
        return "BluetoothP2pDevice{" + phoneBtDevice.getAddress() + ", " + carNetDeviceInfo + "}";
    }
}
