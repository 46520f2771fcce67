package net.fennora.sytaren.bluetooth.callback;

import android.bluetooth.BluetoothDevice;

import androidx.annotation.NonNull;

import net.fennora.sytaren.bluetooth.bean.IDevice;

/** What a scan presenter reports, inside BleService. */
public interface IScanCallback {

    void onStartScan(int scanMode);

    void onScanDevice(@NonNull IDevice device);

    void onScanDevice(@NonNull BluetoothDevice device, @NonNull byte[] scanRecord);

    void onStopScan();

    void onScanError(String msg);
}
