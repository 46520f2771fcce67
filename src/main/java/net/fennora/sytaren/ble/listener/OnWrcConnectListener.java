package net.fennora.sytaren.ble.listener;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import net.fennora.sytaren.bluetooth.bean.IErrorEvent;
import net.fennora.sytaren.bluetooth.bean.IWrcDevice;

/**
 * Steering-wheel remote (WRC) scan and connection events, dispatched by BleDispatcher on the main
 * thread.
 */
public interface OnWrcConnectListener {

    void onStartScan();

    void onScanDevice(@NonNull IWrcDevice device, boolean isBaseBle);

    void onStopScan();

    void onScanError(@NonNull String msg);

    void onDeviceConnected(@NonNull IWrcDevice device);

    void onDeviceDisconnected(@Nullable IWrcDevice device, int code);

    void onError(IErrorEvent event);

    void onRegisterKeyAction(@NonNull IWrcDevice device);

    void onReadDeviceInfo(@NonNull IWrcDevice device);
}
