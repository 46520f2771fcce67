package net.fennora.sytaren.bluetooth.ble.scan;

import android.bluetooth.BluetoothDevice;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

import net.fennora.sytaren.bluetooth.bean.IDevice;
import net.fennora.sytaren.bluetooth.callback.IScanCallback;

/**
 * One way of scanning (Nordic scanner, platform LE scanner, legacy LE scan). Each found device's
 * raw advertisement is parsed here into an IDevice: its name and its manufacturer-specific data.
 */
abstract class ScanPresenter {
    public static final String TAG = "ScanPresenter";

    @NonNull
    public final IScanCallback mCallback;
    @NonNull
    public final AtomicBoolean isScanning = new AtomicBoolean(false);

    ScanPresenter(@NonNull IScanCallback callback) {
        mCallback = callback;
    }

    public abstract void start(int modeScan);

    public abstract void startUi();

    public abstract void startBackground();

    public abstract void stop();

    public boolean isScanning() {
        return isScanning.get();
    }

    public void destroy() {
        if (isScanning()) {
            stop();
        }
    }

    public void onScanDevice(@NonNull BluetoothDevice device, @NonNull byte[] scanRecord) {
        String name = null;
        byte[] manufacturerData = null;
        // Advertisement structures: length, type, data; a zero length ends the record.
        int i = 0;
        while (i < scanRecord.length) {
            int length = scanRecord[i] & 0xFF;
            if (length == 0 || i + 1 + length > scanRecord.length) {
                break;
            }
            int type = scanRecord[i + 1] & 0xFF;
            byte[] data = Arrays.copyOfRange(scanRecord, i + 2, i + 1 + length);
            if (type == 0x09 || (type == 0x08 && name == null)) {
                name = new String(data, StandardCharsets.UTF_8);
            } else if (type == 0xFF) {
                manufacturerData = data;
            }
            i += length + 1;
        }
        mCallback.onScanDevice(new IDevice(device, name != null ? name : deviceName(device), manufacturerData, 0));
    }

    @Nullable
    private static String deviceName(@NonNull BluetoothDevice device) {
        try {
            return device.getName();
        } catch (SecurityException e) {
            return null;
        }
    }
}
